/*
 * Stand-in for Google Maps' MapsInitializer (library not served): the stand-in maps need no
 * initialisation, so this does nothing and cannot fail.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
