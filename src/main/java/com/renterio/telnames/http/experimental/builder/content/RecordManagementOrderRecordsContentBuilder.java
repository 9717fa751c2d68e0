/*
 * Builds the body that sets the order of a domain's records, sending the record ids in the array's
 * order under "apiIds". Unlike the list request, includeNonTerminals is not a constructor
 * parameter; it is a final field that is always sent as true.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordManagementOrderRecordsContentBuilder extends JsonRequestContentBuilder {

	private final String mDomainName;
	private final Integer mApiIds[];
	private final boolean mIncludeNonTerminals = true;

	public RecordManagementOrderRecordsContentBuilder(String domainName, Integer apiIds[]) {
		mDomainName = domainName;
		mApiIds = apiIds;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		json.put("includeNonTerminals", mIncludeNonTerminals);
		json.put("apiIds", buildIntegerArray(mApiIds));
		superJson.put("request", json);
		return superJson;
	}
}
