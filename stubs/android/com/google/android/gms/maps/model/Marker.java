/*
 * Stand-in for Google Maps' Marker (library not served): a marker on the map, with the position
 * and icon its MarkerOptions had when it was added.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mIcon = options.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
