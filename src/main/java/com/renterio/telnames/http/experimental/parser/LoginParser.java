/*
 * Reads a login response into an authentication flag, a used-temporary-password flag and status
 * messages. parse lets the base class handle the object, stores it, then runs getParsedLoginData,
 * which can also be called after the JSON constructor. The 'success' value decides whether
 * actionMessages or actionErrors fill the message array, and on success 'usedTempPassword' is read
 * as well. isAuthenticated and getSuccess report the same flag.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parse the response to login
 * 
 * 
 */
public class LoginParser extends RenterioBaseParser {

    /** status */
    private boolean mSuccess = false;

    /** whether a temporary password was used */
    private boolean mUsedTempPassword = false;
    /** status message */
    private String[] mMessages = null;

    /**
     * getParsedLoginData reads this, so the JSON constructor or parse must set it first.
     */
    private JSONObject mJsonObject;

    /**
     * Constructor
     */
    public LoginParser() {

    }

    public LoginParser(final JSONObject res) {

        mJsonObject = res;

    }

    @Override
    public void parse(final JSONObject jsoDate) throws JSONException, ParserException {

        super.parse(jsoDate);

        mJsonObject = jsoDate;

        // The boolean result is dropped, so JSON errors are only logged.
        getParsedLoginData();

    }

    public boolean getParsedLoginData() {

        try {
            // A missing 'success' key throws, which is logged, and false is returned before
            // messages are set.
            this.setSuccess(mJsonObject.getString("success"));

            if (this.isAuthenticated()) {

                // Starting from an empty array means a completed parse leaves messages non-null
                // even when the key is missing or holds JSON null.
                String[] emptyMsg = new String[0];
                String[] messages = emptyMsg;

                if (mJsonObject.has("actionMessages")) {
                    if (!(mJsonObject.getString("actionMessages")).equalsIgnoreCase("null")) {
                        final String strJsonMsg = mJsonObject.getString("actionMessages");

                        final JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            messages[i] = jsonMsg.get(i).toString();
                        }
                    }
                }
                this.setMessages(messages);

                if (mJsonObject.has("usedTempPassword")) {
                    // The value is read as text, so JSON true or "true" in any case sets the flag,
                    // and anything else clears it.
                    if (mJsonObject.getString("usedTempPassword") != null) {
                        final String tempPassword = mJsonObject.getString("usedTempPassword");
                        this.setTempPassword(tempPassword);
                    }
                }

            } else {

                String[] emptyMsg = new String[0];
                String[] messages = emptyMsg;

                if (mJsonObject.has("actionErrors")) {
                    // A JSON null arrives as the text "null", leaving the empty array.
                    if (!(mJsonObject.getString("actionErrors")).equalsIgnoreCase("null")) {

                        final String strJsonMsg = mJsonObject.getString("actionErrors");

                        final JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        messages = new String[jsonMsg.length()];

                        for (int i = 0; i < jsonMsg.length(); i++) {

                            messages[i] = jsonMsg.get(i).toString();

                        }

                    }
                }

                this.setMessages(messages);

            }

        } catch (final JSONException exception) {
            // Logged, and false is returned; messages keep whatever they held before.
            AppLog.exception(LoginParser.class.getSimpleName(), exception,
                    "exception on parsing keyword JSON");
            return false;
        }

        // True only means no JSONException occurred, whether or not the login succeeded.
        return true;

    }

    /**
     * isAuthenticated method
     * 
     * @return the result
     */
    public boolean isAuthenticated() {
        return this.mSuccess;

    }

    /**
     * setMessages method
     * 
     * @param aExtractedString the target string
     */
    public void setMessages(final String[] aExtractedString) {
        this.mMessages = aExtractedString;
    }

    /**
     * @return the result messages
     */
    public String[] getMessagesArray() {
        return this.mMessages;
    }

    /**
     * get the message
     * 
     * @return the result message
     */
    public String getMessage() {
        // Joins with newlines; an empty array and null both give "".
        String message = "";
        if (null != this.mMessages) {
            message = TextUtils.join("\n", this.mMessages);
        }
        return message;
    }

    public void setSuccess(final String extractedString) {
        this.mSuccess = Boolean.parseBoolean(extractedString);
    }

    public boolean getSuccess() {

        return this.mSuccess;
    }

    public void setTempPassword(final String extractedString) {
        // Example: "true" or "TRUE" gives true; "false" or "1" gives false.
        this.mUsedTempPassword = Boolean.parseBoolean(extractedString);
    }

    public boolean getTempPassword() {
        return this.mUsedTempPassword;
    }
}
