package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <code>DeleteTextHeaderContentBuilder</code> as the name suggests it constructs 
 * the HTTP content to be placed within a POST request to delete a text header.
 * </p>
 *
 */


public class DeleteTextHeaderContentBuilder extends JsonRequestContentBuilder {
    
    /** Domain Name */
    private final String mDomainName;
    
    /** Api Id */ 
    private final int mApiId;
    
    /**
     * Creates an instance of DeleteTextHeaderContentBuilder
     * 
     * @param aDomainName Domain name of the product
     * @param aApiId Api Id being used 
     */
    public DeleteTextHeaderContentBuilder (String aDomainName, int aApiId){
    // Both values are kept as given. A null domain name later leaves its key out, since org.json
    // put drops null values.
    mDomainName = aDomainName;
    mApiId = aApiId;
    
    }
    
    /**
     * @return JSON data to add to the HTTP request Entity needed to delete a text header 
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        //start the request Json object
        JSONObject request = new JSONObject();
        //set the domainname, apiID and then put the request into the object 
        request.put("domainName", mDomainName);
        // Same body shape as DeleteLocationContentBuilder: domainName and apiId under "request".
        request.put("apiId", mApiId);
        aJsonObject.put("request", request);
        return aJsonObject;
    }
}
