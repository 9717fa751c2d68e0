/*
 * Pairs an Android Location with an integer id and moves the pair between components as a
 * Parcelable. writeToParcel nests the Location as a Parcelable and follows it with the id. CREATOR
 * hands the Parcel to the private constructor, which reads the two values back in that order.
 * toString reads the coordinates from the held Location.
 */
package com.renterio.telnames.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location together with the ID of the API that provided it.
 */
public class RenterioLocation implements Parcelable {
	
	public RenterioLocation() {
		// Gives the default instance a non-null Location with zero coordinates, so getLocation and
		// toString work before setLocation is called.
		mLocation = new Location("");
		mApiId = 0;
	}
	
	public RenterioLocation(Location aLocation, int aApiId) {
		mLocation = aLocation;
		mApiId = aApiId;
	}	
	
	// The Android location
	private Location mLocation;
	public void setLocation(Location aLocation) {
	    mLocation = aLocation;
	}
	public Location getLocation() {
		return mLocation;
	}

	// ID of the API that offered the location
	private int mApiId;
	public int getApiId () {
	    return mApiId;
	}
	public void setApiId (int aId) {
	    mApiId = aId;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aOut, int aFlags) {
        // The nested Location must come before the id, because the private Parcel constructor
        // reads it first.
        aOut.writeParcelable(mLocation, aFlags);
        aOut.writeInt(mApiId);
    }
    
    public static final Parcelable.Creator<RenterioLocation> CREATOR
            = new Parcelable.Creator<RenterioLocation>() {
        @Override
        public RenterioLocation createFromParcel(Parcel aIn) {
            return new RenterioLocation(aIn);
        }

        @Override
        public RenterioLocation[] newArray(int aSize) {
            return new RenterioLocation[aSize];
        }
    };
    
    private RenterioLocation(Parcel aIn) {
        // Location's class loader lets the framework rebuild the nested Parcelable of that type
        // before the trailing int is read.
        mLocation = (Location) aIn.readParcelable(Location.class.getClassLoader());
        mApiId = aIn.readInt();
    }
    
    @Override
    public String toString() {
        // Dereferences mLocation. A RenterioLocation built or set with a null Location throws here.
        StringBuilder sb = new StringBuilder();
        
        // With apiId 2, latitude 51.5 and longitude -0.1 the result is RenterioLocation:[apiId:'2'
        // latitude:'51.5' longitude:'-0.1'], where the last closing quote comes from the final
        // append.
        sb.append("RenterioLocation:[");
        sb.append("apiId:'").append(mApiId).append("' ");
        sb.append("latitude:'").append(mLocation.getLatitude()).append("' ");
        sb.append("longitude:'").append(mLocation.getLongitude());
        sb.append("']");
        
        return sb.toString();
    }
}
