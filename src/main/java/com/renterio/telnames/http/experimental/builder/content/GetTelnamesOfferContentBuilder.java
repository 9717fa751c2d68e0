package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetTelnamesOfferContentBuilder implementation of request
 * content builder which builds the request content for a
 * Telnames offer get request.
 *
 */
public class GetTelnamesOfferContentBuilder extends JsonRequestContentBuilder {

    /** Domain name of the product */
    private final String mDomainName;
    
    /**
     * Constructs a new <code>GetTelnamesOfferContentBuilder</code>
     * 
     * @param aDomainName
     *            user entered domain name
     */
    public GetTelnamesOfferContentBuilder(String aDomainName) {
        mDomainName = aDomainName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        JSONObject request = new JSONObject();
        // Body is {"request":{"domainName":...}}. A null domain name leaves the key out, since
        // org.json put drops null values.
        request.put("domainName", mDomainName);
        aJsonObject.put("request", request);
        return aJsonObject;
    }
}
