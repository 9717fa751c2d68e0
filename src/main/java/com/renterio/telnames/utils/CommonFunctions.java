/*
 * Static helpers that read a stream into text, turn int arrays into boxed or string arrays, format
 * enum-keyed maps as text, and check input strings against fixed regular expressions. The four
 * validators share one shape: a null or empty string fails at once, otherwise the whole string
 * must match its pattern. No state is kept between calls, so they can be called in any order.
 */
package com.renterio.telnames.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunctions {

    /**
     * Matched against the upper-cased input, so "ua-12345-6" passes like "UA-12345-6"; both number
     * groups need at least one digit.
     */
    private static final String GOOGLE_ANALYTICS_ID_PATTERN = "^UA-\\d+-\\d+$";
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Whole number with an optional one or two digit fraction: "12", "12.5" and "12.50" pass,
     * "12.", ".5" and "12.345" fail; no sign or separators.
     */
    private static final String TELNAME_PRICE_PATTERN = "^[0-9]{1,}(\\.[0-9]{1,2}){0,1}$";
    /**
     * Two or more letters, digits, underscores or hyphens and nothing else: "ab" passes, "a" and
     * "a.b" fail.
     */
    private static final String TELNAME_PATTERN = "^[_A-Za-z0-9-]{2,}$";

    /**
     * Reads lines with the platform default charset and ends every line with "\n", so "a\r\nb"
     * becomes "a\nb\n". On a read error the text gathered so far is returned, and the stream is
     * closed in every case.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            AppLog.exception(CommonFunctions.class.getSimpleName(), e,"exception on reading stream");
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                AppLog.exception(CommonFunctions.class.getSimpleName(), e,"exception on closing stream");
            }
        }
        return sb.toString();
    }

    /**
     * Boxes each element in order; a null input gives null, not an empty array.
     */
    public static Integer[] convertToArray(int[] aArrayObj) {
        Integer[] aArray = null;
        if (aArrayObj != null) {
            aArray = new Integer[aArrayObj.length];
            for (int i = 0; i < aArrayObj.length; i++) {
                aArray[i] = aArrayObj[i];
            }
        }
        return aArray;
    }

    public static String[] convertToStringArray(int[] aArrayObj) {
        String[] aArray = null;
        if (aArrayObj != null) {
            aArray = new String[aArrayObj.length];
            for (int i = 0; i < aArrayObj.length; i++) {
                aArray[i] = Integer.toString(aArrayObj[i]);
            }
        }
        return aArray;
    }
    /**
     * A null array gives null, but every element must be non-null because toString is called on
     * it.
     */
    public static String[] convertToStringArray(Integer[] aArrayObj) {
        String[] aArray = null;
        if (aArrayObj != null) {
            aArray = new String[aArrayObj.length];
            for (int i = 0; i < aArrayObj.length; i++) {
                aArray[i] = aArrayObj[i].toString();
            }
        }
        return aArray;
    }

    /**
     * Yields className:[key:'value' ...] in the map's iteration order, e.g. "Item" with {NAME="x",
     * SIZE="2"} gives "Item:[NAME:'x' SIZE:'2']", and an empty map gives "Item:[]".
     */
    public static String valueMapToClassString(String className, Map<? extends Enum<?>,String> entryMap) {
        StringBuilder builder = new StringBuilder();
        builder.append(className).append(":[");
        for (Map.Entry<? extends Object, String> entry : entryMap.entrySet()) {
            builder.append(entry.getKey().toString()).append(":'").append(entry.getValue()).append("' ");
        }
        // drop the trailing space after the last entry
        if (!entryMap.isEmpty()) {
            builder.deleteCharAt(builder.length()-1);
        }
        builder.append("]");
        return builder.toString();
    }

    public static boolean validatePaymentPrice(String price) {
        boolean result;
        if (TextUtils.isEmpty(price)) {
            result = false;
        }
        else {
            Pattern pattern = Pattern.compile(TELNAME_PRICE_PATTERN);
            Matcher matcher = pattern.matcher(price);
            result = matcher.matches();
        }
        return result;
    }

    public static boolean validateTelDomain(String telname) {
        boolean result;
        if (TextUtils.isEmpty(telname)) {
            result = false;
        }
        else {
            Pattern pattern = Pattern.compile(TELNAME_PATTERN);
            Matcher matcher = pattern.matcher(telname);
            result = matcher.matches();
        }
        return result;
    }

    public static boolean validateEmail(String email) {
        boolean result;
        if (TextUtils.isEmpty(email)) {
            result = false;
        }
        else {
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(email);
            result = matcher.matches();
        }
        return result;
    }

    public static boolean validateGoogleAnalyticsId(String id) {
        boolean result;
        if (TextUtils.isEmpty(id)) {
            result = false;
        }
        else {
            Pattern pattern = Pattern.compile(GOOGLE_ANALYTICS_ID_PATTERN);
            Matcher matcher = pattern.matcher(id.toUpperCase());
            result = matcher.matches();
        }
        return result;
    }
}
