/*
 * Holds one titled block of extra profile information with its server-side id, and is parcelable
 * for passing between components. The title "ft" acts as a marker for no title, and getTitleToView
 * hides it from display.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoreInformation implements Parcelable {

    private int mApiId;
    private String mInformation;
    private String mTitle;

    /**
     * New instances start with id 0, empty information and the "ft" title.
     */
    public MoreInformation(){
        setApiId(0);
        setInformation("");
        setTitle("ft");
    }

    /**
     * Calls the default constructor first, then overwrites every field in the same int, string,
     * string order that writeToParcel uses.
     */
    public MoreInformation(Parcel inParcel){
        this();
        setApiId(inParcel.readInt());
        setInformation(inParcel.readString());
        setTitle(inParcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeInt(getApiId());
        outParcel.writeString(getInformation());
        outParcel.writeString(getTitle());
    }

    @Override
    public String toString(){
        return MoreInformation.class.getSimpleName() + ": " + getTitle();
    }

    public void setTitle(String aTitle){
        mTitle = aTitle;
    }

    /**
     * A null title comes back as null, and "ft" in any case, such as "FT", becomes the empty
     * string. Any other title is returned as stored.
     */
    public String getTitleToView(){
        if(mTitle == null)
            return mTitle;
        else if(mTitle.equalsIgnoreCase("ft"))
            return "";
        return mTitle;
    }

    public String getTitle(){
        return mTitle;
    }

    public void setInformation(String aInformation){
        mInformation = aInformation;
    }

    public String getInformation(){
        return mInformation;
    }

    public void setApiId(int aApiId){
        mApiId = aApiId;
    }

    public int getApiId(){
        return mApiId;
    }

    public static final Parcelable.Creator<MoreInformation> CREATOR = new Parcelable.Creator<MoreInformation>() {
        public MoreInformation createFromParcel(Parcel in) {
            return new MoreInformation(in);
        }

        public MoreInformation[] newArray(int size) {
            return new MoreInformation[size];
        }
    };

}
