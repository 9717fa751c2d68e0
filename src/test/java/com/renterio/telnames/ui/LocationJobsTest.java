/*
 * Exercises the page-location screen reached from the dashboard, with Geocoder replaced by
 * ShadowPlaces so that address lookups answer from a fixed table of two places. openLocation walks
 * from hub to dashboard to location row, and openList opens the search list; both keep the intent
 * they started. returnResult and pick then hand a finished screen's result back to the screen that
 * opened it. Each step waits on several things: the server's stored location map, the map camera
 * target, the local history database, and no ProgressDialog still showing.
 */
package com.renterio.telnames.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;


import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvafen.tel.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.renterio.telnames.JobTestSupport;
import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.model.LocationHistory;
import com.renterio.telnames.utils.LocationsDatabase;

import stubs.server.HostingState;

/** J18-J20b: the page location, from the dashboard's location row. */
@Config(shadows = LocationJobsTest.ShadowPlaces.class)
public class LocationJobsTest extends JobTestSupport {

    /**
     * The device's geocoder: a few known places, looked up by name or by their coordinates, as a
     * geocoder service would answer them.
     */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        /**
         * A LinkedHashMap keeps insertion order, so lookups return Portsmouth before Leeds
         * whenever both match.
         */
        static final Map<String, double[]> PLACES = new LinkedHashMap<String, double[]>();
        static {
            PLACES.put("Harbour Street 1, Portsmouth", new double[] {50.79, -1.10});
            PLACES.put("Market Square, Leeds", new double[] {53.80, -1.55});
        }

        /**
         * Only the first address line and the country are set, so any address text built from them
         * joins these two, e.g. "Harbour Street 1, Portsmouth, United Kingdom".
         */
        private static Address address(String line, double[] at) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, line);
            address.setCountryName("United Kingdom");
            address.setLatitude(at[0]);
            address.setLongitude(at[1]);
            return address;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<Address>();
            for (Map.Entry<String, double[]> place : PLACES.entrySet()) {
                if (Math.abs(place.getValue()[0] - latitude) < 0.01 && Math.abs(place.getValue()[1] - longitude) < 0.01) {
                    found.add(address(place.getKey(), place.getValue()));
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<Address>();
            for (Map.Entry<String, double[]> place : PLACES.entrySet()) {
                if (place.getKey().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                    found.add(address(place.getKey(), place.getValue()));
                }
            }
            return found;
        }
    }

    /**
     * Kept so that a later returnResult can hand the location screen's result back to the
     * dashboard that started it.
     */
    private Intent mLocationIntent;
    /** Hub -> Dashboard -> the location row. */
    private LocationActivity openLocation(ProfileActivity[] dashboard) {
        WelcomeScreenActivity hub = openHub(DOMAIN);
        hub.findViewById(R.id.welcome_dashboard).performClick();
        ProfileActivity profile = startNext(hub, ProfileActivity.class);
        dashboard[0] = profile;
        // The dashboard must be open and free of a showing progress dialog before the row is
        // clicked.
        waitFor("the dashboard", () -> !profile.isFinishing() && latestDialogGone());
        profile.findViewById(R.id.location_item).performClick();
        mLocationIntent = waitForStarted(profile);
        LocationActivity location = start(LocationActivity.class, mLocationIntent);
        waitFor("the location loaded", LocationJobsTest::latestDialogGone);
        return location;
    }

    private static boolean latestDialogGone() {
        // Also true when no dialog has been shown, since a null fails instanceof and the isShowing
        // call is then never reached.
        return !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing();
    }

    private static Map<String, Object> serverLocation(HostingState server) {
        synchronized (server) {
            return server.domain(DOMAIN).location;
        }
    }

    /**
     * Opens a fresh database for each read and closes it in finally, so a failed query leaves no
     * open handle; rows are those of the current domain.
     */
    private static List<LocationHistory> history(Context context) {
        LocationsDatabase db = new LocationsDatabase(context);
        try {
            return db.queryAllHistoryItems(TelnamesApp.getCurrentDomain());
        } finally {
            db.close();
        }
    }

    private static MapView map(LocationActivity screen) {
        return (MapView) screen.findViewById(R.id.mapview);
    }

    /**
     * The point the map camera is centred on, used to check where a loaded or picked pin moved the
     * map.
     */
    private static LatLng target(LocationActivity screen) {
        return map(screen).getMap().getCameraPosition().target;
    }

    @Test
    public void J18_pinTheLocation() {
        LocationActivity screen = openLocation(new ProfileActivity[1]);
        Button delete = (Button) screen.findViewById(R.id.location_delete_button);

        // the user drags the map to Portsmouth and presses Set location
        map(screen).getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.79, -1.10), 8));
        screen.findViewById(R.id.location_set_location_button).performClick();
        waitFor("the pin saved", () -> delete.isEnabled() && latestDialogGone());

        assertEquals(screen.getString(R.string.set_location_message), ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = serverLocation(server);
        // The stored map holds latitude and longitude as Numbers, compared within 1e-6.
        assertEquals(50.79, ((Number) stored.get("latitude")).doubleValue(), 1e-6);
        assertEquals(-1.10, ((Number) stored.get("longitude")).doubleValue(), 1e-6);
        List<LocationHistory> rows = history(screen);
        assertEquals(1, rows.size());
        // The history row takes its text from the reverse geocode of the saved point, line plus
        // country.
        assertEquals("Harbour Street 1, Portsmouth, United Kingdom", rows.get(0).getAddress());
    }

    @Test
    public void J19_deleteTheLocation() {
        ProfileActivity[] dashboard = new ProfileActivity[1];
        LocationActivity screen = openLocation(dashboard);
        map(screen).getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(53.80, -1.55), 8));
        screen.findViewById(R.id.location_set_location_button).performClick();
        waitFor("the pin saved", () -> serverLocation(server) != null && latestDialogGone());
        // Back ends the screen; returnResult then delivers its result to the dashboard, so the
        // dashboard is ready for a second click on the location row.
        screen.onBackPressed();
        returnResult(dashboard[0], mLocationIntent, screen);

        // opened again, the screen loads the stored pin and shows it
        dashboard[0].findViewById(R.id.location_item).performClick();
        LocationActivity again = startNext(dashboard[0], LocationActivity.class);
        Button delete = (Button) again.findViewById(R.id.location_delete_button);
        waitFor("the stored pin", () -> delete.isEnabled() && latestDialogGone());
        // The reopened screen centres the map on the stored pin, Leeds at 53.80.
        assertEquals(53.80, target(again).latitude, 1e-6);

        delete.performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals(again.getString(R.string.message_dialog_delete_location_record),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed delete removes the stored location from the server and disables the delete
        // button.
        waitFor("the pin deleted", () -> !delete.isEnabled() && latestDialogGone());
        assertNull(serverLocation(server));

        // with none set, delete is refused
        delete.performClick();
        // With no location stored, delete shows my_location_not_set instead of a confirmation.
        assertEquals(again.getString(R.string.my_location_not_set),
                shadowOf((AlertDialog) latestDialog()).getMessage().toString());
    }

    /**
     * Kept so that pick can return the list's result to the location screen.
     */
    private Intent mListIntent;

    private LocationSetLocationListActivity openList(LocationActivity screen) {
        screen.findViewById(R.id.location_search_button).performClick();
        mListIntent = waitForStarted(screen);
        return start(LocationSetLocationListActivity.class, mListIntent);
    }

    private void pick(LocationActivity screen, LocationSetLocationListActivity list, double latitude) {
        returnResult(screen, mListIntent, list);
        // Waits until the server pin and the camera target both sit within 1e-6 of the expected
        // latitude and no progress dialog shows, so the next step starts from a finished save.
        waitFor("the picked pin saved", () -> {
            Map<String, Object> pin = serverLocation(server);
            return pin != null && Math.abs(((Number) pin.get("latitude")).doubleValue() - latitude) < 1e-6
                    && Math.abs(target(screen).latitude - latitude) < 1e-6 && latestDialogGone();
        });
    }

    @Test
    public void J20_chooseTheLocationFromTheList() {
        LocationActivity screen = openLocation(new ProfileActivity[1]);

        // a search with no match shows its error and the list stays open
        LocationSetLocationListActivity list = openList(screen);
        EditText search = (EditText) list.findViewById(R.id.location_search_field);
        search.setText("Atlantis");
        // A search with no geocoder match shows error_geocoder_address_not_found and leaves the
        // list open.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals(list.getString(R.string.error_geocoder_address_not_found),
                shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        assertFalse(list.isFinishing());

        // a search by address
        search.setText("Market Square");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        pick(screen, list, 53.80);
        // A search result is recorded in history under the typed text, not the geocoder's address
        // line.
        assertEquals("Market Square", history(screen).get(0).getAddress());

        // the current position
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.79);
        fix.setLongitude(-1.10);
        // The fix is set for whichever provider getBestProvider names, so the list's
        // current-location choice finds it; its address comes from reverse geocoding Portsmouth.
        shadowOf(manager).setLastKnownLocation(manager.getBestProvider(new Criteria(), false), fix);
        list = openList(screen);
        list.findViewById(R.id.locations_current_location).performClick();
        pick(screen, list, 50.79);
        assertEquals("Harbour Street 1, Portsmouth, United Kingdom", history(screen).get(0).getAddress());

        // a history row
        list = openList(screen);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // History lists the newest first, so after the Leeds search and the Portsmouth fix, row 1
        // is "Market Square".
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Market Square", ((LocationHistory) rows.getAdapter().getItem(1)).getAddress());
        shadowOf(rows).performItemClick(1);
        pick(screen, list, 53.80);

        // the saved location: the map goes back to the stored pin
        map(screen).getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2));
        list = openList(screen);
        assertTrue(list.findViewById(R.id.locations_saved_location).isEnabled());
        list.findViewById(R.id.locations_saved_location).performClick();
        pick(screen, list, 53.80);
    }

    @Test
    public void J20b_clearTheHistory() {
        LocationActivity screen = openLocation(new ProfileActivity[1]);
        map(screen).getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.79, -1.10), 8));
        screen.findViewById(R.id.location_set_location_button).performClick();
        waitFor("the pin saved", () -> history(screen).size() == 1 && latestDialogGone());

        LocationSetLocationListActivity list = openList(screen);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        Button clear = (Button) list.findViewById(R.id.location_clear_history_button);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(clear.isEnabled());
        // Clearing empties both the list and the database and disables the button, but does not
        // touch the server pin.
        clear.performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertFalse(clear.isEnabled());
        assertTrue(history(screen).isEmpty());
        // the pin on the server stays
        assertEquals(50.79, ((Number) serverLocation(server).get("latitude")).doubleValue(), 1e-6);
    }

    @Test
    public void currentPositionWithoutAFixIsRefused() {
        LocationActivity screen = openLocation(new ProfileActivity[1]);
        Map<String, Object> before = serverLocation(server);
        LocationSetLocationListActivity list = openList(screen);
        list.findViewById(R.id.locations_current_location).performClick();
        returnResult(screen, mListIntent, list);
        assertEquals(screen.getString(R.string.my_location_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(before, serverLocation(server));
        assertTrue(history(screen).isEmpty());
    }
}
