/*
 * Stand-in for Google Maps' BitmapDescriptor (library not served): the drawable resource of a
 * marker icon.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
