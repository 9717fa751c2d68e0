package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactLocation implements Parcelable {

	private String mName = "";
	private String mValue = "";

	/**
	 * Constructor
	 * 
	 * @param aName
	 * @param aValue
	 */
	public ContactLocation(String aName, String aValue) {
		// Values are stored as given, including null, with no lookup in the available locations.
		this.mName = aName;
		this.mValue = aValue;
	}

	/**
	 * Constructor
	 */
	public ContactLocation() {
		this.mName = "";
		this.mValue = "";
	}
	
	/**
	 * Constructor to be used by the CREATOR
	 * 
	 * @param aIn
	 */
	private ContactLocation(Parcel aIn) {
		mName = aIn.readString();
		mValue = aIn.readString();
	}

	/**
	 * Getter name
	 * 
	 * @return
	 */
	public String getName() {
		return this.mName;
	}

	/**
	 * Setter
	 * 
	 * @param aName
	 * @param aValue
	 */
	public void setNameValue(String aName, String aValue) {
		this.mName = aName;
		this.mValue = aValue;
	}

	/**
	 * Getter value
	 * 
	 * @return
	 */
	public String getValue() {
		return this.mValue;
	}

	/**
	 * Sets the name and looks up the matching display value
	 * among the available locations.
	 * 
	 * @param aName
	 */
	public void setName(String aName) {
		// Makes sure the lookup table is filled before it is searched.
		ContactAvailableLocations.populateLocations();
		this.mName = aName;

		if (this.mName != null) {
			// The match is case-insensitive and the first one wins. "X-HOME" gives "Home" and ""
			// gives "None"; an unknown name leaves the value empty.
			this.mValue = "";
			for (int i = 0; i < ContactAvailableLocations.mArrayAvailableLocations
					.size(); ++i) {
				if (ContactAvailableLocations.mArrayAvailableLocations.get(i) != null
						&& ContactAvailableLocations.mArrayAvailableLocations
								.get(i).getName().equalsIgnoreCase(mName)) {
					this.mValue = ContactAvailableLocations.mArrayAvailableLocations
							.get(i).getValue();
					break;
				}
			}

		} else {
			// A null name resets both fields to empty strings, not to the "None" entry.
			this.mName = "";
			this.mValue = "";
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor: name, then value.
		dest.writeString(mName);
		dest.writeString(mValue);
	}

	/**
	 * Used to re-create the object
	 */
	public static final Parcelable.Creator<ContactLocation> CREATOR = new Parcelable.Creator<ContactLocation>() {

		public ContactLocation createFromParcel(Parcel in) {
			return new ContactLocation(in);
		}

		public ContactLocation[] newArray(int size) {
			return new ContactLocation[size];
		}
	};


}
