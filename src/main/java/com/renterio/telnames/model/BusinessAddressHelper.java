/*
 * Converts between the keyword-list form of a business postal address and BusinessAddress. Reading
 * takes the first BUSINESS_POSTAL_ADDRESS primary keyword, uses its value as the title, then
 * copies each recognised secondary keyword into the matching address field. Writing creates a new
 * BUSINESS_POSTAL_ADDRESS primary keyword and fills the secondary keywords it already holds from
 * the address.
 */
package com.renterio.telnames.model;

import android.text.TextUtils;

import java.util.List;

public class BusinessAddressHelper {

    /**
     * A null list, or one without a BUSINESS_POSTAL_ADDRESS entry, gives an address with no
     * values.
     */
    public static BusinessAddress createFrom(List<PrimaryKeyword> keywordValues) {

        BusinessAddress address = new BusinessAddress();
        if (keywordValues != null) {
            for (PrimaryKeyword keywordValue : keywordValues) {
                if (keywordValue.getField() == KeywordField.BUSINESS_POSTAL_ADDRESS) {
                    // Set first so that a TITLE secondary keyword, if present, overwrites it.
                    address.values.put(BusinessAddress.Field.TITLE, keywordValue.getValue());
                    address = parseSecondaryKeywords(address, keywordValue.getSecondaryKeywords());
                    // Only the first matching primary keyword is used; later ones are ignored.
                    break;
                }
            }
        }

        return address;
    }

    /**
     * Mutates and returns the same address. If a field occurs twice, the later value wins, and
     * fields with no case here are skipped.
     */
    private static BusinessAddress parseSecondaryKeywords(BusinessAddress address, SecondaryKeyword[] secondaryKeywords) {

        if (secondaryKeywords != null) {
            for (SecondaryKeyword secondaryKeyword : secondaryKeywords) {

                // getField must not return null, since switching on a null enum throws
                // NullPointerException.
                switch (secondaryKeyword.getField()) {
                    case TITLE:
                        address.values.put(BusinessAddress.Field.TITLE, secondaryKeyword.getValue());
                        break;

                    case ADDRESS_LINE_1:
                        address.values.put(BusinessAddress.Field.ADDRESS_1, secondaryKeyword.getValue());
                        break;

                    case ADDRESS_LINE_2:
                        address.values.put(BusinessAddress.Field.ADDRESS_2, secondaryKeyword.getValue());
                        break;

                    case ADDRESS_LINE_3:
                        address.values.put(BusinessAddress.Field.ADDRESS_3, secondaryKeyword.getValue());
                        break;

                    case TOWN_CITY:
                        address.values.put(BusinessAddress.Field.TOWN, secondaryKeyword.getValue());
                        break;

                    case STATE_PROVINCE:
                        address.values.put(BusinessAddress.Field.COUNTY, secondaryKeyword.getValue());
                        break;

                    case POSTAL_CODE:
                        address.values.put(BusinessAddress.Field.POST_CODE, secondaryKeyword.getValue());
                        break;

                    case COUNTRY:
                        address.values.put(BusinessAddress.Field.COUNTRY, secondaryKeyword.getValue());
                        break;

                    default:
                }
            }
        }

        return address;
    }

    /**
     * Only the secondary keywords the new PrimaryKeyword already holds are filled; for a null
     * address they keep whatever values the constructor gave them.
     */
    public static PrimaryKeyword createFrom(BusinessAddress address) {

        PrimaryKeyword ret = new PrimaryKeyword(KeywordField.BUSINESS_POSTAL_ADDRESS);
        if (address != null) {
            for (SecondaryKeyword keyword : ret.getSecondaryKeywords()) {
                switch (keyword.getField()) {
                    case TITLE:
                        // TextUtils.isEmpty treats null and "" alike. A non-empty title also
                        // becomes the primary keyword's value, while an empty one leaves both the
                        // keyword and the primary value untouched, unlike the other fields.
                        if (!TextUtils.isEmpty(address.values.get(BusinessAddress.Field.TITLE))) {
                            keyword.setValue(address.values.get(BusinessAddress.Field.TITLE));
                            ret.setValue(keyword.getValue());
                        }
                        break;

                    case ADDRESS_LINE_1:
                        if (!TextUtils.isEmpty(address.values.get(BusinessAddress.Field.ADDRESS_1))) {
                            keyword.setValue(address.values.get(BusinessAddress.Field.ADDRESS_1));
                        } else {
                            // An empty or absent field is cleared to null rather than left at its
                            // earlier value; for example a TOWN of "" sets TOWN_CITY to null.
                            keyword.setValue(null);
                        }
                        break;

                    case ADDRESS_LINE_2:
                        if (!TextUtils.isEmpty(address.values.get(BusinessAddress.Field.ADDRESS_2))) {
                            keyword.setValue(address.values.get(BusinessAddress.Field.ADDRESS_2));
                        } else {
                            keyword.setValue(null);
                        }
                        break;

                    case ADDRESS_LINE_3:
                        if (!TextUtils.isEmpty(address.values.get(BusinessAddress.Field.ADDRESS_3))) {
                            keyword.setValue(address.values.get(BusinessAddress.Field.ADDRESS_3));
                        } else {
                            keyword.setValue(null);
                        }
                        break;

                    case TOWN_CITY:
                        if (!TextUtils.isEmpty(address.values.get(BusinessAddress.Field.TOWN))) {
                            keyword.setValue(address.values.get(BusinessAddress.Field.TOWN));
                        } else {
                            keyword.setValue(null);
                        }
                        break;

                    case STATE_PROVINCE:
                        if (!TextUtils.isEmpty(address.values.get(BusinessAddress.Field.COUNTY))) {
                            keyword.setValue(address.values.get(BusinessAddress.Field.COUNTY));
                        } else {
                            keyword.setValue(null);
                        }

                        break;

                    case POSTAL_CODE:
                        if (!TextUtils.isEmpty(address.values.get(BusinessAddress.Field.POST_CODE))) {
                            keyword.setValue(address.values.get(BusinessAddress.Field.POST_CODE));
                        } else {
                            keyword.setValue(null);
                        }

                        break;

                    case COUNTRY:
                        if (!TextUtils.isEmpty(address.values.get(BusinessAddress.Field.COUNTRY))) {
                            keyword.setValue(address.values.get(BusinessAddress.Field.COUNTRY));
                        } else {
                            keyword.setValue(null);
                        }

                        break;
                    // Secondary fields with no matching address field keep their existing values.
                    default:
                }
            }
        }
        return ret;
    }
}
