package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DesignSetHeaderBackgroundImageContentBuilder implementation of <code>RequestContentBuilder</code>
 * which builds the content to set the background image of the header of the website with
 * the ability to link the background image to a new URL. No URL is supplied, so instead
 * a single space (" ") is inserted.
 * 
 * 
 */
public class DesignSetHeaderBackgroundImageContentBuilder extends JsonRequestContentBuilder {

    /** domain inputed by the user */
    private final String mDomainName;

    /** header background image used */
    private final String mHeaderBackgroundImage;

    /** URL of the image */
    private final String mHeaderBackgroundUrl;

    /**
     * Constructs a new <code>DesignSetHeaderBackgroundImageContentBuilder</code>
     * 
     * @param aDomainName user entered domain name
     * @param aHeaderBackgroundImage header background image used
     */
    public DesignSetHeaderBackgroundImageContentBuilder(String aDomainName, String aHeaderBackgroundImage) {

        // A single space, not an empty string, is always sent as the link url. No constructor
        // accepts a url.
        mHeaderBackgroundUrl = " ";
        mDomainName = aDomainName;
        mHeaderBackgroundImage = aHeaderBackgroundImage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);
        request.put("headerBackgroundImage", mHeaderBackgroundImage);
        // This key is therefore always present, with the value " ".
        request.put("headerBackgroundUrl", mHeaderBackgroundUrl);

        aJsonObject.put("request", request);
        
        return aJsonObject;
    }

}
