/*
 * Fallback parser that accepts both JSON objects and arrays and, only in debug mode, logs them
 * pretty-printed between marker lines. It extracts nothing and sets no success or error fields, so
 * isSuccessful stays false and getErrorCode stays -1.
 */
package com.renterio.telnames.http.experimental.parser;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultParser extends AbstractJsonResponseParser {

    /**
     * Number of spaces per nesting level passed to toString for the debug output.
     */
    public static final int INDENT_SIZE = 2;

    @Override
    public void parse(JSONObject json) throws JSONException, ParserException {
        if( TelnamesApp.DEBUG_MODE ) {
            AppLog.d("===[[JSONObject] response received and parsed]===");
            AppLog.d(json.toString(INDENT_SIZE));
            AppLog.d("=========================================");
        }
    }

    @Override
    public void parse(JSONArray json) throws JSONException, ParserException {
        if( TelnamesApp.DEBUG_MODE ) {
            AppLog.d("===[[JSONArray] response received and parsed]===");
            AppLog.d(json.toString(INDENT_SIZE));
            AppLog.d("=========================================");
        }
    }
}
