/*
 * Turns a design-properties JSON response into a DesignProperties object plus a message list.
 * parse hands the response to the base parser, keeps it in mJsonObject, then
 * getParsedPropertiesData reads the "success" flag and takes one of two branches: on success it
 * copies each optional style key and the actionMessages array, on failure only the actionErrors
 * array. Both branches fill the shared mMessages field, which getMessage joins for display. Fields
 * are never cleared, so a value from an earlier parse stays when a later response lacks that key.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.model.DesignProperties;
import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class for a design properties
 */
public class DesignGetPropertiesParser extends RenterioBaseParser {

    @SuppressWarnings("unused")
    public String[] mFieldErrors;
    /**
     * Null until a successful parse reaches its last step; failure responses leave it unchanged.
     */
    public DesignProperties mDesignProperties;

    public boolean mSuccess = false;
    /**
     * Holds actionMessages after a success response or actionErrors after a failure one.
     */
    public String[] mMessages = null;

    private JSONObject mJsonObject;

    public DesignGetPropertiesParser() {
    }

    /**
     * Lets getParsedPropertiesData run on a response given up front, without going through parse.
     */
    public DesignGetPropertiesParser(JSONObject res) {
        mJsonObject = res;
    }

    /**
     * Parse the desing properties for a domain JSON response object. Throws
     * ParserException if the JSON response detected to be bad
     */
    @Override
    public void parse(JSONObject json) throws JSONException, ParserException {
        // The base class's parse runs first; only then is the response stored and read here.
        super.parse(json);
        mJsonObject = json;
        // The boolean result is dropped and JSON errors are caught inside, so the caller learns
        // the outcome only through getSuccess and the getters.
        getParsedPropertiesData();

    }

    /**
     * Gets the Parameter for the parsed Object
     * 
     * @return boolean true, if success. Otherwise false
     */

    public boolean getParsedPropertiesData() {
        try {
            // A missing "success" key throws and ends parsing with false; any value other than the
            // text "true" (case ignored) counts as failure, e.g. "yes" gives false.
            setSuccess(mJsonObject.getString("success"));

            if (getSuccess()) {
                String strJsonMsg;
                // Built fresh each time, so keys absent from this response are not carried over
                // from an earlier one.
                DesignProperties designProperties = new DesignProperties();

                // Each style key is optional and its setter is skipped when the key is absent;
                // getString also turns a number into its text form.
                if (mJsonObject.has("colour4"))
                    designProperties.setColour4(mJsonObject.getString("colour4"));
                if (mJsonObject.has("colour3"))
                    designProperties.setColour3(mJsonObject.getString("colour3"));
                if (mJsonObject.has("colour2"))
                    designProperties.setColour2(mJsonObject.getString("colour2"));
                if (mJsonObject.has("colour1"))
                    designProperties.setColour1(mJsonObject.getString("colour1"));
                if (mJsonObject.has("backgroundImage"))
                    designProperties.setBackgroundImage(mJsonObject.getString("backgroundImage"));

                if (mJsonObject.has("headerBackgroundUrl"))
                    designProperties.setHeaderBackgroundUrl(mJsonObject.getString("headerBackgroundUrl"));

                if (mJsonObject.has("headerBackgroundImage"))
                    designProperties.setHeaderBackgroundImage(mJsonObject.getString("headerBackgroundImage"));

                if (mJsonObject.has("cssStyle"))
                    designProperties.setCssStyle(mJsonObject.getString("cssStyle"));

                if (mJsonObject.has("cssTemplate"))
                    designProperties.setCssTemplate(mJsonObject.getString("cssTemplate"));

                if (mJsonObject.has("actionMessages")) {
                    // getString returns a JSON null as the text "null", which the check below
                    // treats as no messages.
                    strJsonMsg = mJsonObject.getString("actionMessages");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        // The value's text is parsed again as an array; if it is not array text,
                        // JSONException ends parsing with false before the properties are stored.
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        String[] messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            // Each element becomes its text form, so a number 5 becomes "5".
                            messages[i] = jsonMsg.get(i).toString();
                        }
                        setMessages(messages);
                    }
                }

                // Stored last, so any exception above leaves mDesignProperties as it was.
                setDesgnProperties(designProperties);

            } else {
                // Failure responses carry only errors; style keys are not read on this branch.
                if (mJsonObject.has("actionErrors")) {
                    String strJsonMsg = mJsonObject.getString("actionErrors");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        String[] messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            messages[i] = jsonMsg.get(i).toString();
                        }
                        setMessages(messages);
                    }

                }
            }

            return true; // Parsing successfull
        } catch (JSONException e) {
            AppLog.exception(DesignGetPropertiesParser.class.getSimpleName(), e, "exception on parsing location JSON");
            return false; // Parsing Failed
        }
    }

    /**
     * Sets the messages
     * 
     * @param extractedString
     *            the messages to set
     */
    public void setMessages(String[] extractedString) {
        mMessages = extractedString;
    }

    /**
     * Returns message array in string type
     * 
     * @return String message to return
     */
    public String[] getMessagesArray() {
        return mMessages;
    }

    /**
     * Returns message array in string type
     * 
     * @return String message to return
     */
    public String getMessage() {
        // Joins with newlines, e.g. ["Saved", "Done"] gives "Saved\nDone"; with no messages the
        // result is an empty string, never null.
        return mMessages != null ? TextUtils.join("\n", mMessages) : "";
    }

    public void setSuccess(String extractedString) {
        // Boolean.parseBoolean yields true only for "true" in any case; null gives false.
        mSuccess = Boolean.parseBoolean(extractedString);
    }

    /**
     * Gets the success bit
     * 
     * @return The success bit
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    public DesignProperties getDesignProperties() {
        return mDesignProperties;
    }

    public void setDesgnProperties(DesignProperties aProperties) {
        this.mDesignProperties = aProperties;
    }

}
