/*
 * Base for request bodies that serialize to JSON. getEntity creates an empty JSONObject and passes
 * it to the subclass's buildJson, which nests its fields under a "request" key. The result is
 * wrapped as a UTF-8 string entity. JSON, encoding and null-pointer failures are logged rather
 * than thrown, and the caller then gets an empty BasicHttpEntity, so building a body never throws.
 * buildIntegerArray and buildStringArray turn a subclass's array fields into JSON arrays, keeping
 * element order.
 */
package com.renterio.telnames.http.experimental.builder.content;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.utils.AppLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequestContentBuilder implements RequestContentBuilder {

	@Override
	public HttpEntity getEntity() {
		HttpEntity entity = null;
		try {
			JSONObject content = new JSONObject();
			content = buildJson(content);
			if (TelnamesApp.DEBUG_MODE) {
				if (content != null) {
					AppLog.i("Request: " + content.toString());
				}
			}
			// If buildJson returned null, toString here throws NullPointerException, which the
			// last catch turns into the empty fallback entity.
			entity = new StringEntity(content.toString(), "UTF-8");
		} catch (JSONException jSONException) {
			AppLog.exception(JsonRequestContentBuilder.class.getSimpleName(), jSONException, "Building Json failed");
		} catch (UnsupportedEncodingException unsupportedEEncodingException) {
			AppLog.exception(JsonRequestContentBuilder.class.getSimpleName(), unsupportedEEncodingException, "Unsupported encoding");
		} catch (NullPointerException nullPointerException) {
			AppLog.exception(JsonRequestContentBuilder.class.getSimpleName(), nullPointerException, "something went wrong - NullPointerException");
		}
		// fall back to an empty entity when building the JSON content failed
		if (entity == null) {
			entity = new BasicHttpEntity();
		}
		return entity;
	}

	protected abstract JSONObject buildJson(JSONObject superJson) throws JSONException;

	protected JSONArray buildIntegerArray(Integer ids[]) {
		JSONArray jsonArray = new JSONArray();
		for (Integer id : ids) {
			jsonArray.put(id);
		}
		return jsonArray;
	}

	protected JSONArray buildStringArray(String array[]) {
		JSONArray jsonArray = new JSONArray();
		for (String id : array) {
			jsonArray.put(id);
		}
		return jsonArray;
	}
}
