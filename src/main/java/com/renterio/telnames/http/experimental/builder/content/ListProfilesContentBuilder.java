/*
 * Builds the body for listing a domain's profiles, {"request":{"domainName":...}}. Unlike the
 * keyword builders, the key here is "domainName" rather than "domain".
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class ListProfilesContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;

	public ListProfilesContentBuilder(String domainName) {
		mDomainName = domainName;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		superJson.put("request", json);
		return superJson;
	}
}
