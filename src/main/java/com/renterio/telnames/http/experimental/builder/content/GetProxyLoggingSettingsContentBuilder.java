package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>GetProxyLoggingSettingsContentBuilder</code> implementation of http
 * content builder to build the data for getting the logging settings from an
 * editor proxy.
 * <p>
 * This implementation will build the required data for knowing the google
 * analytics id associated with the domain setting.
 */
public class GetProxyLoggingSettingsContentBuilder extends JsonRequestContentBuilder {

    
    /** The domain name entered by the user */
    private final String mDomainName;

    /**
     * Creates an instance of GetProxyLoggingSettingsContentBuilder
     * 
     * @param aDomainName
     *            The domain name to get the details for.
     */
    public GetProxyLoggingSettingsContentBuilder(String aDomainName) {
        super();
        mDomainName = aDomainName;
    }

    @Override
    protected JSONObject buildJson(JSONObject aJsonObject)
                    throws JSONException {

        // Same body as the change builder but without googleAnalyticsId: only domainName under
        // "request".
        JSONObject request = new JSONObject();;
        
        request.put("domainName", mDomainName);
        
        aJsonObject.put("request", request);
        
        return aJsonObject;
    }

}
