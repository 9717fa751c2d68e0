/*
 * Holds one saved location record (identifier, domain, coordinates as text and an address) and
 * moves it between Android components as a Parcelable. The coordinates stay strings until the
 * double accessors parse them.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationHistory implements Parcelable {

    private String mId;
    private String mDomain;
    private String mLatitude;
    private String mLongitude;
    private String mAddress;

    public LocationHistory(){}

    public String getId() {
        return mId;
    }

    public void setId(String aId) {
        mId = aId;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setDomain(String aDomain) {
        mDomain = aDomain;
    }

    public String getLatitude() { return mLatitude; }

    /**
     * Parses on each call, so "51.5" yields 51.5. A null value throws NullPointerException and
     * non-numeric text throws NumberFormatException, and the same holds for the longitude
     * accessor.
     */
    public double getLatitudeDouble() { return Double.parseDouble(mLatitude); }

    public void setLatitude(String aLatitude) { mLatitude = aLatitude; }

    public String getLongitude() { return mLongitude; }

    public double getLongitudeDouble() { return Double.parseDouble(mLongitude); }

    public void setLongitude(String aLongitude) { mLongitude = aLongitude; }

    public String getAddress() { return mAddress; }

    public void setAddress(String aAddress) { mAddress = aAddress; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order is address, domain, id, latitude, longitude. The private Parcel constructor
        // reads in exactly this order, so both must change together.
        out.writeString(getAddress());
        out.writeString(getDomain());
        out.writeString(getId());
        out.writeString(getLatitude());
        out.writeString(getLongitude());
    }

    private LocationHistory(Parcel in){
        setAddress(in.readString());
        setDomain(in.readString());
        setId(in.readString());
        setLatitude(in.readString());
        setLongitude(in.readString());
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling.
     */
    public static final Parcelable.Creator<LocationHistory> CREATOR = new Parcelable.Creator<LocationHistory>() {
        public LocationHistory createFromParcel(Parcel in) {
            return new LocationHistory(in);
        }

        public LocationHistory[] newArray(int size) {
            return new LocationHistory[size];
        }
    };
}
