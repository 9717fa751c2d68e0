package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DesignGetPropertiesContentBuilder implementation of content
 * builder used to create the request content to retrieve the properties of
 * a domain 
 *  
 * 
 */
public class DesignGetPropertiesContentBuilder extends JsonRequestContentBuilder {

    /** Domain name used to get the properties */
    private String mDomainName;
    
    /** 
     * Constructs a new DesignGetPropertiesContentBuilder
     * 
     * @param aDomainName Domain name which needs the properties retrieved
     */
    public DesignGetPropertiesContentBuilder(String aDomainName) {
        mDomainName = aDomainName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        // Body is {"request":{"domainName":...}}. A null domain leaves "request" as an empty
        // object, since org.json put drops null values.
        JSONObject request = new JSONObject();
        
        request.put("domainName", mDomainName);
        
        aJsonObject.put("request", request);
        
        return aJsonObject; 
    }
}
