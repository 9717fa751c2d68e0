package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetTelnamesPaymentsContentBuilder provides the ability to create the 
 * content JSON object for a telnames payments get request.
 * 
 */
public class GetTelnamesPaymentsContentBuilder extends JsonRequestContentBuilder {

    private String mDomainName;

    /**
     * Constructs a new telnames payments content builder
     * 
     * @param aDomainName mobile website domain
     */
    public GetTelnamesPaymentsContentBuilder(String aDomainName) {
        mDomainName = aDomainName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        JSONObject request = new JSONObject();
        // Only the domain is sent. A null domain gives an empty "request" object.
        request.put("domainName", mDomainName);
        aJsonObject.put("request", request);
        return aJsonObject;
    }

}
