package com.renterio.telnames.http.method.handler;

import com.renterio.telnames.model.KeywordField;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Two-way lookup between short field keys and KeywordField values, built lazily on first use.
 */
public class KeywordFieldConverter {

    private static HashMap<String, KeywordField> mStrToInt = null;
    private static EnumMap<KeywordField, String> mIntToStr = null;

    /**
     * Converts a keyword field to the corresponding string
     */
    public static String fieldToStr(KeywordField aKeywordField){
        String retValue = null;

        // A null map means initMaps has not run yet, and one call fills both maps.
        if(mIntToStr == null){
            initMaps();
        }

        retValue = mIntToStr.get(aKeywordField);


        // Fields with no key give an empty string rather than null.
        if(retValue == null)
            retValue = "";

        return retValue;
    }

    /**
     * Converts a string name for the field to its keyword field
     */
    public static KeywordField strToField(String aStrField) {
        KeywordField retValue = null;

        if(mStrToInt == null){
            initMaps();
        }

        retValue = mStrToInt.get(aStrField);

        // Unknown keys, and a null key, fall back to CUSTOM.
        if(retValue == null)
            retValue = KeywordField.CUSTOM;

        return retValue;

    }

    /**
     * Builds the key-to-field map first, then derives the reverse map from it. Each field must
     * have only one key: a second key would make the reverse lookup depend on HashMap iteration
     * order.
     */
    private static void initMaps(){
        mStrToInt = new HashMap<String, KeywordField>();

        //Initialize The Maps
        mStrToInt.put("s",KeywordField.SALUTATION);
        mStrToInt.put("nl",KeywordField.NAME_LABEL);
        mStrToInt.put("fn",KeywordField.FIRST_NAME);
        mStrToInt.put("ln",KeywordField.LAST_NAME);
        mStrToInt.put("nn",KeywordField.NICK_NAME);
        mStrToInt.put("dob",KeywordField.DATE_OF_BIRTH);
        mStrToInt.put("g",KeywordField.GENDER);
        mStrToInt.put("ms",KeywordField.MARITAL_STATUS);

        //Postal Address
        mStrToInt.put("pa",KeywordField.POSTAL_ADDRESS);
        mStrToInt.put("a1",KeywordField.ADDRESS_LINE_1);
        mStrToInt.put("a2",KeywordField.ADDRESS_LINE_2);
        mStrToInt.put("a3",KeywordField.ADDRESS_LINE_3);
        mStrToInt.put("tc",KeywordField.TOWN_CITY);
        mStrToInt.put("sp",KeywordField.STATE_PROVINCE);
        mStrToInt.put("pc",KeywordField.POSTAL_CODE);
        mStrToInt.put("c",KeywordField.COUNTRY);
        mStrToInt.put("ll",KeywordField.LATITUDE_LONGITUDE);


        mStrToInt.put("o",KeywordField.ORGANIZATION);
        mStrToInt.put("d",KeywordField.DEPARTMENT);
        mStrToInt.put("jt",KeywordField.JOB_TITLE);
        mStrToInt.put("hi",KeywordField.HOBBIES_INTERESTS);
        mStrToInt.put("ft",KeywordField.FREE_TEXT);
        mStrToInt.put("di",KeywordField.DIRECTORY_INFORMATION);

        //Business Information
        mStrToInt.put("bi",KeywordField.BUSINESS_INFORMATION);
        mStrToInt.put("bpa",KeywordField.BUSINESS_POSTAL_ADDRESS);
        mStrToInt.put("bn",KeywordField.BUSINESS_NAME);
        mStrToInt.put("bar",KeywordField.BUSINESS_AREA);
        mStrToInt.put("bsa",KeywordField.BUSINESS_SUBAREA);
        mStrToInt.put("sa",KeywordField.SERVICE_AREA);
        mStrToInt.put("aux",KeywordField.AUXILIARY_DATA);
        mStrToInt.put("pos",KeywordField.PRODUCTS_AND_SERVICES);
        mStrToInt.put("sas",KeywordField.SERVICE_AREAS);
        mStrToInt.put("mnu",KeywordField.BIOGRAPHY);

        //Opening Hours
        mStrToInt.put("oh",KeywordField.OPENING_HOURS);
        mStrToInt.put("pm",KeywordField.PAYMENT_METHODS);

        //Associations
        mStrToInt.put("tpa",KeywordField.ASSOCIATIONS);

        mIntToStr = new EnumMap<KeywordField,String>(KeywordField.class);

        // Inverts every entry, so "fn" to FIRST_NAME yields FIRST_NAME to "fn".
        for (Map.Entry<String, KeywordField> entry : mStrToInt.entrySet()) {
            mIntToStr.put(entry.getValue(), entry.getKey());
        }
    }
}
