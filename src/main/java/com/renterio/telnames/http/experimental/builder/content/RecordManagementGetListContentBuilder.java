/*
 * Builds the body that lists a domain's records for one profile. profileId and includeNonTerminals
 * are primitives, so they are always written, as a JSON number and boolean. For example:
 * {"request":{"domainName":"x","profileId":5,"includeNonTerminals":false}}.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordManagementGetListContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;
	private int mProfileId;
	private boolean mIncludeNonTerminals;

	public RecordManagementGetListContentBuilder(String domainName, int profileId, boolean includeNonTerminals) {
		mDomainName = domainName;
		mProfileId = profileId;
		mIncludeNonTerminals = includeNonTerminals;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		json.put("profileId", mProfileId);
		json.put("includeNonTerminals", mIncludeNonTerminals);
		superJson.put("request", json);
		return superJson;
	}
}
