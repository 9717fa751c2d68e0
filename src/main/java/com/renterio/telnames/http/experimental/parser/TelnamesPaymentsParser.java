/*
 * Parses a payments reply shaped like the offers reply. parse hands the object to the base parser
 * and keeps it, and getParsedTelnamesPaymentsData reads "success". If it is true, it builds
 * TelnamesPayment objects from "payments" before reading "apiId", "date" and "actionMessages"; if
 * false, it reads only "actionErrors". Fields are overwritten only when their key is present, so
 * earlier values can outlive a later reply.
 */
package com.renterio.telnames.http.experimental.parser;

import android.text.TextUtils;

import com.renterio.telnames.model.TelnamesPayment;
import com.renterio.telnames.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelnamesPaymentsParser extends RenterioBaseParser {

    public String mDate = null;

    private int mApiId = 0;

	public boolean mSuccess = false;
    public String[] mMessages = null;

    public String[] mFieldErrors;
	
	public ArrayList<TelnamesPayment> mTelnamesPayments;

	private JSONObject mJsonObject;
	
	public TelnamesPaymentsParser(){}
	
	public TelnamesPaymentsParser(JSONObject res) {
		this.mJsonObject = res;
	}

	public void parse(JSONObject json) throws org.json.JSONException, com.renterio.telnames.http.experimental.parser.ParserException {
		super.parse(json);
		this.mJsonObject = json;
		getParsedTelnamesPaymentsData();
	}
	
	public boolean getParsedTelnamesPaymentsData(){

        String strJsonMsg;
        // Set to false only by the catch. The first JSONException skips all later keys, leaving
        // fields from before that point as they were.
        boolean parsed = true;

		try {
			
			// Boolean.parseBoolean accepts only "true", ignoring case. A missing "success" throws,
			// and the method returns false.
			setSuccess(mJsonObject.getString("success"));

            if (getSuccess()) {

                if (mJsonObject.has("payments")) {

                    strJsonMsg = mJsonObject.getString("payments");

					// A JSON-null list reaches here as the text "null" and is skipped, leaving
					// mTelnamesPayments as it was.
					if (!(strJsonMsg == null) && !strJsonMsg.equalsIgnoreCase("null")) {
						JSONArray jsonMsg = new JSONArray(strJsonMsg);

						ArrayList<TelnamesPayment> paymentsList = new ArrayList<>();

						for (int i = 0; i < jsonMsg.length(); i++) {

							JSONObject jsPrimary = jsonMsg.getJSONObject(i);

							TelnamesPayment payment = new TelnamesPayment();
							// Each payment needs all eleven keys. This list reads
							// "displayPreference" where the offers reply uses "display". It keeps
							// "price" and "merchantId" as strings, so a numeric price arrives as
							// its text form.
							payment.setApiId(jsPrimary.getInt("apiId"));
							payment.setCurrency(jsPrimary.getString("currency"));
							payment.setDesc(jsPrimary.getString("desc"));
							payment.setDiscount(jsPrimary.getInt("discount"));
							payment.setDisplayPreference(jsPrimary.getInt("displayPreference"));
							payment.setImageUrl(jsPrimary.getString("imageUrl"));
							payment.setMerchantId(jsPrimary.getString("merchantId"));
							payment.setPrice(jsPrimary.getString("price"));
							payment.setProductName(jsPrimary.getString("productName"));
							payment.setProductType(jsPrimary.getInt("productType"));
							payment.setTerms(jsPrimary.getString("terms"));

							paymentsList.add(payment);
						}

						// Set only after every element has parsed, so a bad element never leaves a
						// partial list.
						setTelnamesPayments(paymentsList);
					}
                }

                if (mJsonObject.has("apiId")) {
                    setApiId(mJsonObject.getInt("apiId"));
                }

                if (mJsonObject.has("date")) {
                    strJsonMsg = mJsonObject.getString("date");

                    // No "null" text check here, so a JSON-null date is stored as "null".
                    setDate(strJsonMsg);
                }

                if (mJsonObject.has("actionMessages")) {
                    strJsonMsg = mJsonObject.getString("actionMessages");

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

					// Errors replace mMessages only when present and non-null; otherwise the
					// previous messages remain.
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
			AppLog.exception(TelnamesPaymentsParser.class.getSimpleName(), e,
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
            // For ["Card declined"] this returns "Card declined". Several entries are separated by
            // "\n".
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
	 * Returns the stored list itself. It stays null until a successful reply carries a non-null
	 * "payments" array.
	 */
	public  ArrayList<TelnamesPayment> getDomainPayments(){
		return mTelnamesPayments;
	}
	
	public void setTelnamesPayments(ArrayList<TelnamesPayment> aPayments){
		mTelnamesPayments = aPayments;
	}

}
