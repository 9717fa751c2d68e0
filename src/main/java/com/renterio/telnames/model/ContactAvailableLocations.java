/*
 * Holds one shared, lazily filled table of location names and display values;
 * ContactLocation.setName fills it through populateLocations, then matches a name
 * case-insensitively to get its display value.
 */
package com.renterio.telnames.model;

import java.util.ArrayList;

public class ContactAvailableLocations {
	public static ArrayList<ContactLocation> mArrayAvailableLocations = new ArrayList<ContactLocation>();

	public static void populateLocations(){
		if (mArrayAvailableLocations == null){
			mArrayAvailableLocations = new ArrayList<ContactLocation>();
		}
		
		// Filling only an empty list lets callers run this repeatedly without adding duplicate
		// entries.
		if (mArrayAvailableLocations.size() == 0){
			mArrayAvailableLocations.add(new ContactLocation("", "None"));
			mArrayAvailableLocations.add(new ContactLocation("x-home", "Home"));
			mArrayAvailableLocations.add(new ContactLocation("x-work", "Work"));
			mArrayAvailableLocations.add(new ContactLocation("x-mobile", "Mobile"));
			mArrayAvailableLocations.add(new ContactLocation("x-main", "Main Contact"));
			mArrayAvailableLocations.add(new ContactLocation("x-transit", "In Transit"));
			mArrayAvailableLocations.add(new ContactLocation("x-prs", "Premium Rate"));
		}
	}
}
