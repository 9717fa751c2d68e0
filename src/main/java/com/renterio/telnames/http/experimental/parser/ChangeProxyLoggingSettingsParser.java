/*
 * Turns a server reply to a proxy-logging settings change into readable fields. parse(JSONObject)
 * stores the object and runs getParsedProxyLoggingSettingsData, which reads the "success" flag and
 * then reads either the success fields or the error list. Both branches write into the same
 * message array, so getMessage returns informational messages after a success and error texts
 * after a failure. The JSON object must be supplied through the constructor, handleResponse or
 * parse before the extraction method runs, because that method reads mJsonObject directly.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProxyLoggingSettingsParser extends RenterioBaseParser {

    // ------------------------------------------------------------
    // Class memebers
    // ------------------------------------------------------------

    private boolean mSuccess = false;
    private String mDomainName = "";
    private String mGoogleAnalyticsId;
    private int mApiId = 0;


    private String[] mMessages = null;
    private String mDate;
    private String[] mFieldErrors;
    private JSONObject mJsonObject;

    public ChangeProxyLoggingSettingsParser() {
        super();
    }

    public ChangeProxyLoggingSettingsParser(JSONObject res) {
        super();
        this.mJsonObject = res;
    }

    /**
     * Only stores the reply; nothing is extracted until getParsedProxyLoggingSettingsData is
     * called.
     */
    public void handleResponse(JSONObject responseJson) {
        this.mJsonObject = responseJson;
    }

    @Override
    public void parse(final JSONObject json) throws JSONException, ParserException {
        super.parse(json);
        this.mJsonObject = json;
        this.getParsedProxyLoggingSettingsData();
    }

    /**
     * <p>Get parsed {@link ChangeProxyLoggingSettingsParser} object data. You can get it from JSON Object which server send to you</p>
     */
    public boolean getParsedProxyLoggingSettingsData() {

        try {
            // A missing "success" key makes getString throw, so the method returns false and every
            // field keeps its earlier value. Boolean.parseBoolean treats only "true" in any letter
            // case as success, so "yes" or "1" count as failure.
            setSuccess(mJsonObject.getString("success"));
            if(getSuccess()){
                if(mJsonObject.has("text")){
                    // The "text" value is what getDate later returns.
                    setDate(mJsonObject.getString("text"));
                }
                if (mJsonObject.has("googleAnalyticsId")) {
                    setGoogleAnalyticsId(mJsonObject.getString("googleAnalyticsId"));
                }
                if(mJsonObject.has("actionMessages")){
                    // The value is read as text and parsed again into an array, and each element's
                    // toString becomes one message, e.g. ["Saved", 3] gives {"Saved", "3"}.
                    String strJsonMsg = mJsonObject.getString("actionMessages");
                    JSONArray jsonMsg = new JSONArray(strJsonMsg);
                    String[] messages = new String[jsonMsg.length()];
                    for(int i = 0; i<jsonMsg.length();i++){
                        messages[i] = jsonMsg.get(i).toString();
                    }
                    setMessages(messages);
                }
                if (mJsonObject.has("apiId")) {
                    setApiId(mJsonObject.getInt("apiId"));
                }
            }else{
                if(mJsonObject.has("actionErrors")){
                    String strJsonMsg = mJsonObject.getString("actionErrors");
                    JSONArray jsonMsg = new JSONArray(strJsonMsg);
                    String[] messages = new String[jsonMsg.length()];
                    for(int i = 0; i<jsonMsg.length();i++){
                        messages[i] = jsonMsg.get(i).toString();
                    }
                    setMessages(messages);
                }
            }



            // True means only that no JSONException occurred; the outcome of the request itself is
            // in getSuccess. Absent keys leave their fields untouched.
            return true;
        } catch (JSONException ex) {
            AppLog.exception(ChangeProxyLoggingSettingsParser.class.getSimpleName(), ex, "exception on parsing profile text header JSON ");
            return false;
        }
    }

    private void setDate(String aDate) {
        this.mDate = aDate;
    }

    public void setMessages(String[] aExtractedString) {
        mMessages = aExtractedString;
    }

    public String[] getMessagesArray() {
        return mMessages;
    }

    /**
     * Joins the messages with a newline between each, e.g. {"a", "b"} gives "a", a newline, then
     * "b"; returns an empty string when nothing was stored.
     */
    public String getMessage() {
        if (mMessages != null) {
            return TextUtils.join("\n", mMessages);
        } else {
            return "";
        }

    }

    public void setSuccess(String aExtractedString) {
        this.mSuccess = Boolean.parseBoolean(aExtractedString);
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public String getDomainName() {
        return this.mDomainName;
    }

    public void setDomainName(String domainName) {
        this.mDomainName = domainName;
    }

    public int getApiId() {
        return mApiId;
    }

    public void setApiId(int apiId) {
        mApiId = apiId;
    }

    /**
     * Sets the flag directly as a boolean, unlike setSuccess, which parses text.
     */
    public void setSucess(boolean aSucess) {
        this.mSuccess = aSucess;
    }

    public void setFieldErrors(String[] mFieldErrors) {
        this.mFieldErrors = mFieldErrors;
    }

    public String[] getFieldErrors() {
        return mFieldErrors;
    }

    public String getGoogleAnalyticsId() {
        return mGoogleAnalyticsId;
    }

    public String[] getMessages() {
        return mMessages;
    }

    public String getDate() {
        return mDate;
    }

    public void setGoogleAnalyticsId(String mGoogleAnalyticsId) {
        this.mGoogleAnalyticsId = mGoogleAnalyticsId;
    }
}
