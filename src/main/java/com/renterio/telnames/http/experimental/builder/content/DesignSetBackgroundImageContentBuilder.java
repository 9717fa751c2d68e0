package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DesignSetBackgroundImageContentBuilder implementation of request
 * content builder which builds the request content to set the background
 * image of the desktop website
 *  
 * 
 */
public class DesignSetBackgroundImageContentBuilder extends JsonRequestContentBuilder {
    /** domain inputed by the user */
    private final String mDomainName;
    /** background of the image */
    private final String mBackgroundImage;

    /**
     * Constructs a new <code>DesignSetBackgroundImageContentBuilder</code>
     * 
     * @param aDomainName user entered domain name
     * @param aBackgroundImage background image used
     */
    public DesignSetBackgroundImageContentBuilder(String aDomainName, String aBackgroundImage) {
        mDomainName = aDomainName;
        mBackgroundImage = aBackgroundImage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        // backgroundImage is sent exactly as given. A null image leaves the key out, because
        // org.json put removes the key for a null value.
        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);
        request.put("backgroundImage", mBackgroundImage);

        aJsonObject.put("request", request);
        
        return aJsonObject;

    }

}
