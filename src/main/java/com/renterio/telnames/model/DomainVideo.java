/*
 * Holds one video record and carries it between Android components as a Parcelable: writeToParcel
 * flattens the five fields in a fixed order, CREATOR rebuilds them through the private Parcel
 * constructor in that same order, and the public constructor turns the server's provider name into
 * a VideoProvider.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renterio.telnames.model.DomainVideoRecordProvider.VideoProvider;

/**
 * The domain's video record as DomainVideoParser reads it. The provider is never null: a new
 * video starts as UNKNOWN and an unknown provider name maps to UNKNOWN. An api id of 0 means a
 * new video not yet stored.
 */
public class DomainVideo implements Parcelable {

    /**
     * These defaults are what the empty constructor leaves, so a new video has an empty URL and an
     * empty value and is global.
     */
    private String mVideoUrl = "";
    private VideoProvider mVideoProvider = VideoProvider.UNKNOWN;
    private boolean mGlobal = true;
    private String mValue = "";
    private int mApiId = 0;

    public DomainVideo() {
    }

    /**
     * @param aProvider the provider name as the server sends it, e.g. "youtube"
     */
    public DomainVideo(String aVideoUrl, String aProvider, boolean aGlobal, String aValue, int aApiId) {
        mVideoUrl = aVideoUrl;
        mVideoProvider = DomainVideoRecordProvider.detectProvider(aProvider);
        mGlobal = aGlobal;
        mValue = aValue;
        mApiId = aApiId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private DomainVideo(Parcel aIn) {
        mVideoUrl = aIn.readString();
        // valueOf throws IllegalArgumentException for a name that is not a VideoProvider constant;
        // the name that writeToParcel writes always is one.
        mVideoProvider = VideoProvider.valueOf(aIn.readString());
        mGlobal = aIn.readInt() != 0;
        mValue = aIn.readString();
        mApiId = aIn.readInt();
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String aVideoUrl) {
        mVideoUrl = aVideoUrl;
    }

    public VideoProvider getVideoProvider() {
        return mVideoProvider;
    }

    public void setVideoProvider(VideoProvider aVideoProvider) {
        mVideoProvider = aVideoProvider;
    }

    public int getApiId() {
        return mApiId;
    }

    public void setApiId(int aApiId) {
        mApiId = aApiId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aOut, int aFlags) {
        aOut.writeString(mVideoUrl);
        aOut.writeString(mVideoProvider.name());
        // The flag goes across as 1 or 0 and is read back as true for any non-zero int.
        aOut.writeInt(mGlobal ? 1 : 0);
        aOut.writeString(mValue);
        aOut.writeInt(mApiId);
    }

    public static final Creator<DomainVideo> CREATOR = new Creator<DomainVideo>() {
        @Override
        public DomainVideo createFromParcel(Parcel aIn) {
            return new DomainVideo(aIn);
        }

        @Override
        public DomainVideo[] newArray(int size) {
            return new DomainVideo[size];
        }
    };
}
