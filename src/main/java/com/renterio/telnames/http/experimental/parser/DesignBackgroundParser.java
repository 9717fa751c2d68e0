/*
 * Reads a server reply to a design background request. parse(JSONObject) stores the object and
 * runs getParsedData, which reads the "success" flag. It then collects "actionMessages" after a
 * success or "actionErrors" after a failure into one message array, and getMessage joins that
 * array with newlines for display.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignBackgroundParser extends RenterioBaseParser {

	/**
	 * These fields are public, so callers can read or change them without going through the
	 * setters.
	 */
	public boolean mSuccess = false;
	public String[] mFieldErrors;
	public String[] mMessages = null;
	private JSONObject mJsonObject;

    public DesignBackgroundParser() {
        super();
    }

    public DesignBackgroundParser(JSONObject res) {
		super();
		this.mJsonObject = res;
	}
	
	@Override
	public void parse(final JSONObject json) throws JSONException,
			ParserException {
		super.parse(json);
		this.mJsonObject = json;
		this.getParsedData();
	}

	/**
	 * <p>
	 * Get parsed {@link DesignBackgroundParser} object data. You can get it
	 * from JSON Object which server send to you
	 * </p>
	 */
	public boolean getParsedData() {

		try {
			// A missing "success" key throws, and the method returns false. Only "true" in any
			// letter case counts as success.
			setSuccess(mJsonObject.getString("success"));

			if (getSuccess()) {
                if(mJsonObject.has("actionMessages")){
                    String strJsonMsg = mJsonObject.getString("actionMessages");
                    // A value whose text reads "null" in any letter case is skipped, and mMessages
                    // keeps its earlier contents.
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
                    if(strJsonMsg != null && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);
                        String[] messages = new String[jsonMsg.length()];
                        for (int i = 0; i < jsonMsg.length(); i++) {
                            messages[i] = jsonMsg.get(i).toString();
                        }
                        setMessages(messages);
                    }
				}
			}
			// True means only that the JSON could be read; the outcome of the request is in
			// getSuccess.
			return true;
		} catch (JSONException ex) {
			AppLog.exception(DesignBackgroundParser.class.getSimpleName(), ex,
					"exception on parsing location JSON");
			return false;
		}
	}

	public void setMessages(String[] extractedString) {
		mMessages = extractedString;
	}

	public String[] getMessagesArray() {
		return mMessages;
	}

	/**
	 * Returns the messages one per line, or an empty string when none were stored.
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

}
