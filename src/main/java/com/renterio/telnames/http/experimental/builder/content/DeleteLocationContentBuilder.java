package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>DeleteLocationContentBuilder</code> implementation of http content
 * builder to build the data for deleting location items from the editor.
 */
public class DeleteLocationContentBuilder extends JsonRequestContentBuilder {

    /** The domain name being edited */
    private String mDomainName;

    /** The product api id */
    private int mApiId;

    /**
     * Creates an instance of DeleteLocationContentBuilder
     * 
     * @param aDomainName
     *            The domain name being edited
     * @param aApiId
     *            The api id of the product
     */
    public DeleteLocationContentBuilder(String aDomainName, int aApiId) {
        mDomainName = aDomainName;
        mApiId = aApiId;
    }

    /**
     * Body shape: {"request":{"domainName":...,"apiId":n}}, with apiId as a plain JSON number.
     */
    @Override
    protected JSONObject buildJson(JSONObject aJsonObject)
                    throws JSONException {

        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);

        request.put("apiId", mApiId);

        // Any "request" key already in the passed object is replaced.
        aJsonObject.put("request", request);

        return aJsonObject;
    }
}
