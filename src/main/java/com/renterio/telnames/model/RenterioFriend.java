/*
 * Holds one friend's domain name, display name and integer id, and lets Android pass it between
 * components through a Parcel. writeToParcel writes the three fields, and the Parcel constructor
 * reads them back in the same order. CREATOR is the entry point the framework uses to rebuild
 * instances and arrays.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RenterioFriend implements Parcelable {
    
    public RenterioFriend() {
        mDomainName = "";
        mName = "";
        mId = 0;
    }

    /**
     * Reads two strings and then an int, the exact order writeToParcel writes them. Changing
     * either side alone would mix up the domain and the name, or misread the id.
     */
    public RenterioFriend(Parcel aIn) {
        mDomainName = aIn.readString();
        mName = aIn.readString();
        mId = aIn.readInt();
    }

    private String mDomainName = "";
    public String getDomain() {
        return mDomainName;
    }
    public void setDomain(String aDomain) {
        mDomainName = aDomain;
    }
    
    private String mName = "";
    public String getName() {
        return mName;
    }
    public void setName(String aName) {
        mName = aName;
    }
    
    private int mId = 0;
    public int getId() {
        return mId;
    }
    public void setId(int aId) {
        mId = aId;
    }    
    
    @Override
    public int describeContents() {
        // Zero reports that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aOut, int aFlags) {
        aOut.writeString(mDomainName);
        aOut.writeString(mName);
        aOut.writeInt(mId);
    }
    
    /**
     * Android finds this by its required name, a public static field named CREATOR, when it
     * unparcels a RenterioFriend.
     */
    public static final Parcelable.Creator<RenterioFriend> CREATOR
            = new Parcelable.Creator<RenterioFriend>() {
        @Override
        public RenterioFriend createFromParcel(Parcel aIn) {
            return new RenterioFriend(aIn);
        }

        @Override
        public RenterioFriend[] newArray(int aSize) {
            return new RenterioFriend[aSize];
        }
    };
}
