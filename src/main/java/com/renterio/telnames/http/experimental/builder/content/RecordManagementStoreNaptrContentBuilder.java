/*
 * Builds the body that stores a NAPTR record for a domain. The domain name, apiId, value,
 * globalProfile flag and long label are plain fields, while groups and profiles are converted from
 * string arrays to JSON arrays. Profiles here are strings, whereas the enable/disable builder
 * sends them as integers. A null groups or profiles array does not drop the key; it makes
 * buildStringArray throw, ending in the empty fallback entity.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordManagementStoreNaptrContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;
	private int mApiId;
	private String mValue;
	private boolean mGlobalProfile;
	private String mLongLabel;
	private String mGroups[];
	private String mProfiles[];

	public RecordManagementStoreNaptrContentBuilder(String domainName, int apiId, String value, boolean globalProfile, String longLabel, String groups[], String profiles[]) {
		mDomainName = domainName;
		mApiId = apiId;
		mValue = value;
		mGlobalProfile = globalProfile;
		mLongLabel = longLabel;
		mGroups = groups;
		mProfiles = profiles;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		json.put("apiId", mApiId);
		json.put("value", mValue);
		json.put("globalProfile", mGlobalProfile);
		json.put("longLabel", mLongLabel);
		json.put("groups", buildStringArray(mGroups));
		json.put("profiles", buildStringArray(mProfiles));
		superJson.put("request", json);
		return superJson;
	}
}
