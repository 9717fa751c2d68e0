/*
 * Builds the body that deletes several records of a domain in one request. The id array becomes a
 * JSON array in the same order, so {3, 7} becomes "apiIds":[3,7]. A null array makes the loop
 * throw, which leads to the empty fallback entity.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordManagementDeleteRecordsContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;
	private Integer mIdArray[];

	public RecordManagementDeleteRecordsContentBuilder(String domainName, Integer array[]) {
		mDomainName = domainName;
		mIdArray = array;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		json.put("apiIds", buildIntegerArray(mIdArray));
		superJson.put("request", json);
		return superJson;
	}
}
