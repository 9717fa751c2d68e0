/*
 * Builds the body that stores an offer record, reading every field from one TelnamesOffer when
 * getEntity runs. Changes made to the offer after construction therefore still appear in the body.
 * Most values are put as returned, but discount and redeemType pass through String.valueOf and
 * arrive as JSON strings, so a discount of 15 is sent as "15". Group ids become an integer array,
 * and a null group array ends in the empty fallback entity.
 */
package com.renterio.telnames.http.experimental.builder.content;

import com.renterio.telnames.model.TelnamesOffer;

import org.json.JSONException;
import org.json.JSONObject;

public class TelnamesOfferStoreRecordContentBuilder extends JsonRequestContentBuilder {

	private final TelnamesOffer mOffer;

	public TelnamesOfferStoreRecordContentBuilder(TelnamesOffer offer) {
		mOffer = offer;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mOffer.getDomainName());
		json.put("apiId", mOffer.getApiId());
		json.put("displayPreference", mOffer.getDisplayPreference());
		json.put("startDate", mOffer.getStartDate());
		json.put("endDate", mOffer.getEndDate());
		json.put("businessCategory", mOffer.getBusinessCategory());
		json.put("online", mOffer.isOnline());
		json.put("promoCode", mOffer.getPromoCode());
		json.put("discount", String.valueOf(mOffer.getDiscount()));
		json.put("redeemType", String.valueOf(mOffer.getRedeemType()));
		json.put("imageType", mOffer.getImageType());
		json.put("title", mOffer.getTitle());
		json.put("desc", mOffer.getDesc());
		json.put("offerLink", mOffer.getOfferLink());
		json.put("imageUri", mOffer.getImageUri());
		json.put("terms", mOffer.getTerms());
		json.put("groups", buildIntegerArray(mOffer.getGroups()));
		superJson.put("request", json);
		return superJson;
	}
}
