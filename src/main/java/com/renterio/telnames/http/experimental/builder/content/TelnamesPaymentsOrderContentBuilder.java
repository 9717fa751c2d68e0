/*
 * Builds the body that sets the order of a domain's payment records, sending the ids in array
 * order, so {9, 4} becomes "apiIds":[9,4]. Unlike the record-ordering builder, it sends no
 * includeNonTerminals flag, and a null array ends in the empty fallback entity.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class TelnamesPaymentsOrderContentBuilder extends JsonRequestContentBuilder {

	private final String mDomainName;
	private final Integer mApiIds[];

	public TelnamesPaymentsOrderContentBuilder(String domainName, Integer apiIds[]) {
		mDomainName = domainName;
		mApiIds = apiIds;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		json.put("apiIds", buildIntegerArray(mApiIds));
		superJson.put("request", json);
		return superJson;
	}
}
