/*
 * Groups a profile's editable parts (title, description, photo, business address and profile,
 * current location) with one boolean flag per part, all false at first. Every part except the
 * photo starts as a non-null empty object.
 */
package com.renterio.telnames.model;

import android.graphics.Bitmap;

public class Profile {

    public String title = "";
    public DomainDescription description = new DomainDescription();
    public Bitmap photo;
    public BusinessAddress businessAddress = new BusinessAddress();
    public BusinessProfile businessProfile = new BusinessProfile();
    public RenterioLocation currentLocation = new RenterioLocation();

    public boolean updateTitle = false;
    public boolean updateDescription = false;
    public boolean updatePhoto = false;
    public boolean updateBusinessAddress = false;
    public boolean updateBusinessProfile = false;
    public boolean updateCurrentLocation = false;

}
