package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetDomainImageContentBuilder implementation of request
 * content builder which builds the request content to retrieve
 * the domain images
 *  
 * 
 */
public class GetDomainImageContentBuilder extends JsonRequestContentBuilder {

    
    /** domain inputed by the user */
    private final String mDomainName;
    /** profile id  of the users image*/
    private final int mProfileId;

    /**
     * Constructs a new <code>GetDomainImageContentBuilder</code>
     * 
     * @param aDomainName user entered domain name
     * @param aProfileId int representing profile id of users image
     */
    public GetDomainImageContentBuilder(String aDomainName, int aProfileId) {
        mDomainName = aDomainName;
        mProfileId = aProfileId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);
        // profileId is an int, so it is always sent. Zero is sent as 0, not left out.
        request.put("profileId", mProfileId);
        
        aJsonObject.put("request", request);
        
        return aJsonObject;

    }

}
