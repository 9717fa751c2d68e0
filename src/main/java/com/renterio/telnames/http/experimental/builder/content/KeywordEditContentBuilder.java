/*
 * Builds the body that edits a primary keyword: the domain, the keyword's own id as
 * primaryKeywordId, and its keyword list from toJSONArray, all under "request". Both values are
 * read from the one PrimaryKeyword passed in, so a null keyword ends in the empty fallback entity.
 */
package com.renterio.telnames.http.experimental.builder.content;

import com.renterio.telnames.model.PrimaryKeyword;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordEditContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;
	private PrimaryKeyword mKeyword;
	
	public KeywordEditContentBuilder(String domainName, PrimaryKeyword keyword) {
		mDomainName = domainName;
		mKeyword = keyword;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domain", mDomainName);
		json.put("primaryKeywordId", mKeyword.getId());
		json.put("keywords", mKeyword.toJSONArray());
		superJson.put("request", json);
		return superJson;
	}
}
