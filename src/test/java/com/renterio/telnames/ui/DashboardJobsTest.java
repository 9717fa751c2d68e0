/*
 * Drives the dashboard screen against the stub hosting server held in `server`, checking both what
 * the screen shows and what the server ends up storing. Each test seeds or reads the domain's
 * state while holding the lock on `server`, then opens the dashboard, clicks rows or editor
 * buttons, and waits on a condition before asserting. j09 seeds a full page and checks every tick,
 * count, the map and the logo. j10 checks that each row starts its editor for a result, and j11
 * and j12 round-trip the title and description editors through returnResult.
 */
package com.renterio.telnames.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvafen.tel.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.ui.widget.LoadableImageView;

import stubs.server.HostingState;

/** J9-J12: the dashboard, its rows, and the title and description editors. */
public class DashboardJobsTest extends DashboardJobsSupport {

    @Test
    public void j09_dashboardShowsPageCompleteness() {
        // A 32x24 PNG is encoded here so the final assert can tell the fetched logo from any
        // placeholder by its width.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The server's state is read by the app while the test runs, so every change to it is made
        // under this lock.
        synchronized (server) {
            server.files.put("/files/cafe-logo.png", png.toByteArray());
            HostingState.Domain cafe = server.domain(CAFE);
            // Of these four records, the expected contact count of "(2)" takes in only the email
            // and voice ones, not the photo-ssl or x-other records.
            cafe.records.add(map("apiId", 901, "value", "hello@cafe.example", "serviceKeys", list("email")));
            cafe.records.add(map("apiId", 902, "value", "+44123456", "serviceKeys", list("voice")));
            cafe.records.add(map("apiId", 903, "value", "localhost:18443/files/cafe-logo.png",
                    "serviceKeys", list("photo-ssl")));
            cafe.records.add(map("apiId", 904, "value", "x", "serviceKeys", list("x-other")));
            // Two images have display 2 and one has display 1, and images_count expects "(2)", so
            // only the display-2 images are counted.
            cafe.images.add(image(911, 2));
            cafe.images.add(image(912, 2));
            cafe.images.add(image(913, 1));
            cafe.videos.add(map("apiId", 921, "videoUrl", "http://youtu.be/x", "provider", "youtube",
                    "global", true, "value", "http://youtu.be/x"));
            cafe.offers.add(map("apiId", 931, "businessCategory", 0, "desc", "d", "discount", 10, "display", 1,
                    "endDate", "", "global", true, "imageType", 0, "imageUrl", "", "online", true, "promoCode", "",
                    "redeemType", 0, "startDate", "", "terms", "", "title", "Ten off", "uri", ""));
            // Ids 941 and 942 give the two payment items that paypal_items_count must show as
            // "(2)".
            for (int id = 941; id <= 942; id++) {
                cafe.payments.add(map("apiId", id, "currency", "GBP", "desc", "", "discount", 0,
                        "displayPreference", 1, "imageUrl", "", "merchantId", "m@cafe.example", "price", "2.50",
                        "productName", "Tea", "productType", 0, "terms", ""));
            }
            cafe.location = map("apiId", 951, "latitude", 51.5, "longitude", -0.12);
            cafe.textHeader = map("apiId", 961, "profileId", 1, "text", "Coffee and cake");
            // One keyword with three secondary keywords, followed by two keywords that have none.
            cafe.keywords.add(map("id", 971, "field", "bpa", "value", "Cafe", "secondaryKeywords",
                    list(map("id", 972, "field", "a1", "value", "1 High St"), map("id", 973, "field", "tc",
                            "value", "Leeds"), map("id", 974, "field", "c", "value", "UK"))));
            cafe.keywords.add(map("id", 975, "field", "oh", "value", "9-5", "secondaryKeywords", list()));
            cafe.keywords.add(map("id", 976, "field", "Parking", "value", "Free", "secondaryKeywords", list()));
        }
        ProfileActivity dashboard = openDashboard(CAFE);
        MapView map = (MapView) dashboard.findViewById(R.id.mapview);
        // The condition holds only once every section's load has filled in its tick, count or map.
        // The asserts after it therefore see a settled screen rather than one that is still
        // loading.
        waitFor("every section", () -> shown(dashboard, R.id.description_tick) && shown(dashboard, R.id.title_tick)
                && shown(dashboard, R.id.business_address_tick) && shown(dashboard, R.id.business_profile_tick)
                && shown(dashboard, R.id.more_information_tick) && shown(dashboard, R.id.manage_offers_tick)
                && shown(dashboard, R.id.manage_videos_tick) && map.getVisibility() == View.VISIBLE
                && text(dashboard, R.id.paypal_items_count).length() > 0
                && text(dashboard, R.id.images_count).length() > 0
                && text(dashboard, R.id.contact_information_count).length() > 0);
        // The current profile id matches the profileId of 1 seeded in textHeader.
        assertEquals(1, TelnamesApp.getCurrentProfileId());
        assertEquals("(2)", text(dashboard, R.id.contact_information_count));
        assertEquals("(2)", text(dashboard, R.id.images_count));
        assertEquals("(2)", text(dashboard, R.id.paypal_items_count));
        assertTrue(shown(dashboard, R.id.mapview_wrapper));
        // The map camera must be centred on the seeded location, to within 1e-9 degrees.
        LatLng target = map.getMap().getCameraPosition().target;
        assertEquals(51.5, target.latitude, 1e-9);
        assertEquals(-0.12, target.longitude, 1e-9);
        // The logo record is found and its picture shown from "https://" + value.
        LoadableImageView logo = (LoadableImageView) dashboard.findViewById(R.id.profile_image_loader);
        waitFor("the logo", () -> Integer.valueOf(903).equals(logo.getTag())
                && "https://localhost:18443/files/cafe-logo.png".equals(logo.getImageURL()));
        ImageView image = (ImageView) logo.findViewById(R.id.photo_image);
        // A width of 32 shows that the bytes served from /files/cafe-logo.png were decoded and
        // displayed.
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void j10_dashboardRowsOpenTheirEditorsAndShowTheResult() {
        ProfileActivity dashboard = openDashboard(DOMAIN);
        waitFor("the profile", () -> TelnamesApp.getCurrentProfileId() == 1);
        // rows and editors are parallel arrays: clicking rows[i] must start editors[i] with
        // request code i + 1, so the two arrays must be reordered together.
        int[] rows = {R.id.title_item, R.id.description_item, R.id.photo_item, R.id.contact_information_item,
                R.id.location_item, R.id.business_address_item, R.id.business_profile_item,
                R.id.more_information_item, R.id.manage_domain_images, R.id.manage_offers, R.id.manage_videos,
                R.id.manage_domain_paypal_items};
        Class<?>[] editors = {ProfileEditTextActivity.class, ProfileEditTextActivity.class, LogoSetupActivity.class,
                ContactInformationActivity.class, LocationActivity.class, BusinessAddressActivity.class,
                BusinessProfileActivity.class, MoreInformationActivity.class, DomainImagesActivity.class,
                TelnamesOfferAddEditActivity.class, DomainVideoAddEditActivity.class,
                TelnamesPaymentItemsActivity.class};
        // The started intents are kept by index so later steps can hand results back under the
        // right request code.
        Intent[] started = new Intent[rows.length];
        for (int i = 0; i < rows.length; i++) {
            dashboard.findViewById(rows[i]).performClick();
            // Each click's start is read back straight away, so the next for-result start in the
            // queue always belongs to this row.
            ShadowActivity.IntentForResult next = shadowOf(dashboard).getNextStartedActivityForResult();
            assertEquals(editors[i].getName(), next.intent.getComponent().getClassName());
            assertEquals(i + 1, next.requestCode);
            assertNotNull(next.intent.getBundleExtra("bundle"));
            started[i] = next.intent;
        }
        // Each start also sits in the shadow's plain started-activity list. Draining that list
        // means later reads of the next started activity see only starts made after this point.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // the same starts, as the plain list holds them
        }
        // Title and description share ProfileEditTextActivity; section_type 0 and 1 tell the two
        // apart.
        assertEquals(0, started[0].getBundleExtra("bundle").getInt("section_type"));
        assertEquals(1, started[1].getBundleExtra("bundle").getInt("section_type"));
        // Index 5 is the business address row, whose bundle must carry a business_address
        // parcelable.
        assertNotNull(started[5].getBundleExtra("bundle").getParcelable("business_address"));

        // The business profile editor fills a section; back hands the profile to the dashboard.
        BusinessProfileActivity profile = loaded(start(BusinessProfileActivity.class, started[6]));
        profile.findViewById(R.id.section_product_services).performClick();
        Intent editIntent = shadowOf(profile).getNextStartedActivity();
        BusinessProfileEditTextActivity editor = start(BusinessProfileEditTextActivity.class, editIntent);
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Coffee beans");
        editor.findViewById(R.id.action_bar_accept_item).performClick();
        // The editor's result is handed back to the profile screen under editIntent, the intent
        // the profile screen started it with.
        returnResult(profile, editIntent, editor);
        waitFor("the section stored", () -> shown(profile, R.id.product_services_tick));
        // The section text is stored on the server as the keyword with field "pos".
        assertEquals("Coffee beans", keyword(DOMAIN, "pos"));
        // The dashboard's tick stays off until the profile screen returns to it; the asserts after
        // onBackPressed show that it is the back result that turns it on.
        assertFalse(shown(dashboard, R.id.business_profile_tick));
        profile.onBackPressed();
        returnResult(dashboard, started[6], profile);
        assertTrue(shown(dashboard, R.id.business_profile_tick));
    }

    @Test
    public void j11_editTheDisplayTitle() {
        ProfileActivity dashboard = openDashboard(DOMAIN);
        waitFor("the title", () -> shown(dashboard, R.id.title_tick));
        dashboard.findViewById(R.id.title_item).performClick();
        // waitForStarted hands over the intent the dashboard just started, bundle included.
        Intent started = waitForStarted(dashboard);
        ProfileEditTextActivity editor = start(ProfileEditTextActivity.class, started);
        EditText field = (EditText) editor.findViewById(R.id.edit_text);
        // The test waits for the stored title to load before typing, so the load cannot overwrite
        // the new text.
        waitFor("the stored title", () -> "Sample Shop".equals(field.getText().toString()));
        field.setText("Sample Shop Ltd");
        editor.findViewById(R.id.action_bar_accept_item).performClick();
        returnResult(dashboard, started, editor);
        // After the result comes back, the new title is already in the domain's displayString.
        synchronized (server) {
            assertEquals("Sample Shop Ltd", server.domain(DOMAIN).displayString);
        }
        assertTrue(shown(dashboard, R.id.title_tick));
        // The dashboard keeps the returned title and hands it to the editor next time.
        dashboard.findViewById(R.id.title_item).performClick();
        // The second start's bundle "text" must be the edited title, so the dashboard keeps what
        // the editor returned.
        assertEquals("Sample Shop Ltd", waitForStarted(dashboard).getBundleExtra("bundle").getString("text"));
    }

    @Test
    public void j12_editOrDeleteTheDescription() {
        ProfileActivity dashboard = openDashboard(DOMAIN);
        waitFor("the profile", () -> TelnamesApp.getCurrentProfileId() == 1);
        // DOMAIN starts with no description, so its tick is hidden.
        assertFalse(shown(dashboard, R.id.description_tick));
        dashboard.findViewById(R.id.description_item).performClick();
        Intent started = waitForStarted(dashboard);
        ProfileEditTextActivity editor = start(ProfileEditTextActivity.class, started);
        EditText field = (EditText) editor.findViewById(R.id.edit_text);
        // Empty with no description stored is refused.
        editor.findViewById(R.id.action_bar_accept_item).performClick();
        // Accepting with nothing typed sets the empty-value error on the field and leaves the
        // editor open.
        assertEquals(editor.getString(R.string.error_empty_value), String.valueOf(field.getError()));
        assertFalse(editor.isFinishing());

        field.setText("Fresh bread daily");
        editor.findViewById(R.id.action_bar_accept_item).performClick();
        // A non-empty text creates the text header on the server under profile 1.
        returnResult(dashboard, started, editor);
        assertTrue(shown(dashboard, R.id.description_tick));
        synchronized (server) {
            assertEquals("Fresh bread daily", server.domain(DOMAIN).textHeader.get("text"));
            assertEquals(1, server.domain(DOMAIN).textHeader.get("profileId"));
        }

        dashboard.findViewById(R.id.description_item).performClick();
        started = waitForStarted(dashboard);
        editor = start(ProfileEditTextActivity.class, started);
        EditText shownText = (EditText) editor.findViewById(R.id.edit_text);
        // The test waits until the stored description is loaded before clearing it, so the clear
        // is not overwritten by the load.
        waitFor("the stored description", () -> "Fresh bread daily".equals(shownText.getText().toString()));
        // Accepting an empty field while a description is stored deletes it: textHeader becomes
        // null and the tick hides.
        shownText.setText("");
        editor.findViewById(R.id.action_bar_accept_item).performClick();
        returnResult(dashboard, started, editor);
        assertFalse(shown(dashboard, R.id.description_tick));
        synchronized (server) {
            assertNull(server.domain(DOMAIN).textHeader);
        }
    }

    /**
     * Builds a global image record with an empty imageUrl and a uri of a single space; the caller
     * chooses display, which decides whether the image is counted.
     */
    private static Map<String, Object> image(int apiId, int display) {
        return map("apiId", apiId, "imageUrl", "", "uri", " ", "caption", "c", "display", display, "global", true);
    }
}
