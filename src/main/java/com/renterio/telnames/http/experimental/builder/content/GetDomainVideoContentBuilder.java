package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetDomainVideoContentBuilder implementation of request
 * content builder which builds the request content to retrieve
 * a video item.
 * 
 * 
 */
public class GetDomainVideoContentBuilder extends JsonRequestContentBuilder {

    /** Domain name being used */
    private final String mDomainName;

    /**
     * Constructs a new <code>GetDomainVideoContentBuilder</code>
     * 
     * @param aDomainName
     *            user entered domain name
     */
    public GetDomainVideoContentBuilder(String aDomainName) {
        mDomainName = aDomainName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        // Body is {"request":{"domainName":...}}. A null domain name gives an empty "request"
        // object.
        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);

        aJsonObject.put("request", request);

        return aJsonObject;

    }

}
