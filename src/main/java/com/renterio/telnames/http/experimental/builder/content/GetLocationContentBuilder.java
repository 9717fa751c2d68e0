package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetLocationContentBuilder implementation of request content
 * builder which builds the content for a location get
 * request.
 * 
 *  
 * 
 */
public class GetLocationContentBuilder extends JsonRequestContentBuilder {
    
    private String mDomainName;

    /**
     * @param aDomainName to query
     */
    public GetLocationContentBuilder(String aDomainName) {
        mDomainName = aDomainName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        // Only the domain is queried. A null domain leaves "request" empty, because org.json put
        // drops null values.
        JSONObject request = new JSONObject();
        request.put("domainName", mDomainName);
        aJsonObject.put("request", request);
        return aJsonObject;
    }
}
