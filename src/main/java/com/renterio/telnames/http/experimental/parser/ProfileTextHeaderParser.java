package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a profile text header response: "text", "actionMessages" and "apiId" on success,
 * "actionErrors" otherwise. The "fieldErrors" in the sample below are not read.
 */
public class ProfileTextHeaderParser extends RenterioBaseParser {

	private boolean mSuccess = false;
	private String mDomainName = "";
	private int mProfileId = 0;
	private int mApiId = 0;
	private String mText = "";
    private String[] mMessages = null;
    private String[] mFieldErrors;
    private JSONObject mJsonObject;

    public ProfileTextHeaderParser(){}

    public ProfileTextHeaderParser(JSONObject jsonObject) {

        mJsonObject = jsonObject;
    }

    /**
     * Only stores the object; getParsedProfileTextHeaderData must be called to read it.
     */
    public void handleResponse(JSONObject responseJson){
        mJsonObject = responseJson;
    }

    public void parse(JSONObject json) throws org.json.JSONException, com.renterio.telnames.http.experimental.parser.ParserException {
        super.parse(json);
        this.mJsonObject = json;
        getParsedProfileTextHeaderData();
    }

    //"actionErrors":["Domain Name is Invalid"],"fieldErrors":[{"field":["fieldErrors"]},{"message":["Domain name cannot have a space"]}],"success":false

    public boolean getParsedProfileTextHeaderData() {

        String strJsonMsg;
        // Starts true, and only the catch clears it. Values read before a failure keep their new
        // state.
        boolean parsed = true;
        try {
           setSuccess(mJsonObject.getString("success"));

            if (getSuccess()) {

                // An absent "text" leaves the previous value, "" at first.
                if(mJsonObject.has("text")){
                    setText(mJsonObject.getString("text"));
                }

                // A JSON-null "actionMessages" is skipped like an absent one, leaving mMessages as
                // it was.
                if(mJsonObject.has("actionMessages") && !mJsonObject.isNull("actionMessages")){
                    // List of actionMessages
                    strJsonMsg = mJsonObject.getString("actionMessages");
                    JSONArray jsonMsg = new JSONArray(strJsonMsg);

                    String[] messages = new String[jsonMsg.length()];
                    for(int i=0; i<jsonMsg.length(); i++){
                        messages[i] = jsonMsg.get(i).toString();
                    }

                    setMessages(messages);
                }

                if(mJsonObject.has("apiId")){
                    int apiId  = mJsonObject.getInt("apiId");
                    // Set API ID
                    setApiId(apiId);
                }
            } else {
                // "actionErrors" has no JSON-null test; a null one makes the parse return false.
                // When the key is absent, mMessages keeps its earlier value.
                if (mJsonObject.has("actionErrors")) {
                    // List of actionErrors
                    strJsonMsg = mJsonObject.getString("actionErrors");
                    JSONArray jsonMsg = new JSONArray(strJsonMsg);

                    String[] messages = new String[jsonMsg.length()];
                    for(int i=0; i<jsonMsg.length(); i++){
                        messages[i] = jsonMsg.get(i).toString();
                    }

                    setMessages(messages);
                }
            }
        } catch (JSONException e) {
            parsed = false;
            AppLog.exception(ProfileTextHeaderParser.class.getSimpleName(), e,
                    "exception on parsing profile text header JSON ");
        }

        return parsed;
    }

/*
    * json data
    * */

    public void setMessages(String[] extractedString) {
        mMessages = extractedString;
    }

    public String[] getMessagesArray(){
        return mMessages;
    }

    public String getMessage(){

        String mergedString = "";

        if(mMessages!=null){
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

	/**
	 * @return the domainName
	 */
	public String getDomainName() {
		// Parsing never fills mDomainName or mProfileId; only their setters write them.
		return mDomainName;
	}

	/**
	 * @param domainName the domainName to set
	 */
	public void setDomainName(String domainName) {
		mDomainName = domainName;
	}

	/**
	 * @return the profileId
	 */
	public int getProfileId() {
		return mProfileId;
	}

	/**
	 * @param profileId the profileId to set
	 */
	public void setProfileId(int profileId) {
		mProfileId = profileId;
	}

	/**
	 * @return the apiId
	 */
	public int getApiId() {
		return mApiId;
	}

	/**
	 * @param apiId the apiId to set
	 */
	public void setApiId(int apiId) {
		mApiId = apiId;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return mText;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		mText = text;
	}

    public void setSucess(boolean sucess) {
        // Sets the flag directly, bypassing the string conversion in setSuccess.
        mSuccess = sucess;
    }

    public void setFieldErrors(String[] mFieldErrors) {
        this.mFieldErrors = mFieldErrors;
    }

    public String[] getFieldErrors(){
        return mFieldErrors;
    }
}
