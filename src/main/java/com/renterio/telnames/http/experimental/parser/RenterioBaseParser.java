/*
 * Fills two message lists from a JSON object's "actionMessages" and "actionErrors" arrays and sets
 * the inherited success flag from "success". The lists are never cleared, so repeated parse calls
 * append to earlier results. A JSON array input is ignored.
 */
package com.renterio.telnames.http.experimental.parser;

import com.renterio.telnames.utils.AppLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenterioBaseParser extends AbstractJsonResponseParser {

    private final List<String> mResponseActionMessages = new LinkedList<String>();
    private final List<String> mResponseActionErrors = new LinkedList<String>();

    @Override
    public void parse(JSONObject json) throws JSONException, ParserException {

        parseActionMessages(json);
        parseActionErrors(json);
        // isNull is true for a missing key or a JSON null, leaving the flag unchanged; a
        // non-boolean value throws out of parse.
        if(!json.isNull("success")) {
            mIsSuccessful = json.getBoolean("success");
        }
    }

    @Override
    public void parse(JSONArray json) throws JSONException, ParserException {

    }

    private void parseActionMessages(JSONObject json){

       parseMessages(json, mResponseActionMessages, "actionMessages");
    }

    private void parseActionErrors(JSONObject json){

        parseMessages(json, mResponseActionErrors, "actionErrors");
    }

    private void parseMessages(JSONObject json,List<String> messageList, String jsonElementKey){

        try {
            if(!json.isNull(jsonElementKey)) {

                // A non-array value throws here; the catch logs it and adds nothing for that key,
                // and parse goes on.
                JSONArray jsonArray = json.getJSONArray(jsonElementKey);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements are stored as strings, so a number 5 becomes "5".
                    messageList.add(jsonArray.get(i).toString());
                }
            }
        } catch (JSONException e) {
            AppLog.exception(this.getClass().getCanonicalName(), e, "action message parsing failed");
        }
    }

    public List<String> getActionMessages() {
        return mResponseActionMessages;
    }

    public List<String> getActionErrors() {
        return mResponseActionErrors;
    }
}
