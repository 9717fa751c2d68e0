package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>ChangeProxyLoggingSettingsContentBuilder</code> implementation of http
 * content builder to build the data for changing all the logging settings for
 * the editor proxy.
 * <p>
 * This data builder builds the data for changing the google analytics id
 * connected to the domain the change editor logging settings API.
 */
public class ChangeProxyLoggingSettingsContentBuilder extends JsonRequestContentBuilder {

    /** Attribute for the domain name */
    private final String mDomainName;

    /** Attribute for the new google analytics ID */
    private final String mGoogleAnalyticsId;

    /**
     * Creates an instance of ChangeProxyLoggingSettingsContentBuilder
     * 
     * @param aDomainName
     *            The domain name
     * @param aGoogleAnalyticsId
     *            The new google analytics id to store in the domain editor.
     */
    public ChangeProxyLoggingSettingsContentBuilder(String aDomainName,
                    String aGoogleAnalyticsId) {
        super();
        mDomainName = aDomainName;
        mGoogleAnalyticsId = aGoogleAnalyticsId;
    }

    /**
     * Puts domainName and googleAnalyticsId into a "request" object, adds it to the object passed
     * in and returns that same object.
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject)
                    throws JSONException {

        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);
        // A null id leaves the key out, because org.json put removes the key for a null value.
        request.put("googleAnalyticsId",
                        mGoogleAnalyticsId);

        aJsonObject.put("request", request);

        return aJsonObject;

    }

}
