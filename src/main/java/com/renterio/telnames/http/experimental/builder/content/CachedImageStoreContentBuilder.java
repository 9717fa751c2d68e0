package com.renterio.telnames.http.experimental.builder.content;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * <code>CachedImageStoreContentBuilder</code> content builder to build the
 * image store image size data.
 */
public class CachedImageStoreContentBuilder implements RequestContentBuilder {

    /** Constant for the maximum image width */
    private static final int IMAGE_MAX_WIDTH = 250;

    /** Constant for the maximum image height */
    private static final int IMAGE_MAX_HEIGHT = 250;

    /** Constant for the maximum size */
    private static final int IMAGE_MAX_SIZE = 307200;

    /** The maxWidth of the avatar */
    private int mMaxWidth = IMAGE_MAX_WIDTH;

    /** The maxHeight of the avatar */
    private int mMaxHeight = IMAGE_MAX_HEIGHT;
    
    /** The maximum image size */
    private int mMaxSize = IMAGE_MAX_SIZE;

    /**
     * Creates an instance of CachedImageStoreContentBuilder with the default
     * maximum width, height and size.
     */
    public CachedImageStoreContentBuilder() {
        // Repeats the field defaults. With no arguments the limits are 250 x 250 pixels and 307200
        // bytes (300 x 1024).
        mMaxWidth = IMAGE_MAX_WIDTH;
        mMaxHeight = IMAGE_MAX_HEIGHT;
        mMaxSize = IMAGE_MAX_SIZE;
    }

    /**
     * Creates an instance of CachedImageStoreContentBuilder
     * 
     * @param aMaxWidth
     *            The maximum avatar width
     * @param aMaxHeight
     *            The maximum avatar height
     * @param aMaxSize 
     *            The maximum image size, (in bytes).
     */
    public CachedImageStoreContentBuilder(int aMaxWidth, int aMaxHeight,
                    int aMaxSize) {
        // Values are not checked, so zero or negative limits go into the request as given.
        mMaxWidth = aMaxWidth;
        mMaxHeight = aMaxHeight;
        mMaxSize = aMaxSize;
    }

    @Override
    public HttpEntity getEntity() {

        // Example with the defaults:
        // {"request":{"maxWidth":250,"maxHeight":250,"maxImageSize":307200}}.
        String jsonData = "{"
                        + "\"request\":{"
                        + "\"maxWidth\":"
                        + mMaxWidth
                        + ","
                        + "\"maxHeight\":"
                        + mMaxHeight
                        + ","
                        + "\"maxImageSize\":"
                        + mMaxSize
                        + "}"
                        + "}";

        HttpEntity entity = null;

        try {
            // No charset is passed, so the library default applies. The body holds only ASCII keys
            // and digits, which encode to the same bytes in either case.
            entity = new StringEntity(jsonData);

        } catch (UnsupportedEncodingException e) {
            // ignore exception, should not occur
        }

        // Falls back to an empty entity so getEntity never returns null.
        if (entity == null) {
            entity = new BasicHttpEntity();
        }

        return entity;
    }

}
