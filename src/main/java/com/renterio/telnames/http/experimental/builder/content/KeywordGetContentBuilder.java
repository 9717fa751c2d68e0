/*
 * Builds the body for fetching a domain's keywords. It holds only the domain name, under the key
 * "domain" inside "request", giving {"request":{"domain":...}}.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordGetContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;
	
	public KeywordGetContentBuilder(String domainName) {
		mDomainName = domainName;
	}
	
	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domain", mDomainName);
		superJson.put("request", json);
		return superJson;
	}
}
