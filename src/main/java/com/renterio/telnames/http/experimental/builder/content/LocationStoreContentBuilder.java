/*
 * Builds the body that stores a location for a domain record, with the domain name, apiId,
 * latitude and longitude under "request". org.json rejects non-finite doubles. A NaN or infinite
 * coordinate therefore throws JSONException in buildJson, and the base class falls back to an
 * empty entity.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationStoreContentBuilder extends JsonRequestContentBuilder {
	
	private String mDomainName;
	private int mApiId;
	private double mLatitude;
	private double mLongitude;

	public LocationStoreContentBuilder(String domainName, int apiId, double latitude, double longitude) {
		mDomainName = domainName;
		mApiId = apiId;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		json.put("apiId", mApiId);
		json.put("latitude", mLatitude);
		json.put("longitude", mLongitude);
		superJson.put("request", json);
		return superJson;
	}
}
