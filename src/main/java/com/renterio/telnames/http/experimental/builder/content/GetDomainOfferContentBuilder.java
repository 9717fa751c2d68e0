package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetDomainOfferContentBuilder provides the ability to create the content JSON object for a domain
 * get offer request.
 * 
 * 
 */
public class GetDomainOfferContentBuilder extends JsonRequestContentBuilder {

    private String mDomainName;

    /**
     * Constructs a new domain offer request builder
     * 
     * @param aDomainName mobile website domain
     */
    public GetDomainOfferContentBuilder(String aDomainName) {
        mDomainName = aDomainName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        // Only the domain is sent, as {"request":{"domainName":...}}. A null domain leaves
        // "request" empty.
        JSONObject request = new JSONObject();
        request.put("domainName", mDomainName);
        aJsonObject.put("request", request);
        return aJsonObject;
    }
}
