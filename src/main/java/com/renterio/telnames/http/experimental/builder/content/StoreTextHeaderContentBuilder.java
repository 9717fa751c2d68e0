/*
 * Builds the body that stores a text header for one profile of a domain, with domainName, apiId,
 * profileId and text under "request". The two ids are ints, so they are always present as numbers,
 * for example "apiId":0 when zero was passed.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreTextHeaderContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;
	private int mApiId;
	private int mProfileId;
	private String mText;

	public StoreTextHeaderContentBuilder(String domainName, int apiId, int profileId, String text) {
		mDomainName = domainName;
		mApiId = apiId;
		mProfileId = profileId;
		mText = text;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		json.put("apiId", mApiId);
		json.put("profileId", mProfileId);
		json.put("text", mText);
		superJson.put("request", json);
		return superJson;
	}
}
