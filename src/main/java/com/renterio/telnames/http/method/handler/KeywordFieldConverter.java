/*
 * Translates between short string codes and KeywordField values through two static maps built
 * lazily on first use. initMaps fills the code-to-field map by hand and derives the field-to-code
 * map from it, so a new code needs only one put line. Lookups never return null: an unknown field
 * maps to an empty string and an unknown code to CUSTOM.
 */
package com.renterio.telnames.http.method.handler;

import com.renterio.telnames.model.KeywordField;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class KeywordFieldConverter {

    /**
     * Null until the first lookup in either direction; initMaps assigns both maps in one call.
     */
    private static HashMap<String, KeywordField> mStrToField = null;
    private static EnumMap<KeywordField, String> mFieldToStr = null;

    /**
     * Converts a keyword field to the corresponding string
     */
    public static String fieldToStr(KeywordField aKeywordField){
        String retValue = null;

        if(mFieldToStr == null){
            initMaps();
        }

        // A field with no code, such as CUSTOM, which initMaps never adds, gives null here and
        // then "" below.
        retValue = mFieldToStr.get(aKeywordField);


        if(retValue == null)
            retValue = "";

        return retValue;
    }

    /**
     * Converts a string name for the field to its keyword field
     */
    public static KeywordField strToField(String aStrField) {
        KeywordField retValue = null;

        if(mStrToField == null){
            initMaps();
        }

        // Example: "fn" gives FIRST_NAME; "xyz" or null gives null here and CUSTOM below, since a
        // HashMap lookup accepts a null key.
        retValue = mStrToField.get(aStrField);

        if(retValue == null)
            retValue = KeywordField.CUSTOM;

        return retValue;

    }

    private static void initMaps(){
        mStrToField = new HashMap<String, KeywordField>();

        //Initialize The Maps
        mStrToField.put("s",KeywordField.SALUTATION);
        mStrToField.put("nl",KeywordField.NAME_LABEL);
        mStrToField.put("fn",KeywordField.FIRST_NAME);
        mStrToField.put("ln",KeywordField.LAST_NAME);
        mStrToField.put("nn",KeywordField.NICK_NAME);
        mStrToField.put("dob",KeywordField.DATE_OF_BIRTH);
        mStrToField.put("g",KeywordField.GENDER);
        mStrToField.put("ms",KeywordField.MARITAL_STATUS);

        //Postal Address
        mStrToField.put("pa",KeywordField.POSTAL_ADDRESS);
        mStrToField.put("a1",KeywordField.ADDRESS_LINE_1);
        mStrToField.put("a2",KeywordField.ADDRESS_LINE_2);
        mStrToField.put("a3",KeywordField.ADDRESS_LINE_3);
        mStrToField.put("tc",KeywordField.TOWN_CITY);
        mStrToField.put("sp",KeywordField.STATE_PROVINCE);
        mStrToField.put("pc",KeywordField.POSTAL_CODE);
        mStrToField.put("c",KeywordField.COUNTRY);
        mStrToField.put("ll",KeywordField.LATITUDE_LONGITUDE);


        mStrToField.put("o",KeywordField.ORGANIZATION);
        mStrToField.put("d",KeywordField.DEPARTMENT);
        mStrToField.put("jt",KeywordField.JOB_TITLE);
        mStrToField.put("hi",KeywordField.HOBBIES_INTERESTS);
        mStrToField.put("ft",KeywordField.FREE_TEXT);
        mStrToField.put("di",KeywordField.DIRECTORY_INFORMATION);

        //Business Information
        mStrToField.put("bi",KeywordField.BUSINESS_INFORMATION);
        mStrToField.put("bpa",KeywordField.BUSINESS_POSTAL_ADDRESS);
        mStrToField.put("bn",KeywordField.BUSINESS_NAME);
        mStrToField.put("bar",KeywordField.BUSINESS_AREA);
        mStrToField.put("bsa",KeywordField.BUSINESS_SUBAREA);
        mStrToField.put("sa",KeywordField.SERVICE_AREA);
        mStrToField.put("aux",KeywordField.AUXILIARY_DATA);
        mStrToField.put("pos",KeywordField.PRODUCTS_AND_SERVICES);
        mStrToField.put("sas",KeywordField.SERVICE_AREAS);
        mStrToField.put("mnu",KeywordField.BIOGRAPHY);

        //Opening Hours
        mStrToField.put("oh",KeywordField.OPENING_HOURS);
        mStrToField.put("pm",KeywordField.PAYMENT_METHODS);

        //Associations
        mStrToField.put("tpa",KeywordField.ASSOCIATIONS);

        mFieldToStr = new EnumMap<KeywordField,String>(KeywordField.class);

        // Each field appears under exactly one code above, so the inversion loses nothing; mapping
        // a second code to an existing field would let HashMap iteration order decide which code
        // fieldToStr returns.
        for (Map.Entry<String, KeywordField> entry : mStrToField.entrySet()) {
            mFieldToStr.put(entry.getValue(), entry.getKey());
        }
    }
}
