package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetDisplayStringContentBuilder provides the ability to create the content JSON object for a 
 * display string get request.
 * 
 * 
 */
public class GetDisplayStringContentBuilder extends JsonRequestContentBuilder {

    private String mDomainName;

    /**
     * Constructs a new display string content builder
     * 
     * @param aDomainName mobile website domain
     */
    public GetDisplayStringContentBuilder(String aDomainName) {
        mDomainName = aDomainName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        // Body is {"request":{"domainName":...}}. A null domain gives an empty "request", since
        // org.json put drops null values.
        JSONObject request = new JSONObject();
        request.put("domainName", mDomainName);
        aJsonObject.put("request", request);
        return aJsonObject;
    }

}
