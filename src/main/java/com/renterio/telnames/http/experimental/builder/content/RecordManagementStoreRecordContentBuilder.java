/*
 * Builds the body that stores a general record for a domain. Scalar fields are written directly,
 * while service keys, groups, profiles and locations are converted from string arrays to JSON
 * arrays in order. If any of those four arrays is null, buildStringArray throws
 * NullPointerException and the base class sends an empty entity. An empty list must therefore be
 * passed as a zero-length array, which yields [].
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordManagementStoreRecordContentBuilder extends JsonRequestContentBuilder {

	private String mDomainName;
	private int mApiId;
	private String mValue;
	private String mLabel;
	private String mLongLabel;
	private String mCategory;
	private String mSubCategory;
	private boolean mGlobalProfile;
	private String mServiceKeys[];
	private String mGroups[];
	private String mProfiles[];
	private String mLocations[];

	public RecordManagementStoreRecordContentBuilder(String domainName, int apiId, String value, String label, String longLabel, String category, 
			String subCategory, boolean globalProfile, String serviceKeys[], String groups[], String profiles[], String locations[]) {
		mDomainName = domainName;
		mApiId = apiId;
		mValue = value;
		mLabel = label;
		mLongLabel = longLabel;
		mCategory = category;
		mSubCategory = subCategory;
		mGlobalProfile = globalProfile;
		mServiceKeys = serviceKeys;
		mGroups = groups;
		mProfiles = profiles;
		mLocations = locations;
	}

	@Override
	protected JSONObject buildJson(JSONObject superJson) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("domainName", mDomainName);
		json.put("apiId", mApiId);
		json.put("value", mValue);
		// The label key is written as an explicit JSON null, so the output always contains
		// "label":null.
		json.put("label", JSONObject.NULL);
		json.put("longLabel", mLongLabel);
		json.put("category", mCategory);
		json.put("subCategory", mSubCategory);
		json.put("globalProfile", mGlobalProfile);
		json.put("serviceKeys", buildStringArray(mServiceKeys));
		json.put("groups", buildStringArray(mGroups));
		json.put("profiles", buildStringArray(mProfiles));
		json.put("locations", buildStringArray(mLocations));
		superJson.put("request", json);
		return superJson;
	}
}
