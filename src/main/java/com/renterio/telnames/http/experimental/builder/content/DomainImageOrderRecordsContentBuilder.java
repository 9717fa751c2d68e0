package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>DomainImageOrderRecordsContentBuilder</code> implementation of http
 * content builder to build the data for setting the image order for 
 * websites.
 * <p>
 * This content builder will build the required data for resorting the order
 * images are displayed in for the mobile website.
 */
public class DomainImageOrderRecordsContentBuilder extends JsonRequestContentBuilder {

    /** Attribute for the domain name being edited */
    private final String mDomainName;

    /** List of api ids for the product image records */
    private final Integer[] mApiIds;

    /**
     * Creates an instance of DomainImageOrderRecordsContentBuilder
     * 
     * @param aDomainName
     *            The domain name being edited
     * @param aApiIds
     *            The api ids of the image records, in display order
     */
    public DomainImageOrderRecordsContentBuilder(String aDomainName,
                    Integer[] aApiIds) {
        super();
        mDomainName = aDomainName;
        // The array is kept by reference, not copied. Changes the caller makes before getEntity
        // appear in the request.
        mApiIds = aApiIds;
    }

    @Override
    protected JSONObject buildJson(JSONObject aJsonObject)
                    throws JSONException {

        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);
        // The order of mApiIds is the display order sent. The array goes to buildIntegerArray
        // exactly as stored.
        request.put("apiIds", buildIntegerArray(mApiIds));

        aJsonObject.put("request", request);

        return aJsonObject;
    }

}
