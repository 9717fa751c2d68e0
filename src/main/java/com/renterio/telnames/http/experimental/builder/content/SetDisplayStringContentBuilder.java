/*
 * Builds the body that sets a domain's display string,
 * {"request":{"domainName":...,"displayString":...}}, from the two strings given at construction.
 * The text is sent as given, and JSON escaping happens when the object is turned into a string.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDisplayStringContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;
	private String mDisplayString;

	public SetDisplayStringContentBuilder(String domainName, String displayString) {
		mDomainName = domainName;
		mDisplayString = displayString;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		json.put("displayString", mDisplayString);
		superJson.put("request", json);
		return superJson;
	}
}
