/*
 * Builds the password-change body, which sends only the new password as
 * {"request":{"newPassword":...}}. The value is final and set once in the constructor.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeContentBuilder extends JsonRequestContentBuilder {

	private final String mPassword;

	public PasswordChangeContentBuilder(String password) {
		mPassword = password;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("newPassword", mPassword);
		superJson.put("request", json);
		return superJson;
	}
}
