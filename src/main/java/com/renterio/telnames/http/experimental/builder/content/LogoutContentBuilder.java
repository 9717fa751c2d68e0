/*
 * Builds the logout body, which has no constructor and no fields. The result is always
 * {"request":{}}.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutContentBuilder extends JsonRequestContentBuilder {

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		superJson.put("request", json);
		return superJson;
	}
}
