/*
 * Builds the body that enables or disables records per profile. It sends the domain name plus two
 * integer arrays, "profiles" and "apiIds", each copied element by element in order. The arrays are
 * not paired or compared here. If either is null, the base class sends an empty entity.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordManagementEnableDisableRecordContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;
	private Integer mProfiles[];
	private Integer mApiIds[];

	public RecordManagementEnableDisableRecordContentBuilder(String domainName, Integer profiles[], Integer apiIds[]) {
		mDomainName = domainName;
		mProfiles = profiles;
		mApiIds = apiIds;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		json.put("profiles", buildIntegerArray(mProfiles));
		json.put("apiIds", buildIntegerArray(mApiIds));
		superJson.put("request", json);
		return superJson;
	}
}
