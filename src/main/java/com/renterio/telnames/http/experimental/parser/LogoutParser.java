/*
 * Reads a logout response into a success flag and status messages. parse lets the base class
 * handle the object, stores it, then runs getParsedLoginData, which can also be called after the
 * JSON constructor. Depending on 'success', actionMessages or actionErrors fill a message array
 * that starts empty, and getMessage joins it with newlines. isAuthenticated and getSuccess report
 * the same flag.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parse the response to logout
 * 
 * 
 */
public class LogoutParser extends RenterioBaseParser {

    /** status */
    private boolean mSuccess = false;

    /** status message */
    private String[] mMessages = null;

    /**
     * getParsedLoginData reads this, so the JSON constructor or parse must set it first.
     */
    private JSONObject mJsonObject;

    /**
     * Constructor
     */
    public LogoutParser() {

    }

    public LogoutParser(final JSONObject res) {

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

                // Starting empty means a completed parse leaves messages non-null even without the
                // key.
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

            } else {

                String[] emptyMsg = new String[0];
                String[] messages = emptyMsg;

                // A missing key, or a JSON null read as the text "null", leaves the empty array.
                if (mJsonObject.has("actionErrors") && (!(mJsonObject.getString("actionErrors"))
                        .equalsIgnoreCase("null"))) {
                    final String strJsonMsg = mJsonObject.getString("actionErrors");

                    final JSONArray jsonMsg = new JSONArray(strJsonMsg);
                    messages = new String[jsonMsg.length()];

                    for (int i = 0; i < jsonMsg.length(); i++) {

                        messages[i] = jsonMsg.get(i).toString();

                    }
                }

                this.setMessages(messages);

            }

        } catch (final JSONException exception) {
            // Logged, and false is returned; messages keep whatever they held before.
            AppLog.exception(LogoutParser.class.getSimpleName(), exception,
                    "exception on parsing keyword JSON");
            return false;
        }

        // True only means no JSONException occurred, whether or not success was true.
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
        // Joins with newlines, e.g. {"a", "b"} gives "a\nb"; an empty array gives "".
        String message = "";
        if (null != this.mMessages) {
            message = TextUtils.join("\n", this.mMessages);
        }
        return message;
    }

    public void setSuccess(final String extractedString) {
        // Only "true" in any letter case gives true.
        this.mSuccess = Boolean.parseBoolean(extractedString);
    }

    public boolean getSuccess() {

        return this.mSuccess;
    }
}
