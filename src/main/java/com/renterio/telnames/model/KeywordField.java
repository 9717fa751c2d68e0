/*
 * Describes the keyword fields a profile record can hold and marks which ones are primary. For
 * each primary, it lists the secondary fields it groups, and it lazily builds a cached array of
 * the standard primaries. Each grouping passes secondary constants by reference into a primary's
 * constructor.
 */
package com.renterio.telnames.model;

import java.util.EnumSet;
import java.util.Vector;

public enum KeywordField
{
    SALUTATION(false),
    FIRST_NAME(false),
    LAST_NAME(false),
    NICK_NAME(false),
    /**
     * Each constant named in these arguments is declared above, because an enum constant cannot
     * name a later constant in its initializer. Groupings must therefore follow their secondaries.
     */
    NAME_LABEL(true, SALUTATION, FIRST_NAME, LAST_NAME, NICK_NAME),
    DATE_OF_BIRTH(false),
    GENDER(false),
    MARITAL_STATUS(false),
    TITLE(false),
    ADDRESS_LINE_1(false),
    ADDRESS_LINE_2(false),
    ADDRESS_LINE_3(false),
    TOWN_CITY(false),
    STATE_PROVINCE(false),
    POSTAL_CODE(false),
    COUNTRY(false),
    POSTAL_ADDRESS(true, ADDRESS_LINE_1, ADDRESS_LINE_2, ADDRESS_LINE_3, TOWN_CITY, STATE_PROVINCE, POSTAL_CODE, COUNTRY),
    LATITUDE_LONGITUDE(false),
    ORGANIZATION(false),
    DEPARTMENT(false),
    JOB_TITLE(false),
    BUSINESS_INFORMATION(true, ORGANIZATION, DEPARTMENT, JOB_TITLE),
    HOBBIES_INTERESTS(true),
    FREE_TEXT(true),
    /**
     * Shares the same seven secondary fields as POSTAL_ADDRESS.
     */
    BUSINESS_POSTAL_ADDRESS(true, ADDRESS_LINE_1, ADDRESS_LINE_2, ADDRESS_LINE_3, TOWN_CITY, STATE_PROVINCE, POSTAL_CODE, COUNTRY),
    BUSINESS_NAME(false),
    BUSINESS_AREA(false),
    BUSINESS_SUBAREA(false),
    SERVICE_AREA(false),
    DIRECTORY_INFORMATION(true, BUSINESS_NAME, BUSINESS_AREA, BUSINESS_SUBAREA, SERVICE_AREA),
    AUXILIARY_DATA(false),
    PRODUCTS_AND_SERVICES(true),
    SERVICE_AREAS(true),
    BIOGRAPHY(true),
    OPENING_HOURS(true),
    PAYMENT_METHODS(true),
    ASSOCIATIONS(true),
    CUSTOM(true);

    private final boolean mIsPrimary;
    private final KeywordField[] mSecondaries;
    private static KeywordField[] mPrimaries = null;

    /**
     * When no varargs are passed, the secondaries array is empty rather than null, so
     * hasSecondaries returns false.
     */
    private KeywordField(boolean aIsPrimary, KeywordField ...fields) {
        mIsPrimary = aIsPrimary;
        mSecondaries = fields;
    }

    public boolean isPrimary() {
        return mIsPrimary;
    }

    public KeywordField[] secondaries() {
        return mSecondaries;
    }

    public boolean hasSecondaries()
    {
        return mSecondaries.length > 0;
    }

    /**
     * The array is built on the first call, in declaration order as EnumSet iterates, and the same
     * array is returned afterwards. CUSTOM is left out even though it is primary, which gives 13
     * fields from NAME_LABEL to ASSOCIATIONS.
     */
    static public KeywordField[] standardPrimaries() {
        if(mPrimaries == null) {
            Vector<KeywordField> primaries = new Vector<>();

            for (KeywordField field : EnumSet.allOf(KeywordField.class)) {
                if (field.isPrimary() && (field != CUSTOM)) {
                    primaries.add(field);
                }
            }
            mPrimaries = primaries.toArray(new KeywordField[primaries.size()]);
        }

        return mPrimaries;
    }

}
