package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetVideoContentBuilder implementation of request
 * content builder which builds the request content to retrieve
 * a video item.
 * 
 * 
 */
public class GetVideoContentBuilder extends JsonRequestContentBuilder {

    /** Domain name being used */
    private String mDomainName;
    
    /**
     * Constructs a new <code>GetVideoContentBuilder</code>
     * 
     * @param aDomainName user entered domain name
     */
    public GetVideoContentBuilder(String aDomainName) {
        mDomainName = aDomainName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        JSONObject request = new JSONObject();
        // Body is {"request":{"domainName":...}}, the same shape as GetDomainVideoContentBuilder.
        request.put("domainName", mDomainName);
        aJsonObject.put("request", request);
        return aJsonObject;
    }

}
