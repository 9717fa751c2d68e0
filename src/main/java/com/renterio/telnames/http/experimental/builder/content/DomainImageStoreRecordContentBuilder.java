package com.renterio.telnames.http.experimental.builder.content;

import com.renterio.telnames.model.DomainImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>DomainImageStoreRecordContentBuilder</code> implementation of http
 * content builder to build the data for storing an image record.
 * <p>
 * This record builds the data required for storing the product image entry in
 * the product image store.
 */
public class DomainImageStoreRecordContentBuilder extends JsonRequestContentBuilder {

    /** attribute for the domain name */
    private final String mDomainName;

    /** The api id of the api product item */
    private final int mApiId;

    /** the prefered display sizing for the image */
    private final int mDisplayPreference;

    /** The location of the file */
    private final String mImageUrl;

    /** The Link url to link for the site */
    private final String mLinkUrl;

    /** The caption for the image */
    private final String mImageCaption;

    /** The profile list of the domain store */
    private final Integer[] mProfiles;
    
    /** global profile application */
    private final boolean mGlobalProfile;

    /**
     * Creates an instance of DomainImageStoreRecordContentBuilder with a
     * display preference of 2 and a single space as link url.
     * 
     * @param aDomainName
     *            The domain name to link the the record to.
     * @param aApiId
     *            The Api Id to link the record with.
     * @param aImageUrl
     *            The URL of the image location.
     * @param aCaption
     *            The caption for the image
     */
    public DomainImageStoreRecordContentBuilder(String aDomainName, int aApiId, String aImageUrl,
                    String aCaption) {

        // Uses the defaults: display preference 2 and a link url of a single space.
        this(aDomainName, aApiId, DomainImage.DOMAIN_IMAGE_DISPLAY_GALLERY, aImageUrl, aCaption, " ");
    }

    /**
     * Creates an instance of DomainImageStoreRecordContentBuilder
     * 
     * @param aDomainName
     *            The domain name to link the record to
     * @param aApiId
     *            The Api Id to link the record with.
     * @param aDisplayPref
     *            The display preference for the image.
     * @param aImageUrl
     *            The URL of the image location
     * @param aCaption
     *            The caption for the image.
     * @param aLinkUrl
     *            The <code>Anchor</code> link url to apply to the image.
     */
    public DomainImageStoreRecordContentBuilder(String aDomainName, int aApiId, int aDisplayPref,
                    String aImageUrl, String aCaption, String aLinkUrl) {
        super();
        mDomainName = aDomainName;
        mApiId = aApiId;
        mDisplayPreference = aDisplayPref;
        mImageUrl = aImageUrl;
        mLinkUrl = aLinkUrl;
        mImageCaption = aCaption;
        // Profiles are always empty and globalProfile is always true. No constructor sets either,
        // so every request sends an empty profile array with globalProfile true.
        mProfiles = new Integer[] {};
        mGlobalProfile = true;
    }

    @Override
    protected JSONObject buildJson(JSONObject aJsonObject)
                    throws JSONException {

        // Example with the four-argument constructor: displayPreference 2, linkUrl " ", empty
        // profiles and globalProfile true, plus the given domain, apiId, imageUrl and caption.
        JSONObject request = new JSONObject();

        request.put("domainName", mDomainName);
        request.put("apiId", mApiId);
        request.put("displayPreference",
                        mDisplayPreference);
        request.put("imageUrl", mImageUrl);
        // linkUrl is sent even when it holds only the default single space.
        request.put("linkUrl", mLinkUrl);
        request.put("caption", mImageCaption);
        request.put("profiles",
                        buildIntegerArray(mProfiles));
        request.put("globalProfile", mGlobalProfile);

        aJsonObject.put("request", request);

        return aJsonObject;
    }

}
