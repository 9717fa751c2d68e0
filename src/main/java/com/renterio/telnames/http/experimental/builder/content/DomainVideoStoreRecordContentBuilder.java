package com.renterio.telnames.http.experimental.builder.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>DomainVideoStoreRecordContentBuilder</code> implementation of http
 * content builder to build the data for store video item.
 * <p>
 * This builder will build the data required for storing new video items for the
 * product or profile entered.
 */
public class DomainVideoStoreRecordContentBuilder extends JsonRequestContentBuilder {

    /** Domain name for the base of the service */
    private final String mDomainName;

    /** Api Id for the product being added */
    private final int mApiId;

    /** Url of the video address */
    private final String mVideoUrl;

    /** Provider of the video */
    private final String mProvider;

    /**
     * Creates an instance of DomainVideoStoreRecordContentBuilder
     * 
     * @param aDomainName
     *            The domain name of the product being altered
     * @param aApiId
     *            The api id of the product being edited
     * @param aVideoUrl
     *            The URL of the video
     * @param aProvider
     *            The provider of the video
     */
    public DomainVideoStoreRecordContentBuilder(String aDomainName,
                    int aApiId, String aVideoUrl, String aProvider) {
        super();
        mDomainName = aDomainName;
        mApiId = aApiId;
        mVideoUrl = aVideoUrl;
        mProvider = aProvider;
    }

    @Override
    protected JSONObject buildJson(JSONObject aJsonObject)
                    throws JSONException {

        // Body: {"request":{"domainName":...,"apiId":n,"videoUrl":...,"provider":...}}. apiId is a
        // JSON number, and org.json put leaves null strings out.
        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);
        request.put("apiId", mApiId);
        request.put("videoUrl", mVideoUrl);
        request.put("provider", mProvider);

        aJsonObject.put("request", request);

        return aJsonObject;
    }

}
