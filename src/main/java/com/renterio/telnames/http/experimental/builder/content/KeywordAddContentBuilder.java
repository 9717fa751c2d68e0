/*
 * Builds the body that adds keywords to a domain, {"request":{"domain":...,"keywords":...}}, with
 * the keyword list produced by the PrimaryKeyword itself. A null keyword makes toJSONArray throw,
 * and the base class then sends an empty entity.
 */
package com.renterio.telnames.http.experimental.builder.content;

import com.renterio.telnames.model.PrimaryKeyword;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordAddContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;
	private PrimaryKeyword mKeyword;
	
	public KeywordAddContentBuilder(String domainName, PrimaryKeyword keyword) {
		mDomainName = domainName;
		mKeyword = keyword;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domain", mDomainName);
		json.put("keywords", mKeyword.toJSONArray());
		superJson.put("request", json);
		return superJson;
	}
}
