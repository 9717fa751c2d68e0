/*
 * Turns a password-change reply into a success flag and a list of texts. parse passes the object
 * to the base parser and keeps it. It then reads "success" and copies "actionMessages" on success,
 * or "actionErrors" otherwise, into mMessages, which getMessage joins with newlines.
 * getParsedPasswordChangeData needs mJsonObject to be set first, by parse or by the JSONObject
 * constructor.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeParser extends RenterioBaseParser {

    private boolean mSuccess = false;
    private String[] mMessages = null;
    private JSONObject mJsonObject;

    public PasswordChangeParser(){}

    public PasswordChangeParser(JSONObject res) {
        this.mJsonObject = res;
    }

    /**
     * The boolean result of the extraction is dropped, so JSON errors below are logged, not
     * thrown.
     */
    public void parse(JSONObject json) throws org.json.JSONException, com.renterio.telnames.http.experimental.parser.ParserException {
        super.parse(json);
        this.mJsonObject = json;
        getParsedPasswordChangeData();
    }

    public boolean getParsedPasswordChangeData() {

        String strJsonMsg;
        boolean parsed = false;
        try {
            // A missing "success" throws, and the method returns false. Boolean.parseBoolean
            // counts only "true", in any letter case, as success.
            setSuccess(mJsonObject.getString("success"));

            if (isAuthenticated()) {
                String[] messages = new String[]{};
                // getString returns a JSON null as the text "null", so this skips it like an
                // absent key and leaves messages empty.
                if (mJsonObject.has("actionMessages") &&
                        !mJsonObject.getString("actionMessages").equalsIgnoreCase("null")) {
                    strJsonMsg = mJsonObject.getString("actionMessages");
                    JSONArray jsonMsg = new JSONArray(strJsonMsg);
                    messages = new String[jsonMsg.length()];
                    for(int i=0; i<jsonMsg.length(); i++){
                        messages[i] = jsonMsg.get(i).toString();
                    }
                }

                // Always replaces mMessages, with an empty array when there were none, so
                // getMessage then returns "" rather than older text.
                setMessages(messages);
            }
            else{
                String[] messages = new String[]{};
                if (mJsonObject.has("actionErrors") && !mJsonObject.getString("actionErrors").equalsIgnoreCase("null") ) {
                    strJsonMsg = mJsonObject.getString("actionErrors");
                    JSONArray jsonMsg = new JSONArray(strJsonMsg);
                    messages = new String[jsonMsg.length()];
                    for(int i=0; i<jsonMsg.length(); i++){
                        messages[i] = jsonMsg.get(i).toString();
                    }
                }

                setMessages(messages);
            }
            parsed = true;
        } catch (JSONException e) {
            AppLog.exception(PasswordChangeParser.class.getSimpleName(), e,
                    "exception on parsing keyword JSON");
        }

        return parsed;
    }

    public boolean isAuthenticated () {
        return mSuccess;
    }

    /*
    * json data
    * */

    public void setMessages(String[] aExtractedString) {
        mMessages = aExtractedString;
    }

    public String[] getMessagesArray(){
        return mMessages;
    }

    public String getMessage(){

        String mergedString = "";

        if(mMessages!=null){
            // For ["a", "b"] this gives "a\nb". Before any parse the array is null and "" is
            // returned.
            mergedString = TextUtils.join("\n", mMessages);
        }

        return  mergedString;
    }

    /*
    * JSon data
    */

    public void setSuccess(String extractedString) {
        mSuccess = Boolean.parseBoolean(extractedString);
    }

    public boolean getSuccess() {
        return mSuccess;
    }
}
