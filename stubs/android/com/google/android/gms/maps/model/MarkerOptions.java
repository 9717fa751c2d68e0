/*
 * Stand-in for Google Maps' MarkerOptions (library not served): the position, title and icon of a
 * marker to add; GoogleMap.addMarker copies them, so one instance can be reused.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng mPosition;
    String mTitle;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
