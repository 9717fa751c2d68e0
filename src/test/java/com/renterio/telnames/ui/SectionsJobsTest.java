/*
 * Exercises the dashboard's business address, business profile and more-information editors
 * against the shared fake server. Each editor is started from its row, and its result is handed
 * back to the screen that opened it. Checks are made on both sides: the tick views shown on the
 * screens, and the keywords the server stores for the domain, read through keyword, primary and
 * the local secondary helper. Refused saves and deletes are caused by taking the domain out of
 * USER's account under the server lock and putting it back before the next try. The
 * more-information steps share the last started entry intent through mEntryIntent.
 */
package com.renterio.telnames.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvafen.tel.R;
import com.renterio.telnames.TelnamesApp;

/** J21-J24: the business address, the business profile and the "more information" entries. */
public class SectionsJobsTest extends DashboardJobsSupport {

    /**
     * Checks the required address fields, the save that makes the tick appear, and that a save
     * refused by the server keeps the typed values while a later save updates the same address
     * keyword.
     */
    @Test
    public void j21_addOrEditTheBusinessAddress() {
        ProfileActivity dashboard = loaded(openDashboard(DOMAIN));
        assertFalse(shown(dashboard, R.id.business_address_tick));
        dashboard.findViewById(R.id.business_address_item).performClick();
        Intent started = waitForStarted(dashboard);
        BusinessAddressActivity editor = loaded(start(BusinessAddressActivity.class, started));
        // Address line 1, town and country all empty is refused, whatever else is filled.
        type(editor, R.id.post_code, "LS1 4AP");
        editor.findViewById(R.id.action_bar_add_item).performClick();
        // The expected text comes from the editor's own resources, and the same error_empty_value
        // text is expected on all three fields.
        String empty = editor.getString(R.string.error_empty_value);
        for (int id : new int[] {R.id.address_1_text, R.id.town_or_city, R.id.country}) {
            assertEquals(empty, String.valueOf(((EditText) editor.findViewById(id)).getError()));
        }
        assertFalse(editor.isFinishing());
        // The refused save sent nothing, so the domain still has no bpa keyword.
        assertNull(keyword(DOMAIN, "bpa"));

        type(editor, R.id.address_1_text, "1 Mill Lane");
        type(editor, R.id.town_or_city, "Leeds");
        type(editor, R.id.country, "UK");
        editor.findViewById(R.id.action_bar_add_item).performClick();
        returnResult(dashboard, started, editor);
        assertTrue(shown(dashboard, R.id.business_address_tick));
        // primary gives the whole bpa keyword. Its secondaryKeywords hold the fields by code, as
        // typed: tc for the town and pc for the post code.
        Map<String, Object> address = primary(DOMAIN, "bpa");
        assertEquals("Leeds", secondary(address, "tc"));
        assertEquals("LS1 4AP", secondary(address, "pc"));

        loaded(dashboard).findViewById(R.id.business_address_item).performClick();
        started = waitForStarted(dashboard);
        editor = loaded(start(BusinessAddressActivity.class, started));
        assertEquals("1 Mill Lane", ((EditText) editor.findViewById(R.id.address_1_text)).getText().toString());
        type(editor, R.id.town_or_city, "York");
        // A refused save keeps what was typed, and the next accept still saves the same address.
        synchronized (server) {
            // With DOMAIN taken out of USER's domains, the server refuses the next save.
            server.account(USER).domains.remove(DOMAIN);
        }
        editor.findViewById(R.id.action_bar_add_item).performClick();
        loaded(editor);
        assertEquals("York", text(editor, R.id.town_or_city));
        assertEquals("1 Mill Lane", text(editor, R.id.address_1_text));
        synchronized (server) {
            server.account(USER).domains.add(DOMAIN);
        }
        editor.findViewById(R.id.action_bar_add_item).performClick();
        returnResult(dashboard, started, editor);
        assertTrue(shown(dashboard, R.id.business_address_tick));
        Map<String, Object> edited = primary(DOMAIN, "bpa");
        // The same id shows that the accepted save edited the existing keyword rather than adding
        // another one.
        assertEquals(address.get("id"), edited.get("id"));
        assertEquals("York", secondary(edited, "tc"));
        assertEquals("1 Mill Lane", secondary(edited, "a1"));
    }

    /**
     * Seeds CAFE with an address, then checks that a delete refused by the server keeps the
     * address shown and that a confirmed delete removes both the keyword and the tick.
     */
    @Test
    public void j22_deleteTheBusinessAddress() {
        synchronized (server) {
            // The keyword has the shape the helpers read: field, value and a secondaryKeywords
            // list whose items carry their own ids and field codes (a1, tc and c).
            server.domain(CAFE).keywords.add(map("id", 981, "field", "bpa", "value", "Cafe", "secondaryKeywords",
                    list(map("id", 982, "field", "a1", "value", "2 Quay St"), map("id", 983, "field", "tc",
                            "value", "Hull"), map("id", 984, "field", "c", "value", "UK"))));
        }
        ProfileActivity dashboard = loaded(openDashboard(CAFE));
        assertTrue(shown(dashboard, R.id.business_address_tick));
        dashboard.findViewById(R.id.business_address_item).performClick();
        Intent started = waitForStarted(dashboard);
        BusinessAddressActivity editor = loaded(start(BusinessAddressActivity.class, started));
        assertEquals("Hull", ((EditText) editor.findViewById(R.id.town_or_city)).getText().toString());
        // A refused delete leaves the address shown.
        synchronized (server) {
            server.account(USER).domains.remove(CAFE);
        }
        editor.findViewById(R.id.action_bar_delete_item).performClick();
        // The delete asks for confirmation first, and clicking the positive button is what sends
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded(editor);
        assertEquals("Hull", text(editor, R.id.town_or_city));
        synchronized (server) {
            server.account(USER).domains.add(CAFE);
        }
        editor.findViewById(R.id.action_bar_delete_item).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Opening the second confirm dialog has not removed anything yet.
        assertNotNull(primary(CAFE, "bpa"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(dashboard, started, editor);
        assertFalse(shown(dashboard, R.id.business_address_tick));
        assertNull(primary(CAFE, "bpa"));
    }

    /**
     * Walks all six profile sections. Filling each one shows its tick and stores its keyword, a
     * later change keeps the keyword id, clearing removes both, and accepting an empty text on an
     * already empty section is refused.
     */
    @Test
    public void j23_fillChangeAndClearTheBusinessProfile() {
        ProfileActivity dashboard = loaded(openDashboard(DOMAIN));
        dashboard.findViewById(R.id.business_profile_item).performClick();
        Intent started = waitForStarted(dashboard);
        BusinessProfileActivity profile = loaded(start(BusinessProfileActivity.class, started));
        // Each row of sections pairs a section's row with its tick view, and fields[i] is the
        // keyword code that section writes, so the two arrays must stay in the same order.
        int[][] sections = {{R.id.section_product_services, R.id.product_services_tick},
                {R.id.section_service_areas, R.id.service_areas_tick}, {R.id.section_biography, R.id.biography_tick},
                {R.id.section_opening_hours, R.id.opening_hours_tick},
                {R.id.section_payment_methods, R.id.payment_methods_tick},
                {R.id.section_associations, R.id.associations_tick}};
        String[] fields = {"pos", "sas", "mnu", "oh", "pm", "tpa"};
        for (int i = 0; i < sections.length; i++) {
            assertFalse(shown(profile, sections[i][1]));
            editSection(profile, sections[i][0], "Value " + i);
            assertTrue(shown(profile, sections[i][1]));
            assertEquals("Value " + i, keyword(DOMAIN, fields[i]));
        }
        // Editing pos again must keep this id, which means the change updates the keyword in
        // place.
        Object productsId = primary(DOMAIN, "pos").get("id");
        editSection(profile, R.id.section_product_services, "Bread and cakes");
        assertEquals("Bread and cakes", keyword(DOMAIN, "pos"));
        assertEquals(productsId, primary(DOMAIN, "pos").get("id"));
        for (int i = 0; i < sections.length; i++) {
            // Saving an empty text on a filled section must remove both the tick and the keyword.
            editSection(profile, sections[i][0], "");
            assertFalse(shown(profile, sections[i][1]));
            assertNull(keyword(DOMAIN, fields[i]));
        }
        // Clearing a section that is already empty is refused in its editor.
        profile.findViewById(R.id.section_biography).performClick();
        BusinessProfileEditTextActivity editor = start(BusinessProfileEditTextActivity.class, waitForStarted(profile));
        // The biography was just cleared, so accepting with no text shows error_empty_value and
        // keeps the editor open.
        editor.findViewById(R.id.action_bar_accept_item).performClick();
        assertEquals(editor.getString(R.string.error_empty_value),
                String.valueOf(((EditText) editor.findViewById(R.id.edit_text)).getError()));
        assertFalse(editor.isFinishing());

        // With one section filled, leaving the profile by back and returning its result must show
        // the dashboard's business profile tick.
        editSection(profile, R.id.section_opening_hours, "8-6");
        profile.onBackPressed();
        returnResult(dashboard, started, profile);
        assertTrue(shown(dashboard, R.id.business_profile_tick));
    }

    /**
     * Adds, edits and deletes more-information entries, checks the limit of three, and checks that
     * the dashboard tick appears once the list is closed.
     */
    @Test
    public void j24_manageUpToThreeMoreInformationEntries() {
        ProfileActivity dashboard = loaded(openDashboard(DOMAIN));
        assertFalse(shown(dashboard, R.id.more_information_tick));
        dashboard.findViewById(R.id.more_information_item).performClick();
        Intent started = waitForStarted(dashboard);
        // The dashboard is paused while the list is in front and is resumed before its tick is
        // checked.
        mDashboard.pause();
        MoreInformationActivity list = loaded(start(MoreInformationActivity.class, started));
        ListView rows = (ListView) list.findViewById(android.R.id.list);

        // Row -1 means the add item. An entry with a title but no text is refused with a toast,
        // and the editor stays open.
        MoreInformationAddEditActivity editor = openEntry(list, -1);
        type(editor, R.id.more_info_title, "Parking");
        editor.findViewById(R.id.action_bar_add_item).performClick();
        assertEquals(editor.getString(R.string.error_more_information_empty_description),
                ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        saveEntry(list, editor, "Parking", "Free after 6pm");
        assertEquals(1, rows.getAdapter().getCount());
        // The entry is stored as a keyword named by its title.
        assertEquals("Free after 6pm", keyword(DOMAIN, "Parking"));

        saveEntry(list, openEntry(list, 0), "Parking", "Free all day");
        assertEquals("Free all day", keyword(DOMAIN, "Parking"));
        saveEntry(list, openEntry(list, -1), "Wifi", "Yes");
        assertNotNull(list.findViewById(R.id.add_page_item));
        // An entry with no title is stored under the keyword ft.
        saveEntry(list, openEntry(list, -1), "", "Open late on Fridays");
        assertEquals("Open late on Fridays", keyword(DOMAIN, "ft"));
        // A fourth is refused: the add item goes at three.
        assertEquals(3, rows.getAdapter().getCount());
        assertNull(list.findViewById(R.id.add_page_item));

        // Opens row 0, the Parking entry, and deletes it after the confirmation.
        editor = openEntry(list, 0);
        editor.findViewById(R.id.action_bar_delete_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // mEntryIntent is the intent from the openEntry call just above, and it is needed to hand
        // the result back.
        returnResult(list, mEntryIntent, editor);
        loaded(list);
        assertNull(keyword(DOMAIN, "Parking"));
        assertEquals(2, rows.getAdapter().getCount());
        assertNotNull(list.findViewById(R.id.add_page_item));

        // The list is finished and its result returned; then the dashboard is resumed and its tick
        // waited for.
        list.finish();
        returnResult(dashboard, started, list);
        mDashboard.resume();
        waitFor("the more information tick", () -> shown(dashboard, R.id.more_information_tick));
    }

    /**
     * Intent of the editor that openEntry last started. saveEntry and the delete step in j24
     * return results with it, so each openEntry must come right before the save or delete it
     * belongs to.
     */
    private Intent mEntryIntent;

    /** Opens the entry editor: the list's add item (row -1) or a row. */
    private MoreInformationAddEditActivity openEntry(MoreInformationActivity list, int row) {
        // A negative row clicks add_page_item, so callers use -1 only while fewer than three
        // entries exist, because the item is gone at three.
        if (row < 0) {
            list.findViewById(R.id.add_page_item).performClick();
        } else {
            shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(row);
        }
        mEntryIntent = waitForStarted(list);
        return start(MoreInformationAddEditActivity.class, mEntryIntent);
    }

    /**
     * Types both fields and accepts, so an empty title or text goes through the editor's own
     * checks. Then it hands the result to the list and calls loaded on it before returning.
     */
    private void saveEntry(MoreInformationActivity list, MoreInformationAddEditActivity editor, String title,
            String text) {
        type(editor, R.id.more_info_title, title);
        type(editor, R.id.more_info_content, text);
        editor.findViewById(R.id.action_bar_add_item).performClick();
        returnResult(list, mEntryIntent, editor);
        loaded(list);
    }

    /** Opens a business-profile section, types the text and accepts, as the user does. */
    private void editSection(BusinessProfileActivity profile, int section, String text) {
        // The started intent is kept to return the editor's result to the profile, and
        // loaded(profile) is called before the caller reads any tick.
        profile.findViewById(section).performClick();
        Intent intent = waitForStarted(profile);
        BusinessProfileEditTextActivity editor = start(BusinessProfileEditTextActivity.class, intent);
        type(editor, R.id.edit_text, text);
        editor.findViewById(R.id.action_bar_accept_item).performClick();
        returnResult(profile, intent, editor);
        loaded(profile);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Finds the value of the secondary keyword with the given field code in a primary keyword's
     * secondaryKeywords list, and returns null when that code is absent.
     */
    private static Object secondary(Map<String, Object> primary, String field) {
        for (Object item : (java.util.List<?>) primary.get("secondaryKeywords")) {
            if (field.equals(((Map<?, ?>) item).get("field"))) {
                return ((Map<?, ?>) item).get("value");
            }
        }
        return null;
    }
}
