/*
 * Holds a postal address as an EnumMap from field to text, parcelled as a Bundle keyed by the
 * field constant names and rebuilt with Field.valueOf when read back. Readers build a
 * comma-separated geocoding query and test whether the three main fields are blank.
 */
package com.renterio.telnames.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.renterio.telnames.utils.CommonFunctions;

import java.util.EnumMap;
import java.util.Map;

public class BusinessAddress implements Parcelable {

    public static final Parcelable.Creator<BusinessAddress> CREATOR = new Parcelable.Creator<BusinessAddress>() {

        @Override
        public BusinessAddress createFromParcel(Parcel source) {
            return new BusinessAddress(source);
        }

        @Override
        public BusinessAddress[] newArray(int size) {
            return new BusinessAddress[size];
        }
    };

    public enum Field {
        TITLE, ADDRESS_1, ADDRESS_2, ADDRESS_3, TOWN, COUNTY, POST_CODE, COUNTRY
    }

    /**
     * Values stored here must be non-null, because writeToParcel calls toString on each one.
     */
    public Map<Field, String> values = new EnumMap<Field, String>(Field.class);

    public BusinessAddress() {
        //nothing to do
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {

        Bundle mapBundle = new Bundle();

        for (Map.Entry<Field, String> entry : values.entrySet()) {
            mapBundle.putString(entry.getKey().toString(), entry.getValue().toString());
        }
        outParcel.writeBundle(mapBundle);
    }

    private BusinessAddress(Parcel inParcel) {
        this();
        Bundle mapBundle = inParcel.readBundle();
        if (mapBundle != null) {
            for (String key : mapBundle.keySet()) {
                // A key that is not a Field constant name makes valueOf throw
                // IllegalArgumentException.
                values.put(Field.valueOf(key), mapBundle.getString(key));
            }
        }
    }

    public String geocodingSearchQuery() {
        final StringBuilder sb = new StringBuilder();
        // A missing field appends the text "null"; for example ADDRESS_1 "1 Main St", TOWN
        // "Springfield" and no COUNTRY give "1 Main St,Springfield,null".
        sb.append(values.get(Field.ADDRESS_1)).append(",");
        sb.append(values.get(Field.TOWN)).append(",");
        sb.append(values.get(Field.COUNTRY));

        return sb.toString();
    }

    public boolean isEmpty() {
        // Any of the three keys missing counts as empty; otherwise it is empty only when all three
        // are zero length, so ADDRESS_1 "x" with empty TOWN and COUNTRY is not empty.
        if (values.containsKey(Field.ADDRESS_1) && values.containsKey(Field.TOWN) && values.containsKey(Field.COUNTRY)) {

            return values.get(Field.ADDRESS_1).length() == 0 && values.get(Field.TOWN).length() == 0 && values.get(Field.COUNTRY).length() == 0;
        }
        return true;
    }

    @Override
    public String toString() {
        return CommonFunctions.valueMapToClassString("BusinessAddress", values);
    }

    public String getAddress_1() {
        return values.containsKey(Field.ADDRESS_1) ? values.get(Field.ADDRESS_1) : null;
    }

    public String getTown() {
        return values.containsKey(Field.TOWN) ? values.get(Field.TOWN) : null;
    }

    public String getCountry() {
        return values.containsKey(Field.COUNTRY) ? values.get(Field.COUNTRY) : null;
    }

    /**
     * Unlike the other getters, returns "" rather than null when the field is absent.
     */
    public String getTitle() {
        return values.containsKey(Field.TITLE) ? values.get(Field.TITLE) : "";
    }
}
