/*
 * Parses an offers reply. parse hands the object to the base parser and keeps it, and
 * getParsedDomainOfferData reads "success". If it is true, it builds TelnamesOffer objects from
 * "offers" and then reads "apiId", "date" and "actionMessages" in that order; otherwise it reads
 * only "actionErrors". An absent key, or a JSON-null list, leaves its field as it was, so values
 * from an earlier reply can survive a later parse.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.model.TelnamesOffer;
import com.renterio.telnames.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelnamesOffersParser extends RenterioBaseParser {

    /**
     * Stays null until a reply carries "date", and holds whatever text the server sent, unparsed.
     */
    public String mDate = null;

    /**
     * Stays 0 until a successful reply carries a top-level "apiId".
     */
    private int mApiId = 0;

	public boolean mSuccess = false;
    public String[] mMessages = null;

    public String[] mFieldErrors;
	
	public ArrayList<TelnamesOffer> mTelnamesOffers;

	private JSONObject mJsonObject;
	
	public TelnamesOffersParser(){}
	
	public TelnamesOffersParser(JSONObject res) {
		this.mJsonObject = res;
	}

	public void parse(JSONObject json) throws org.json.JSONException, com.renterio.telnames.http.experimental.parser.ParserException {
		super.parse(json);
		this.mJsonObject = json;
		getParsedDomainOfferData();
	}
	
	public boolean getParsedDomainOfferData(){

		String strJsonMsg;
        // Turns false only in the catch. Any JSONException stops the steps that follow, so an
        // error in the offer list also leaves apiId, date and messages unread.
        boolean parsed = true;
		
		try {
			
			setSuccess(mJsonObject.getString("success"));

            if (getSuccess()) {

                if (mJsonObject.has("offers")) {

                    strJsonMsg = mJsonObject.getString("offers");

                    // A JSON null arrives from getString as the text "null" and is caught here,
                    // leaving mTelnamesOffers unchanged.
                    if (!(strJsonMsg == null) && !strJsonMsg.equalsIgnoreCase("null")) {
                        JSONArray jsonMsg = new JSONArray(strJsonMsg);

                        ArrayList<TelnamesOffer> adverts = new ArrayList<>();

                        for (int i = 0; i < jsonMsg.length(); i++) {

                            JSONObject jsPrimary = jsonMsg.getJSONObject(i);

                            TelnamesOffer offer = new TelnamesOffer();
                            // All sixteen keys are required for each offer. The JSON keys
                            // "display", "imageUrl" and "uri" feed setDisplayPreference,
                            // setImageUri and setOfferLink. One missing or mistyped key aborts the
                            // whole parse before setTelnamesOffers, so no partial list is stored.
                            offer.setApiId(jsPrimary.getInt("apiId"));
                            offer.setBusinessCategory(jsPrimary.getInt("businessCategory"));
                            offer.setDesc(jsPrimary.getString("desc"));
                            offer.setDiscount(jsPrimary.getInt("discount"));
                            offer.setDisplayPreference(jsPrimary.getInt("display"));
                            offer.setEndDate(jsPrimary.getString("endDate"));
                            offer.setGlobal(jsPrimary.getBoolean("global"));
                            offer.setImageType(jsPrimary.getInt("imageType"));
                            offer.setImageUri(jsPrimary.getString("imageUrl"));
                            offer.setOnline(jsPrimary.getBoolean("online"));
                            offer.setPromoCode(jsPrimary.getString("promoCode"));
                            offer.setRedeemType(jsPrimary.getInt("redeemType"));
                            offer.setStartDate(jsPrimary.getString("startDate"));
                            offer.setTerms(jsPrimary.getString("terms"));
                            offer.setTitle(jsPrimary.getString("title"));
                            offer.setOfferLink(jsPrimary.getString("uri"));

                            adverts.add(offer);
                        }

                        // Replaces any earlier list. An empty JSON array stores an empty list
                        // rather than null.
                        setTelnamesOffers(adverts);
                    }
                }

                if (mJsonObject.has("apiId")) {
                    setApiId(mJsonObject.getInt("apiId"));
                }

                if (mJsonObject.has("date")) {
                    strJsonMsg = mJsonObject.getString("date");

                    // Stored without a null check, so a JSON-null date is saved as the text
                    // "null".
                    setDate(strJsonMsg);
                }

                if (mJsonObject.has("actionMessages")) {
                    strJsonMsg = mJsonObject.getString("actionMessages");

					// Unlike the password parsers, an absent or null list does not clear
					// mMessages, so older messages stay and getMessage returns them.
					if (!(strJsonMsg == null) && !strJsonMsg.equalsIgnoreCase("null")) {
						JSONArray jsonMsg = new JSONArray(strJsonMsg);
						// List of actionMessages
						String[] messages = new String[jsonMsg.length()];
						for (int i = 0; i < jsonMsg.length(); i++) {
							messages[i] = jsonMsg.get(i).toString();
						}

						setMessages(messages);
					}
                }
            } else {
                if (mJsonObject.has("actionErrors")) {
                    // List of actionErrors
                    strJsonMsg = mJsonObject.getString("actionErrors");

					if (!(strJsonMsg == null) && !strJsonMsg.equalsIgnoreCase("null")) {
						JSONArray jsonMsg = new JSONArray(strJsonMsg);
						String[] messages = new String[jsonMsg.length()];
						for (int i = 0; i < jsonMsg.length(); i++) {
							messages[i] = jsonMsg.get(i).toString();
						}

						setMessages(messages);
					}
                }
            }
		} catch (JSONException e) {
            parsed = false;
			AppLog.exception(TelnamesOffersParser.class.getSimpleName(), e,
					"exception on parsing location JSON");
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
            // Entries are joined with "\n". While mMessages is still null, the result is "".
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

    /*
    * Extracted Data
    * */
	
	public void setApiId(int aApiId){
		mApiId = aApiId;
	}
	
	public int getApiId(){
		return mApiId;
	}
	
	public String getDate(){
		return mDate;
	}
	
	public void setDate(String aDate){
		mDate = aDate;
	}
	
	/**
	 * Null until a successful reply carries a non-null "offers" array.
	 */
	public  ArrayList<TelnamesOffer> getDomainOffers(){
		return mTelnamesOffers;
	}
	
	public void setTelnamesOffers(ArrayList<TelnamesOffer> aOffers){
		mTelnamesOffers = aOffers;
	}

}
