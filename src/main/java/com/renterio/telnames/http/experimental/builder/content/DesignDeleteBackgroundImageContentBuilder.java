package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DesignDeleteBackgroundImageContentBuilder implementation of
 * request content builder to build the content the deleting the desktop
 * background image
 *  
 * 
 */
public class DesignDeleteBackgroundImageContentBuilder extends JsonRequestContentBuilder {

    /** domain inputed by the user */
    private String mDomainName; 
    
    /**
     * Constructs a new DesignDeleteBackgroundImageContentBuilder
     * 
     * @param aDomainName Domain name which needs the background image deleted
     */
    public DesignDeleteBackgroundImageContentBuilder(String aDomainName) {
        mDomainName = aDomainName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        // Only the domain is sent. This is the same body as DesignGetPropertiesContentBuilder, so
        // nothing in the body tells the two requests apart.
        JSONObject request = new JSONObject();
        
        request.put("domainName", mDomainName);
        
        aJsonObject.put("request", request);
        
        return aJsonObject; 
    }
}
