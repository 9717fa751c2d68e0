/*
 * Collects either the action messages or the action errors of a response into one string array,
 * chosen by the success flag after the inherited parse runs. The flag starts true in the
 * constructor, so it stays true unless that parse changes it. getMessage joins the stored array
 * with newlines, so ["a","b"] gives "a\nb", and returns an empty string while no array is set.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenterioImageParser extends AbstractJsonResponseParser {

    private String[] mMessages = null;

    public RenterioImageParser() {
        super();
        mIsSuccessful = true;
    }

    @Override
    public void parse(JSONObject json) throws JSONException, ParserException {
        super.parse(json);
        String strJsonMsg;
        JSONArray jsonMsg;
        if (isSuccessful()) {


            if (json.has("actionMessages")) {
                strJsonMsg = json.getString("actionMessages");
                // A value whose text is the word null, in any letter case, is skipped and the
                // previously stored messages stay.
                if((strJsonMsg != null) && (!strJsonMsg.equalsIgnoreCase("null"))) {
                    jsonMsg = new JSONArray(strJsonMsg);

                    String[] messages = new String[jsonMsg.length()];
                    for (int i = 0; i < jsonMsg.length(); i++) {
                        messages[i] = jsonMsg.get(i).toString();
                    }
                    setMessages(messages);
                }
            }

        }else if (json.has("actionErrors")) {

            strJsonMsg = json.getString("actionErrors");
            if((json != null) && (!strJsonMsg.equalsIgnoreCase("null"))) {
                jsonMsg = new JSONArray(strJsonMsg);

                String[] messages = new String[jsonMsg.length()];
                for (int i = 0; i < jsonMsg.length(); i++) {
                    messages[i] = jsonMsg.get(i).toString();
                }
                setMessages(messages);
            }
        }
    }

    public void setMessages(String[] extractedString)
    {
        mMessages = extractedString;
    }

    public String[] getMessagesArray()
    {
        return mMessages;
    }

    public String getMessage(){
        return mMessages != null ? TextUtils.join("\n", mMessages) : "";
    }
}
