/*
 * Builds the body that stores a payment record, reading each field from the TelnamesPayment when
 * getEntity runs and putting it under "request" as returned. Unlike the offer builder, discount is
 * put directly rather than converted to a string. The image is read with getImageUrl but sent
 * under the key "imageUri".
 */
package com.renterio.telnames.http.experimental.builder.content;

import com.renterio.telnames.model.TelnamesPayment;

import org.json.JSONException;
import org.json.JSONObject;

public class TelnamesPaymentStoreContentBuilder extends JsonRequestContentBuilder {

	private final TelnamesPayment mPayment;

	public TelnamesPaymentStoreContentBuilder(TelnamesPayment payment) {
		mPayment = payment;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mPayment.getDomainName());
		json.put("apiId", mPayment.getApiId());
		json.put("displayPreference", mPayment.getDisplayPreference());
		json.put("currency", mPayment.getCurrency());
		json.put("desc", mPayment.getDesc());
		json.put("discount", mPayment.getDiscount());
		json.put("merchantId", mPayment.getMerchantId());
		json.put("price", mPayment.getPrice());
		json.put("productName", mPayment.getProductName());
		json.put("productType", mPayment.getProductType());
		json.put("provider", mPayment.getProvider());
		json.put("shipping", mPayment.getShipping());
		json.put("terms", mPayment.getTerms());
		json.put("imageUri", mPayment.getImageUrl());
		superJson.put("request", json);
		return superJson;
	}
}
