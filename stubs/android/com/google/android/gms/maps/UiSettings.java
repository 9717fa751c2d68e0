/*
 * Stand-in for Google Maps' UiSettings (library not served): the stand-in map draws no controls, so
 * these settings change nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
