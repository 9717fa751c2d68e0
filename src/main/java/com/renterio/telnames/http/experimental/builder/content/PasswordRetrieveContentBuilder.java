/*
 * Builds the body that asks for a password to be retrieved by email, {"request":{"email":...}}.
 * The address is fixed at construction and sent unchanged.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRetrieveContentBuilder extends JsonRequestContentBuilder {

	private final String mEmail;

	public PasswordRetrieveContentBuilder(String email) {
		mEmail = email;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("email", mEmail);
		superJson.put("request", json);
		return superJson;
	}
}
