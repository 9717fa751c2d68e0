/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (library not served): makes marker icons from
 * drawable resources. It needs no initialisation.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
