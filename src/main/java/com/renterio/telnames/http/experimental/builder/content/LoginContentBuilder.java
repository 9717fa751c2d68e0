/*
 * Builds the login body from the user name and password given at construction. Both are nested
 * unchanged as plain string fields under "request", as
 * {"request":{"userName":...,"password":...}}.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginContentBuilder extends JsonRequestContentBuilder {

	private String mUserName;
	private String mPassword;

	public LoginContentBuilder(String userName, String password) {
		mUserName = userName;
		mPassword = password;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userName", mUserName);
		json.put("password", mPassword);
		superJson.put("request", json);
		return superJson;
	}
}
