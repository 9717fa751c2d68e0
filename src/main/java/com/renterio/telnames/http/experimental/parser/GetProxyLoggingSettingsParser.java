/*
 * Reads a settings response into fields: a success flag, an analytics id, a search configuration
 * string, two boolean flags, a text value, status messages and an api id. parse hands the object
 * to the base class, stores it, then runs getParsedProxyLoggingSettingsData. That method can also
 * be called on its own, once the JSON object has been supplied through the constructor or
 * handleResponse. When the success flag is true the optional keys are copied; otherwise only
 * actionErrors are collected, into the same messages array that getMessage later joins with
 * newlines.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parser to parse google analytics id from JSON
 * 
 * 
 */

public class GetProxyLoggingSettingsParser extends RenterioBaseParser {

    private String mSearchConfiguration;

    private boolean mShowManageLink;

    private boolean mShowRenterioLink;

    private String mGoogleAnalyticsId;

    private String mDate;

    /**
     * Stays false unless a parsed 'success' value reads as true, or setSucess sets it directly.
     */
    private boolean mSuccess = false;

    /**
     * Parsing never assigns this; only setDomainName changes it from the empty string.
     */
    private String mDomainName = "";

    /**
     * Stays 0 unless a successful response carries 'apiId' or setApiId is called.
     */
    private int mApiId = 0;

    /**
     * Stays null until a response supplies messages or errors, so getMessagesArray and getMessages
     * can return null, while getMessage turns that into an empty string.
     */
    private String[] mMessages = null;

    /**
     * Parsing does not fill this; only setFieldErrors assigns it.
     */
    private String[] mFieldErrors;

    /**
     * The response that getParsedProxyLoggingSettingsData reads; the JSON constructor,
     * handleResponse or parse must set it before that method runs, or the first access throws a
     * NullPointerException.
     */
    private JSONObject mJsonObject;

    /**
     * Default constructor
     */
    public GetProxyLoggingSettingsParser() {

    }

    /**
     * Only stores the response; nothing is read until getParsedProxyLoggingSettingsData is called.
     */
    public GetProxyLoggingSettingsParser(final JSONObject res) {

        mJsonObject = res;

    }

    /**
     * Store the JSON response for later parsing.
     * 
     * @param item JSON JSON response
     */
    public void handleResponse(final JSONObject item) {
        mJsonObject = item;
    }

    public void parse(final JSONObject jsoResponse) throws JSONException, ParserException {

        // If the base class parse throws, no field here changes and the exception reaches the
        // caller.
        super.parse(jsoResponse);
        mJsonObject = jsoResponse;
        // The boolean result is dropped, so a JSON error inside is only logged and parse returns
        // normally, with fields set before the failure left in place.
        getParsedProxyLoggingSettingsData();

    }

    /**
     * @return true if the JSON was parsed without errors
     */
    public boolean getParsedProxyLoggingSettingsData() {

        // Each getString, getInt or getBoolean below throws JSONException when its key is missing
        // or its value cannot be converted; the catch turns that into a false return.
        try {

            // 'success' must exist. It is read as text, so a JSON true and the string "true" both
            // give true, and any other text gives false.
            this.setSuccess(mJsonObject.getString("success"));

            if (this.getSuccess()) {
                if (mJsonObject.has("text")) {
                    // The 'text' value is what gets stored as the date.
                    this.setDate(mJsonObject.getString("text"));
                }
                if (mJsonObject.has("googleAnalyticsId")) {
                    // Goes through the setter, which turns an empty value or the text "null" into
                    // "".
                    this.setGoogleAnalyticsId(mJsonObject.getString("googleAnalyticsId"));
                }
                if (mJsonObject.has("searchConfiguration")) {
                    this.setSearchConfiguration(mJsonObject.getString("searchConfiguration"));
                }
                if (mJsonObject.has("showManageLink")) {
                    this.setShowManageLink(mJsonObject.getBoolean("showManageLink"));
                }
                if (mJsonObject.has("showRenterioLink")) {
                    this.setShowRenterioLink(mJsonObject.getBoolean("showRenterioLink"));
                }
                if (mJsonObject.has("actionMessages")) {
                    // The array is read back as JSON text and parsed again; a JSON null arrives as
                    // the text "null" and is skipped, leaving earlier messages untouched.
                    final String strJsonMsg = mJsonObject.getString("actionMessages");

                    if (!"null".equalsIgnoreCase(strJsonMsg)) {
                        final JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        final String[] messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            // Each element becomes its string form: a number 3 becomes "3", and a
                            // nested object becomes its JSON text.
                            messages[i] = jsonMsg.get(i).toString();
                        }
                        this.setMessages(messages);
                    }
                }

                if (mJsonObject.has("apiId")) {
                    this.setApiId(mJsonObject.getInt("apiId"));
                }

            } else {
                // Unlike the success branch, a JSON null here reaches new JSONArray, which throws,
                // so the method returns false.
                if (mJsonObject.has("actionErrors")) {
                    final String strJsonMsg = mJsonObject.getString("actionErrors");

                    final JSONArray jsonMsg = new JSONArray(strJsonMsg);
                    final String[] messages = new String[jsonMsg.length()];
                    for (int i = 0; i < jsonMsg.length(); i++) {
                        messages[i] = jsonMsg.get(i).toString();
                    }
                    this.setMessages(messages);
                }
            }

        } catch (final JSONException exception) {
            // Logged with the class name; fields set before the failing key keep their values.
            AppLog.exception(GetProxyLoggingSettingsParser.class.getSimpleName(), exception,
                    "exception on parsing profile text header JSON ");
            return false;
        }

        // True only means no JSONException occurred; a response whose success is false still
        // returns true.
        return true;

    }

    /**
     * set the date
     * 
     * @param aDate date to set
     */
    private void setDate(final String aDate) {
        this.mDate = aDate;
    }

    /**
     * setMessages method
     * 
     * @param extractedString the target string
     */
    public void setMessages(final String[] extractedString) {
        this.mMessages = extractedString;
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
        // Joins with newlines, so {"a", "b"} gives "a\nb"; a null array and an empty array both
        // give "".
        String message = "";
        if (null != this.mMessages) {
            message = TextUtils.join("\n", this.mMessages);
        }
        return message;
    }

    /**
     * setSuccess method
     * 
     * @param extractedString the target string
     */
    public void setSuccess(final String extractedString) {
        // Only "true" in any letter case gives true: "TRUE" gives true, while "yes" or "1" gives
        // false.
        this.mSuccess = Boolean.parseBoolean(extractedString);
    }

    /**
     * getSuccess method
     * 
     * @return the result
     */
    public boolean getSuccess() {
        return this.mSuccess;
    }

    public String getDomainName() {
        return this.mDomainName;
    }

    public void setDomainName(final String aDomainName) {
        this.mDomainName = aDomainName;
    }

    public int getApiId() {
        return this.mApiId;
    }

    public void setApiId(final int aApiId) {
        this.mApiId = aApiId;
    }

    /**
     * Sets the flag from a boolean, whereas setSuccess parses text.
     */
    public void setSucess(final boolean sucess) {
        this.mSuccess = sucess;
    }

    public void setFieldErrors(final String[] fieldErrors) {
        this.mFieldErrors = fieldErrors;
    }

    public String[] getFieldErrors() {
        return this.mFieldErrors;
    }

    public String getGoogleAnalyticsId() {
        return mGoogleAnalyticsId;
    }

    /**
     * Returns the same array as getMessagesArray.
     */
    public String[] getMessages() {
        return mMessages;
    }

    public String getDate() {
        return mDate;
    }

    public String getSearchConfiguration() {
        return mSearchConfiguration;
    }

    public boolean getShowManageLink() {
        return mShowManageLink;
    }

    public boolean getShowRenterioLink() {
        return mShowRenterioLink;
    }

    public void setGoogleAnalyticsId(final String aGoogleAnalyticsId) {

        // An empty value or "null" in any case, e.g. "NULL", is stored as "". After any call the
        // field is non-null, so the getter returns null only if this setter never ran.
        if ((!TextUtils.isEmpty(aGoogleAnalyticsId))
                && (!(("null").equalsIgnoreCase(aGoogleAnalyticsId)))) {
            this.mGoogleAnalyticsId = aGoogleAnalyticsId;
        } else {
            this.mGoogleAnalyticsId = "";
        }
    }

    public void setSearchConfiguration(final String aSearchConfiguration) {
        this.mSearchConfiguration = aSearchConfiguration;
    }

    public void setShowManageLink(final boolean aShowManageLink) {
        this.mShowManageLink = aShowManageLink;
    }

    public void setShowRenterioLink(final boolean aShowRenterioLink) {
        this.mShowRenterioLink = aShowRenterioLink;
    }

}
