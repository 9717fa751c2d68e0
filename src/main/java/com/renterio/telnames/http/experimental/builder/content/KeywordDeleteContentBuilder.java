/*
 * Builds the body that deletes one keyword. The single id is wrapped in a one-element array, so an
 * apiId of 42 produces {"request":{"domain":...,"idList":[42]}}. Like the other keyword builders,
 * it uses the key "domain", not "domainName".
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordDeleteContentBuilder extends JsonRequestContentBuilder {
	
	private String mDomainName;
	private int mApiId;
	
	public KeywordDeleteContentBuilder(String domainName, int apiId) {
		mDomainName = domainName;
		mApiId = apiId;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domain", mDomainName);
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(mApiId);
		json.put("idList", jsonArray);
		superJson.put("request", json);
		return superJson;
	}
}
