/*
 * Carries a profile's text header and server id between screens as a Parcelable. A change to
 * writeToParcel must be mirrored in the Parcel constructor, or unparcelled objects get shifted
 * values. CREATOR is the entry point Android uses to rebuild instances.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The description (text header) of the current profile and the api id of its server record. An
 * api id above 0 means the record exists on the server. The text is written with setDescription
 * and read with getDiscription.
 */
public class DomainDescription implements Parcelable {

    /**
     * Starts empty and 0, the state of a description not yet on the server.
     */
    private String mDescription = "";
    private int mApiId = 0;

    public DomainDescription() {
    }

    public DomainDescription(String aDescription, int aApiId) {
        mDescription = aDescription;
        mApiId = aApiId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: text, then api id.
     */
    private DomainDescription(Parcel aIn) {
        mDescription = aIn.readString();
        mApiId = aIn.readInt();
    }

    public String getDiscription() {
        return mDescription;
    }

    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }

    public int getApiId() {
        return mApiId;
    }

    public void setApiId(int aApiId) {
        mApiId = aApiId;
    }

    @Override
    public int describeContents() {
        // 0, as no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aOut, int aFlags) {
        aOut.writeString(mDescription);
        aOut.writeInt(mApiId);
    }

    public static final Creator<DomainDescription> CREATOR = new Creator<DomainDescription>() {
        @Override
        public DomainDescription createFromParcel(Parcel aIn) {
            return new DomainDescription(aIn);
        }

        @Override
        public DomainDescription[] newArray(int size) {
            return new DomainDescription[size];
        }
    };
}
