package com.renterio.telnames.http.experimental.builder.content;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * <code>AvatarStoreContentBuilder</code> implementation of content builder to
 * build the store avatar requests.
 */
public class AvatarStoreContentBuilder implements RequestContentBuilder {

    /** The domain to store the content under */
    private final String mDomainName;

    private int mApiId = 0;

    /**
     * Creates an instance of AvatarStoreContentBuilder
     * 
     * @param aDomainName
     *            The domain to store the content under
     */
    public AvatarStoreContentBuilder(String aDomainName, int aApiId) {
        mDomainName = aDomainName;
        mApiId = aApiId;
    }

    @Override
    public HttpEntity getEntity() {

        // The body is assembled by hand rather than with JSONObject, so the fixed parts must keep
        // their quotes, commas and braces balanced to stay valid JSON.
        StringBuffer entityData = new StringBuffer();

        entityData.append("{" +
                           "\"request\":{" +
                             "\"domainName\":\"");

        entityData.append(mDomainName);
        entityData.append("\"," +
                           "\"apiId\":");

        // apiId is written as a bare JSON number, without quotes.
        entityData.append(String.valueOf(mApiId));
        entityData.append("," +
                         "\"serviceKeys\": [\"photo\"]," +
                         "\"value\": \"\"," +
                         "\"useUploadedImage\":true," +
                         "\"globalProfile\":true" +
                          "}" +
                      "}");

        HttpEntity entity = null;

        try {
            entity = new StringEntity(entityData.toString(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            // no op as handled below
        }

        // StringEntity throws only for an unsupported charset. In that case an empty
        // BasicHttpEntity is returned, so this method never returns null.
        if (entity == null) {
            entity = new BasicHttpEntity();
        }

        return entity;
    }
}
