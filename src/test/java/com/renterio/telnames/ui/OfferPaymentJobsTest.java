package com.renterio.telnames.ui;

import static com.renterio.telnames.ui.GalleryJobsTest.alertMessage;
import static com.renterio.telnames.ui.GalleryJobsTest.cameraTakesPicture;
import static com.renterio.telnames.ui.GalleryJobsTest.click;
import static com.renterio.telnames.ui.GalleryJobsTest.confirmDelete;
import static com.renterio.telnames.ui.GalleryJobsTest.drag;
import static com.renterio.telnames.ui.GalleryJobsTest.item;
import static com.renterio.telnames.ui.GalleryJobsTest.libraryGivesPicture;
import static com.renterio.telnames.ui.GalleryJobsTest.openDashboard;
import static com.renterio.telnames.ui.GalleryJobsTest.openRow;
import static com.renterio.telnames.ui.GalleryJobsTest.rowTexts;
import static com.renterio.telnames.ui.GalleryJobsTest.waitForLoaded;
import static com.renterio.telnames.ui.GalleryJobsTest.waitForPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvafen.tel.R;
import com.renterio.telnames.JobTestSupport;

/** J29-J30 (special offer) and J33-J36 (payment buttons), from the dashboard. */
public class OfferPaymentJobsTest extends JobTestSupport {

    @Before
    public void startMediaStore() {
        // Registered before every test because `j29` takes a picture from the library and `j35`
        // takes one from the camera, and both resolve through this provider.
        Robolectric.setupContentProvider(GalleryJobsTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private void seed(List<Map<String, Object>> list, List<Map<String, Object>> items) {
        // Clearing and refilling inside one lock means no reader ever sees the list half replaced.
        synchronized (server) {
            list.clear();
            list.addAll(items);
        }
    }

    /**
     * Copies one field per item in list order, so `j34` can compare the stored order and `j30` can
     * check for emptiness.
     */
    private List<Object> held(List<Map<String, Object>> list, String field) {
        List<Object> values = new ArrayList<Object>();
        synchronized (server) {
            for (Map<String, Object> item : list) {
                values.add(item.get(field));
            }
        }
        return values;
    }

    private Map<String, Object> only(List<Map<String, Object>> list) {
        // Fails when the list has zero items or more than one, so a save that stored a duplicate
        // offer is caught.
        synchronized (server) {
            assertEquals(1, list.size());
            return list.get(0);
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static CharSequence error(Activity screen, int id) {
        // A non-null error means the field was flagged. Null means it was accepted.
        return ((TextView) screen.findViewById(id)).getError();
    }

    /** The device's back key. */
    private static void back(Activity screen) {
        // A full key press is sent, down then up, since activity back handling reacts to the
        // key-up that follows a key-down.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private List<Map<String, Object>> offers() {
        // Returns the live server list, not a copy, so any read of it must hold the server lock.
        return server.domain(DOMAIN).offers;
    }

    private List<Map<String, Object>> payments() {
        return server.domain(DOMAIN).payments;
    }

    @Test
    public void j29CreateOffer() {
        // Starting from an empty list lets `only` then find just the newly created offer.
        seed(offers(), new ArrayList<Map<String, Object>>());
        TelnamesOfferAddEditActivity offer = openRow(openDashboard(), R.id.manage_offers, TelnamesOfferAddEditActivity.class);
        waitForLoaded();

        // Headline and deal are required.
        click(offer, R.id.action_bar_add_item);
        assertEquals(offer.getString(R.string.error_required_fields_missing), alertMessage());
        assertNotNull(error(offer, R.id.telnames_offer_headline));
        assertNotNull(error(offer, R.id.telnames_offer_deal));

        type(offer, R.id.telnames_offer_headline, "Spring sale");
        type(offer, R.id.telnames_offer_deal, "A quarter off all cakes");
        type(offer, R.id.telnames_offer_promotion_code, "SPRING25");
        click(offer, R.id.telnames_offer_btn_expiry_date);
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // The month is zero-based, so 5 is June. That gives the summary "15-Jun-2030" and the
        // stored "2030-06-15T00:00:00".
        date.updateDate(2030, 5, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback so the summary is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15-Jun-2030", text(offer, R.id.telnames_offer_expiry_date_summary));

        click(offer, R.id.telnames_offer_btn_other_image);
        click(offer, R.id.image_from_library_item);
        libraryGivesPicture(offer);
        waitForPicture(offer.findViewById(R.id.edit_image_loader), 80, 60);
        // Each `back` closes the innermost panel that the clicks opened. The two backs after the
        // redeem link leave the redeem panel and then the further-options panel.
        back(offer);

        click(offer, R.id.telnames_offer_btn_further);
        click(offer, R.id.telnames_offer_btn_tc);
        type(offer, R.id.telnames_offer_tandc, "One per customer");
        back(offer);
        assertEquals("One per customer", text(offer, R.id.telnames_offer_tc_summary));
        click(offer, R.id.telnames_offer_btn_discount);
        click(offer, R.id.telnames_offer_btn_discount_25);
        back(offer);
        click(offer, R.id.telnames_offer_btn_redeem);
        click(offer, R.id.telnames_offer_btn_redeem_click_here);
        type(offer, R.id.telnames_offer_redeem_link, "http://shop.example/spring");
        back(offer);
        back(offer);
        click(offer, R.id.action_bar_add_item);

        // The editor finishing marks that the save completed, so the stored list can be read.
        waitFor("the offer stored", offer::isFinishing);
        Map<String, Object> stored = only(offers());
        assertEquals("Spring sale", stored.get("title"));
        assertEquals("A quarter off all cakes", stored.get("desc"));
        assertEquals("SPRING25", stored.get("promoCode"));
        assertEquals("2030-06-15T00:00:00", stored.get("endDate"));
        // These asserts fix the stored encoding: a library picture gives `imageType` 2, the 25
        // button gives `discount` 25, and the click-here choice gives `redeemType` 1.
        assertEquals(2, stored.get("imageType"));
        // A URL under the server's files area shows that the picture was uploaded. The message
        // argument shows the actual URL on failure.
        assertTrue((String) stored.get("imageUrl"), ((String) stored.get("imageUrl")).startsWith(server.baseUrl + "files/"));
        assertEquals("One per customer", stored.get("terms"));
        assertEquals(25, stored.get("discount"));
        assertEquals(1, stored.get("redeemType"));
        assertEquals("http://shop.example/spring", stored.get("uri"));
    }

    @Test
    public void j30DeleteOffer() {
        // A fully filled offer is seeded so the editor opens it for editing rather than creating a
        // new one.
        seed(offers(), Arrays.asList(item("apiId", 970, "businessCategory", 1, "desc", "Free coffee", "discount", 0,
                "display", 8, "endDate", "2030-01-31T00:00:00", "global", true, "imageType", 0, "imageUrl", "",
                "online", true, "promoCode", "", "redeemType", 0, "startDate", "2025-01-01T00:00:00", "terms", "",
                "title", "Coffee", "uri", "")));
        TelnamesOfferAddEditActivity offer = openRow(openDashboard(), R.id.manage_offers, TelnamesOfferAddEditActivity.class);
        // Waiting for the headline text shows that the stored offer has finished loading.
        waitFor("the stored offer", () -> text(offer, R.id.telnames_offer_headline).equals("Coffee"));
        assertEquals("31-Jan-2030", text(offer, R.id.telnames_offer_expiry_date_summary));

        confirmDelete(offer);
        waitFor("the offer deleted", offer::isFinishing);
        assertTrue(held(offers(), "apiId").isEmpty());
    }

    private void seedPayments(int count) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // For a count of 3 this seeds `apiId`s 981, 982 and 983, named "Button 1" to "Button 3"
        // and priced "1.00" to "3.00".
        for (int i = 1; i <= count; i++) {
            items.add(item("apiId", 980 + i, "currency", "GBP", "desc", "Item " + i, "discount", 0,
                    "displayPreference", 9, "imageUrl", "", "merchantId", "sales@shop.example", "price", i + ".00",
                    "productName", "Button " + i, "productType", 1, "terms", ""));
        }
        seed(payments(), items);
    }

    private TelnamesPaymentItemsActivity openPayments(int shown) {
        TelnamesPaymentItemsActivity list = openRow(openDashboard(), R.id.manage_domain_paypal_items,
                TelnamesPaymentItemsActivity.class);
        // The wait compares the number of row views laid out, so it passes only once every seeded
        // button has a visible row.
        waitFor("the payment buttons", () -> list.getListView().getChildCount() == shown);
        return list;
    }

    @Test
    public void j33PaymentButtonsList() {
        seedPayments(5);
        TelnamesPaymentItemsActivity list = openPayments(5);

        assertEquals(Arrays.asList("Button 1", "Button 2", "Button 3", "Button 4", "Button 5"),
                rowTexts(list.getListView(), R.id.item_caption));
        assertEquals(list.getString(R.string.tap_image_items),
                ((TextView) list.findViewById(R.id.telnames_payments_list_message)).getText().toString());
        // At 5 there is no add, only rearrange.
        assertNull(list.findViewById(R.id.add_telnames_payment_item));
        assertNotNull(list.findViewById(R.id.rearrange_items));
    }

    @Test
    public void j34ReorderPaymentsByDrag() {
        seedPayments(3);
        TelnamesPaymentItemsActivity list = openPayments(3);
        ListView rows = list.getListView();

        click(list, R.id.rearrange_items);
        // A visible grabber on the third row shows that rearrange mode is on before dragging.
        waitFor("the grabbers", () -> rows.getChildAt(2).findViewById(R.id.drag_grabber).getVisibility() == View.VISIBLE);
        // Moves the third row to the top. The second click on rearrange ends the mode, so the
        // server order becomes 983, 981, 982.
        drag(rows, 2, 0);
        click(list, R.id.rearrange_items);

        waitFor("the new order", () -> held(payments(), "apiId").equals(Arrays.asList(983, 981, 982)));
        // The list is checked after the server, so the rows must show the stored order.
        waitFor("the stored order shown", () -> rowTexts(rows, R.id.item_caption)
                .equals(Arrays.asList("Button 3", "Button 1", "Button 2")));
    }

    @Test
    public void j35AddPaymentButton() {
        seedPayments(1);
        TelnamesPaymentItemsActivity list = openPayments(1);
        click(list, R.id.add_telnames_payment_item);
        Intent started = waitForStarted(list);
        // The test starts the editor itself from the intent the list fired. The list's view of the
        // result then depends on `returnResult`.
        TelnamesPaymentAddEditActivity editor = start(TelnamesPaymentAddEditActivity.class, started);

        type(editor, R.id.telnames_add_payment_merchant, "orders@shop.example");
        type(editor, R.id.telnames_add_payment_title, "Gift card");
        type(editor, R.id.telnames_add_payment_description, "A card for any cake");
        // "1,50", with a comma, is refused as an amount while the merchant field passes.
        type(editor, R.id.telnames_add_payment_amount, "1,50");
        click(editor, R.id.action_bar_add_item);
        assertEquals(editor.getString(R.string.error_required_fields_missing), alertMessage());
        assertNotNull(error(editor, R.id.telnames_add_payment_amount));
        assertNull(error(editor, R.id.telnames_add_payment_merchant));
        type(editor, R.id.telnames_add_payment_amount, "12.50");

        click(editor, R.id.telnames_add_payment_btn_select_type);
        click(editor, R.id.telnames_add_payment_btn_type_voucher);
        back(editor);
        assertEquals(editor.getString(R.string.telnames_add_payment_type_voucher),
                text(editor, R.id.telnames_add_payment_selected_type));
        click(editor, R.id.telnames_add_payment_btn_select_currency);
        ListView currencies = (ListView) editor.findViewById(R.id.telnames_add_payment_list_payment_currency);
        // At least two rows must exist before the second one, "EUR - €", can be clicked. It is
        // stored as "EUR".
        waitFor("the currencies", () -> currencies.getChildCount() > 1);
        currencies.getChildAt(1).performClick();
        back(editor);
        assertEquals("EUR - €", text(editor, R.id.telnames_add_payment_selected_currency));
        click(editor, R.id.telnames_add_payment_btn_tc);
        type(editor, R.id.telnames_add_payment_edit_tandc, "Valid for a year");
        back(editor);
        click(editor, R.id.telnames_add_payment_btn_add_image);
        click(editor, R.id.take_photo_item);
        cameraTakesPicture(editor);
        waitForPicture(editor.findViewById(R.id.edit_image_loader), 80, 60);
        back(editor);
        click(editor, R.id.action_bar_add_item);

        // Delivers the editor's result to the list, which then shows the new button.
        returnResult(list, started, editor);
        waitFor("the new button listed", () -> rowTexts(list.getListView(), R.id.item_caption)
                .equals(Arrays.asList("Button 1", "Gift card")));
        Map<String, Object> stored;
        synchronized (server) {
            // The new button is appended after the single seeded one, at index 1.
            stored = payments().get(1);
        }
        assertEquals("orders@shop.example", stored.get("merchantId"));
        assertEquals("Gift card", stored.get("productName"));
        assertEquals("A card for any cake", stored.get("desc"));
        assertEquals("12.50", stored.get("price"));
        // The asserts fix the encoding of a voucher as `productType` 3.
        assertEquals(3, stored.get("productType"));
        assertEquals("EUR", stored.get("currency"));
        assertEquals("Valid for a year", stored.get("terms"));
        assertTrue((String) stored.get("imageUrl"), ((String) stored.get("imageUrl")).startsWith(server.baseUrl + "files/"));
    }

    @Test
    public void j36DeletePaymentButton() {
        seedPayments(2);
        TelnamesPaymentItemsActivity list = openPayments(2);
        // The second row opens the editor on "Button 2", which is then deleted.
        list.getListView().getChildAt(1).performClick();
        Intent started = waitForStarted(list);
        TelnamesPaymentAddEditActivity editor = start(TelnamesPaymentAddEditActivity.class, started);
        assertEquals("Button 2", text(editor, R.id.telnames_add_payment_title));

        confirmDelete(editor);
        returnResult(list, started, editor);
        waitFor("the button gone", () -> rowTexts(list.getListView(), R.id.item_caption).equals(Arrays.asList("Button 1")));
        // Only the first seeded button, 981, remains on the server.
        assertEquals(Arrays.asList(981), held(payments(), "apiId"));
    }
}
