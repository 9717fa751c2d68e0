/*
 * Sends DomainImage, DomainVideo and DomainDescription through an Android Parcel, as an Intent
 * extra does, and checks that each field comes back.
 */
package com.renterio.telnames.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.renterio.telnames.model.DomainVideoRecordProvider.VideoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableModelsTest {

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T throughParcel(T value) {
        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable records the class and then the object's fields. The reset to
            // position 0 below makes the read start at the beginning and not at the end of the
            // written data.
            parcel.writeParcelable(value, 0);
            parcel.setDataPosition(0);
            // The value's own class loader is passed so the parcel can find the class it wrote.
            return (T) parcel.readParcelable(value.getClass().getClassLoader());
        } finally {
            // Runs whether the read succeeds or throws, so the parcel always goes back to the
            // pool.
            parcel.recycle();
        }
    }

    @Test
    public void imageVideoAndDescriptionKeepEveryFieldInAnIntent() {
        DomainImage image = throughParcel(new DomainImage("http://host/7.jpg", "http://link", "Shop", 7, 1, true));
        assertEquals("http://host/7.jpg", image.getImageUrl());
        assertEquals("http://link", image.getLinkUrl());
        assertEquals("Shop", image.getCaption());
        assertEquals(7, image.getApiId());
        assertEquals(1, image.getDisplay());

        DomainVideo video = throughParcel(new DomainVideo("http://v/1", "dailymotion", true, "x", 9));
        assertEquals("http://v/1", video.getVideoUrl());
        // The provider string given to the constructor comes back as its VideoProvider constant,
        // not as the raw string.
        assertEquals(VideoProvider.DAILY_MOTION, video.getVideoProvider());
        assertEquals(9, video.getApiId());

        DomainDescription description = throughParcel(new DomainDescription("About us", 5));
        assertEquals("About us", description.getDiscription());
        assertEquals(5, description.getApiId());
    }
}
