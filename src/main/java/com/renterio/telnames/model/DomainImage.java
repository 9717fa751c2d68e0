/*
 * Holds one image record, either a gallery picture or an advert, and moves it between screens as a
 * Parcelable. The no-argument constructor gives an empty, global gallery image with api id 0. The
 * full constructor sets every field, and afterwards only the image URL, caption and api id can
 * change. writeToParcel and the private Parcel constructor share one field order, and any new
 * field must follow it in both.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image record of the domain as DomainImageParser reads it. The display preference tells
 * gallery images from adverts (see DomainImagesHelper). An api id of 0 means a new image not yet
 * stored.
 */
public class DomainImage implements Parcelable {

    /** Display preference of an advert; DataStore.storeDomainAdvert stores adverts with it. */
    public static final int DOMAIN_IMAGE_DISPLAY_ADVERT = 1;
    /** Display preference of a gallery image, the store builder's default. */
    public static final int DOMAIN_IMAGE_DISPLAY_GALLERY = 2;

    private String mImageUrl = "";
    private String mLinkUrl = "";
    private String mCaption = "";
    private int mApiId = 0;
    /**
     * Any value other than DOMAIN_IMAGE_DISPLAY_ADVERT is treated as a gallery image by
     * DomainImagesHelper.
     */
    private int mDisplay = DOMAIN_IMAGE_DISPLAY_GALLERY;
    /**
     * A Parcel has no boolean write here, so the value is written as 1 or 0 and read back as true
     * for any non-zero value.
     */
    private boolean mGlobal = true;

    public DomainImage() {
    }

    /**
     * @param aLinkUrl the record's "uri", the page an advert links to
     */
    public DomainImage(String aImageUrl, String aLinkUrl, String aCaption, int aApiId, int aDisplay, boolean aGlobal) {
        mImageUrl = aImageUrl;
        mLinkUrl = aLinkUrl;
        mCaption = aCaption;
        mApiId = aApiId;
        // No check is made: any int is kept as the display preference.
        mDisplay = aDisplay;
        mGlobal = aGlobal;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private DomainImage(Parcel aIn) {
        mImageUrl = aIn.readString();
        mLinkUrl = aIn.readString();
        mCaption = aIn.readString();
        mApiId = aIn.readInt();
        mDisplay = aIn.readInt();
        mGlobal = aIn.readInt() != 0;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String aImageUrl) {
        mImageUrl = aImageUrl;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String aCaption) {
        mCaption = aCaption;
    }

    public int getApiId() {
        return mApiId;
    }

    public void setApiId(int aApiId) {
        mApiId = aApiId;
    }

    public int getDisplay() {
        return mDisplay;
    }

    @Override
    public int describeContents() {
        // 0, as no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aOut, int aFlags) {
        aOut.writeString(mImageUrl);
        aOut.writeString(mLinkUrl);
        aOut.writeString(mCaption);
        aOut.writeInt(mApiId);
        aOut.writeInt(mDisplay);
        aOut.writeInt(mGlobal ? 1 : 0);
    }

    public static final Creator<DomainImage> CREATOR = new Creator<DomainImage>() {
        @Override
        public DomainImage createFromParcel(Parcel aIn) {
            return new DomainImage(aIn);
        }

        @Override
        public DomainImage[] newArray(int size) {
            return new DomainImage[size];
        }
    };
}
