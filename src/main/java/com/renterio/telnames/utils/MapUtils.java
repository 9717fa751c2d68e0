/*
 * Converts coordinates between decimal degrees and integer microdegrees, formats an Address into
 * one display line, and turns free text into a LocationHistory for the current domain.
 * searchForQuery calls the platform Geocoder synchronously and shows an error dialog when nothing
 * is found. It returns null in that case and also on an IOException, so callers must check the
 * result.
 */
package com.renterio.telnames.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.model.LocationHistory;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.cyvafen.tel.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapUtils {

    // All the values in the google maps API are represented in degrees *
    // 1000000
    private static final double GMAPS_MICRODEGREE_MULTIPLIER = 1E6;

    public static int toMapsCoord(double coord) {
        // The cast truncates toward zero, e.g. 51.5074 gives 51507400 and -0.1278 gives -127800.
        return (int) (coord * GMAPS_MICRODEGREE_MULTIPLIER);
    }

    public static double toGeoCoord(int coord) {
        // Inverse of toMapsCoord: 51507400 becomes 51.5074.
        return coord / GMAPS_MICRODEGREE_MULTIPLIER;
    }

    /**
     * Joins the parts with ", ", for example lines "10 Main St" and "Springfield" with country
     * "Utopia" and postal code "12345" give "10 Main St, Springfield, Utopia, 12345".
     */
    public static String buildAddress(Address aAddress) {
        StringBuffer address = new StringBuffer();
        if (!TextUtils.isEmpty(aAddress.getAddressLine(0))) {
            address.append(aAddress.getAddressLine(0));
        }
        if (!TextUtils.isEmpty(aAddress.getAddressLine(1))) {
            address.append((address.length() > 0) ? ", " : "");
            address.append(aAddress.getAddressLine(1));
        }
        // Thoroughfare and feature name are fallbacks, used only while both address lines were
        // empty.
        if (!TextUtils.isEmpty(aAddress.getThoroughfare()) && (address.length() == 0)) {
            address.append(aAddress.getThoroughfare());
        }
        if (!TextUtils.isEmpty(aAddress.getFeatureName()) && (address.length() == 0)) {
            address.append((address.length() > 0) ? ", " : "");
            address.append(aAddress.getFeatureName());
        }
        if (!TextUtils.isEmpty(aAddress.getCountryName())) {
            address.append((address.length() > 0) ? ", " : "");
            address.append(aAddress.getCountryName());
        }
        if (!TextUtils.isEmpty(aAddress.getPostalCode())) {
            address.append((address.length() > 0) ? ", " : "");
            address.append(aAddress.getPostalCode());
        }
        // Returns an empty string when every part is empty.
        return address.toString();
    }

    public static LocationHistory searchForQuery(Context cntx, String aRequest) {
        Geocoder geoCoder = new Geocoder(cntx, Locale.getDefault());
        AppLog.d("geocoder search request:" + aRequest);
        LocationHistory result = new LocationHistory();
        try {
			// Asks for up to five matches, but only the first one is used.
			List<Address> addresses = geoCoder.getFromLocationName(aRequest, 5);
            AppLog.d("geocoder found " + addresses.size() + " results");
            if (addresses.size() > 0) {
                result = new LocationHistory();
                // The stored address is the user's search text, not the geocoded address line.
                result.setAddress(aRequest);
                result.setLatitude("" + addresses.get(0).getLatitude());
                result.setLongitude("" + addresses.get(0).getLongitude());
                result.setDomain(TelnamesApp.getCurrentDomain());
			} else {
                ErrorDialog.build(cntx, R.string.error_geocoder_address_not_found).show();
                result = null;
            }
		} catch (IOException e) {
            AppLog.d("geocoder died");
            result = null;
		}

        return result;
    }

}
