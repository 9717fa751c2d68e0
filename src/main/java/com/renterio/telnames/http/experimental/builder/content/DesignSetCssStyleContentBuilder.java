package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DesignSetCssStyleContentBuilder implementation of request
 * content builder which builds the content to change the style of
 * the web page
 *  
 * 
 */
public class DesignSetCssStyleContentBuilder extends JsonRequestContentBuilder {
    /** domain inputed by the user */
    private final String mDomainName;
    /** style the web page is being updated to */
    private final String mCssTemplate;

    /**
     * Constructs a new <code>DesignSetCssStyleContentBuilder</code>
     * 
     * @param aDomainName user entered domain name
     * @param aCssTemplate style the web page is changed too
     */
    public DesignSetCssStyleContentBuilder(String aDomainName, String aCssTemplate) {
        mDomainName = aDomainName;
        mCssTemplate = aCssTemplate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject) throws JSONException {
        // Body shape: {"request":{"domainName":...,"cssStyle":...}}.
        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);
        // The template value goes under the key "cssStyle". The field name differs from the key.
        request.put("cssStyle", mCssTemplate);

        aJsonObject.put("request", request);
        
        return aJsonObject;

    }

}
