/*
 * Holds business profile texts in an EnumMap keyed by KeywordField and parcels them as a Bundle
 * keyed by each field's toString, rebuilt with KeywordField.valueOf when read back.
 */
package com.renterio.telnames.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.renterio.telnames.utils.CommonFunctions;

import java.util.EnumMap;
import java.util.Map;

public class BusinessProfile implements Parcelable {

    public static final Parcelable.Creator<BusinessProfile> CREATOR = new Creator<BusinessProfile>() {

        @Override
        public BusinessProfile[] newArray(int size) {
            return new BusinessProfile[size];
        }

        @Override
        public BusinessProfile createFromParcel(Parcel source) {
            return new BusinessProfile(source);
        }
    };

    /**
     * Values must be non-null, since writeToParcel calls toString on each one.
     */
    public Map<KeywordField, String> values = new EnumMap<KeywordField, String>(KeywordField.class);

    public BusinessProfile() {
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {

        Bundle mapBundle = new Bundle();
        for (Map.Entry<KeywordField, String> entry : values.entrySet()) {
            mapBundle.putString(entry.getKey().toString(), entry.getValue().toString());
        }
        outParcel.writeBundle(mapBundle);
    }

    private BusinessProfile(Parcel inParcel) {
        this();
        Bundle mapBundle = inParcel.readBundle();
        if (mapBundle != null) {
            for (String key : mapBundle.keySet()) {
                // Reading back relies on KeywordField.toString giving the constant name; any other
                // key makes valueOf throw IllegalArgumentException.
                values.put(KeywordField.valueOf(key), mapBundle.getString(key));
            }
        }
    }

    @Override
    public String toString() {
        return CommonFunctions.valueMapToClassString("BusinessProfile", values);
    }
}
