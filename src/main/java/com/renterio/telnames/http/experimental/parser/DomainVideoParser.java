/*
 * Reads a domain-videos JSON response into a list of DomainVideo objects, with an api id, a date
 * and messages. After the base parser runs, parse stores the response and getParsedDomainVideoData
 * reads the "success" flag: on success it takes videos, apiId, date and actionMessages in that
 * order, on failure only actionErrors. Messages and errors share mMessages. A JSONException is
 * logged and ends parsing with false, keeping the values set before it.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.model.DomainVideo;
import com.renterio.telnames.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For parsing Domain Videos for a domain
 * 
 */
public class DomainVideoParser extends RenterioBaseParser {

    @SuppressWarnings("unused")
    public String[] mFieldErrors;
    /**
     * Null until a success response with a non-null videos array is parsed.
     */
    public ArrayList<DomainVideo> mDomainVideos;
    public String mDate = null;
    /**
     * Remains 0 when no top-level apiId has been read.
     */
    private int mApiId = 0;

    public boolean mSuccess = false;
    public String[] mMessages = null;
    private JSONObject mJsonObject;

    public DomainVideoParser() {
    }

    /**
     * Allows getParsedDomainVideoData to be called directly on a given response.
     */
    public DomainVideoParser(JSONObject res) {
        mJsonObject = res;
    }

    /**
     * Parse the domains video JSON response object. Throws ParserException
     * if the JSON response detected to be bad
     */
    @Override
    public void parse(JSONObject json) throws JSONException, ParserException {
        super.parse(json);
        mJsonObject = json;
        // Its result is not passed on; callers read getSuccess and the getters instead.
        getParsedDomainVideoData();

    }

    /**
     * Gets the Parameter for the parsed Object
     * 
     * @return boolean true, if success. Otherwise false
     */

    public boolean getParsedDomainVideoData() {
        try {
            // Throws when "success" is absent, which returns false before any other key is read.
            setSuccess(mJsonObject.getString("success"));

            if (getSuccess()) {
                String strJsonMsg;

                if (mJsonObject.has("videos")) {
                    strJsonMsg = mJsonObject.getString("videos");

                    // getString turns a JSON null into the text "null", so that value means no
                    // videos and the list stays as it was.
                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        ArrayList<DomainVideo> videos = new ArrayList<DomainVideo>();
                        JSONObject jsPrimary;
                        int i;
                        for (i = 0; i < jsonMsg.length(); i++) {
                            jsPrimary = jsonMsg.getJSONObject(i);
                            // Argument order follows the DomainVideo constructor: videoUrl,
                            // provider, global, value, apiId. Each key is required, and a missing
                            // one in any element throws and drops every video.
                            videos.add(new DomainVideo(jsPrimary.getString("videoUrl"), jsPrimary.getString("provider"), jsPrimary
                                    .getBoolean("global"), jsPrimary.getString("value"), jsPrimary.getInt("apiId")));
                        }
                        // Reached only when all elements parse; the apiId, date and message keys
                        // after it are read only then too.
                        setDomainVideos(videos);
                    }
                }

                // This top-level apiId is separate from each video's own apiId.
                if (mJsonObject.has("apiId"))
                    setApiId(mJsonObject.getInt("apiId"));

                if (mJsonObject.has("date")) {
                    strJsonMsg = mJsonObject.getString("date");
                    setDate(strJsonMsg);
                }

                if (mJsonObject.has("actionMessages")) {
                    strJsonMsg = mJsonObject.getString("actionMessages");

                    if (strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        String[] messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            messages[i] = jsonMsg.get(i).toString();
                        }
                        setMessages(messages);
                    }

                }
            } else {
                if (mJsonObject.has("actionErrors")) {
                    String strJsonMsg = mJsonObject.getString("actionErrors");
                    // A JSON null errors value leaves mMessages unchanged.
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

            return true; // Parsing successful
        } catch (JSONException e) {
            AppLog.exception(DomainVideoParser.class.getSimpleName(), e, "exception on parsing location JSON");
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
        // E.g. ["Added", "Saved"] joins to "Added\nSaved"; null gives "".
        return mMessages != null ? TextUtils.join("\n", mMessages) : "";
    }

    public void setSuccess(String extractedString) {
        // Only the text "true", case ignored, sets the flag.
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

    public void setApiId(int aApiId) {
        this.mApiId = aApiId;
    }

    public int getApiId() {
        return mApiId;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String aDate) {
        this.mDate = aDate;
    }

    public ArrayList<DomainVideo> getDomainVideos() {
        return mDomainVideos;
    }

    public void setDomainVideos(ArrayList<DomainVideo> aDomainVideos) {
        this.mDomainVideos = aDomainVideos;
    }

}
