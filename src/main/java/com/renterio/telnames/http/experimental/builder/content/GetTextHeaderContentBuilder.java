package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetTextHeaderContentBuilder implementation of request
 * content builder which builds the request content to retrieve
 * a header text.
 * 
 * 
 */
public class GetTextHeaderContentBuilder extends JsonRequestContentBuilder {

    /** domain inputted by the user */
    private String mDomainName;
    
    /** id of the profile */
    private int mProfileId;

    /**
     * Constructs a new <code>GetTextHeaderContentBuilder</code>
     * 
     * @param aDomainName user entered domain name
     * @param aProfileId int representing profile id
     */
    public GetTextHeaderContentBuilder(String aDomainName, int aProfileId) {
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
        // profileId is a primitive int, so it is always present, with 0 sent as 0.
        request.put("profileId", mProfileId);

        aJsonObject.put("request", request);

        return aJsonObject;
    }

}
