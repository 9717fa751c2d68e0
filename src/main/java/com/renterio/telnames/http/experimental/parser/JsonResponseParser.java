/*
 * Declares two parse overloads, one taking a JSONArray and one taking a JSONObject response, each
 * able to throw JSONException or ParserException.
 */
package com.renterio.telnames.http.experimental.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface JsonResponseParser {

    // JSONArray or JSONObject
    public void parse(JSONArray jarrResponse) throws JSONException, com.renterio.telnames.http.experimental.parser.ParserException;

    public void parse(JSONObject jobjResponse) throws JSONException, com.renterio.telnames.http.experimental.parser.ParserException;

}
