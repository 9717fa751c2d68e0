/*
 * Drives the contacts screens end to end under Robolectric against the shared fake server. Each
 * test seeds records on DOMAIN, opens a contacts list, acts on its views as a user would, and then
 * checks both the rows shown and the records the server holds. The @Before step empties the
 * DataStore singleton field by reflection and clears the domain's records, so no cached list or
 * record carries over from an earlier test. Every read or write of the server's records is done
 * inside synchronized (server). The helpers seed, record and serverValues work on the server side;
 * waitForRows, shownValues, drag, selectCategory and pickCountry work on the views.
 */
package com.renterio.telnames.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvafen.tel.R;
import com.renterio.telnames.JobTestSupport;
import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.lib.BasicResponseListener;
import com.renterio.telnames.model.Contact;
import com.renterio.telnames.model.Country;


/** Jobs J15-J17b (contacts) and PayPalItemsActivity. */
public class ContactsJobsTest extends JobTestSupport {

    /** Each test starts as a new app process on a domain with no records. */
    @Before
    public void noRecords() throws ReflectiveOperationException {
        // The singleton field is emptied first, so nothing the DataStore cached in an earlier test
        // is still held in mInstance when the next test opens the app.
        freshDataStore();
        synchronized (server) {
            server.domain(DOMAIN).records.clear();
        }
    }

    /** The app's cache lives in the DataStore singleton; a new process starts without it. */
    static void freshDataStore() throws ReflectiveOperationException {
        // Reflection reaches the private static mInstance field. In set(null, null), the first
        // null is the absent instance that a static field needs, and the second null is the new
        // value. Renaming that field in DataStore makes getDeclaredField throw
        // NoSuchFieldException, which is covered by the declared ReflectiveOperationException.
        java.lang.reflect.Field instance = DataStore.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Puts a record on the server as a stored contact of the domain; gives its id. */
    private int seed(int apiId, String label, String value, String category, String serviceKey, String location) {
        // A LinkedHashMap keeps the keys in insertion order. Each seeded record is terminal,
        // editable and global; j15 watches global turn FALSE and then TRUE as the enable switch is
        // clicked.
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("apiId", apiId);
        record.put("terminal", true);
        record.put("value", value);
        record.put("longLabel", label);
        record.put("global", true);
        record.put("editable", true);
        record.put("category", category);
        // List.equals compares contents, so the later asserts against Arrays.asList("voice") or
        // Arrays.asList("x-mobile") hold whichever List class the server ends up storing.
        record.put("serviceKeys", new ArrayList<Object>(Arrays.asList(serviceKey)));
        // An empty location string gives an empty locations list rather than a list holding one
        // empty string; every seed in this class passes an empty location.
        record.put("locations", new ArrayList<Object>(location.isEmpty() ? Arrays.asList() : Arrays.asList(location)));
        record.put("groups", new ArrayList<Object>());
        record.put("profiles", new ArrayList<Object>());
        synchronized (server) {
            server.domain(DOMAIN).records.add(record);
        }
        // The id given back is simply apiId. The callers pick 11 to 14 and 20 to 38, so each
        // record id is unique within one test.
        return apiId;
    }

    /**
     * Seeds a voice record (id 11), an email record (id 12) and a web record (id 13), in that
     * order. Only the web record has a category set. The tests expect the rows in this same order.
     */
    private void seedThree() {
        seed(11, "Office", "+4420123", "", "voice", "");
        seed(12, "Mail", "info@sample-shop.example", "", "email", "");
        seed(13, "Site", "www.sample-shop.example", "website", "web", "");
    }

    /**
     * Matches a record on either apiId or value, so both record(12) and record("+447700900123")
     * work. A shallow copy is taken under the lock, so the caller can read it after the lock is
     * released. Returns null when nothing matches, which j17b relies on after a delete.
     */
    private Map<String, Object> record(Object apiIdOrValue) {
        synchronized (server) {
            for (Map<String, Object> record : server.domain(DOMAIN).records) {
                if (record.get("apiId").equals(apiIdOrValue) || record.get("value").equals(apiIdOrValue)) {
                    return new LinkedHashMap<String, Object>(record);
                }
            }
        }
        return null;
    }

    /**
     * Gives the values in the server's stored order, which is how j16 sees the saved reorder.
     */
    private List<Object> serverValues() {
        List<Object> values = new ArrayList<Object>();
        synchronized (server) {
            for (Map<String, Object> record : server.domain(DOMAIN).records) {
                values.add(record.get("value"));
            }
        }
        return values;
    }

    /** The hub's Dashboard, then the dashboard row. */
    static <T extends Activity> T openFromDashboard(int rowId, Class<T> type) {
        // Always opens the hub on DOMAIN. rowId picks the dashboard row to click, and type is the
        // activity class that this click is expected to start.
        WelcomeScreenActivity hub = openHub(DOMAIN);
        hub.findViewById(R.id.welcome_dashboard).performClick();
        ProfileActivity dashboard = startNext(hub, ProfileActivity.class);
        dashboard.findViewById(rowId).performClick();
        return startNext(dashboard, type);
    }

    /**
     * Requires both the adapter count and the number of laid-out child views to reach count. The
     * child check matters because shownValues, drag and the tests read rows through getChildAt,
     * not through the adapter.
     */
    private static ListView waitForRows(Activity list, int count) {
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        waitFor(count + " rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == count
                && rows.getChildCount() == count);
        return rows;
    }

    /**
     * Reads the item_details text of each child view, so it covers only rows that are laid out, in
     * their on-screen order.
     */
    private static List<String> shownValues(ListView rows) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            values.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_details)).getText().toString());
        }
        return values;
    }

    /**
     * The spinner position is the index of code in the categories_codes array; indexOf gives -1
     * for a code that is not in it. Idling the main looper lets the selection take effect before
     * the caller fills in fields.
     */
    private static void selectCategory(EditContactInfoActivity editor, String code) {
        Spinner spinner = (Spinner) editor.findViewById(R.id.type_drop_down);
        spinner.setSelection(Arrays.asList(editor.getResources().getStringArray(R.array.categories_codes)).indexOf(code));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Opens the country dialog and clicks the first row whose country name equals name exactly. If
     * no row matches, the test fails with an AssertionError naming the country.
     */
    private static void pickCountry(EditContactInfoActivity editor, String name) {
        editor.findViewById(R.id.edit_contact_info_countries_button).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ListView countries = dialog.getListView();
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if (((Country) countries.getAdapter().getItem(i)).getCountryName().equals(name)) {
                shadowOf(countries).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no country " + name);
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Checks that the list shows only records of known categories, in server order, and that the
     * enable switch writes global on the server and then reloads the row. Last, it checks that a
     * list answer is kept for the domain it was requested for.
     */
    @Test
    public void j15ContactsListAndEnableSwitch() {
        seedThree();
        // A record of no known category (a link of another kind) is kept off the list.
        seed(14, "Other", "other.example", "", "x-unknown", "");
        ContactInformationActivity list = openFromDashboard(R.id.contact_information_item, ContactInformationActivity.class);
        // Four records are seeded but three rows are expected, because record 14 is left out of
        // the list.
        ListView rows = waitForRows(list, 3);
        assertEquals(Arrays.asList("+4420123", "info@sample-shop.example", "www.sample-shop.example"), shownValues(rows));
        assertEquals("Mail", ((TextView) rows.getChildAt(1).findViewById(R.id.item_title)).getText().toString());
        assertEquals(list.getString(R.string.tap_contact_items), ((TextView) list.findViewById(R.id.contacts_list_message)).getText().toString());

        // Row 1 is the Mail record, id 12, which was seeded as global and so starts checked.
        CompoundButton toggle = (CompoundButton) rows.getChildAt(1).findViewById(R.id.item_enabled);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // The click sends the change; the wait reads global from the server's copy of record 12
        // until it becomes FALSE.
        waitFor("the contact disabled", () -> Boolean.FALSE.equals(record(12).get("global")));
        // Waits separately for the reloaded row: its switch must be unchecked and its title
        // disabled.
        waitFor("the list reloaded", () -> !((CompoundButton) rows.getChildAt(1).findViewById(R.id.item_enabled)).isChecked()
                && !rows.getChildAt(1).findViewById(R.id.item_title).isEnabled());

        ((CompoundButton) rows.getChildAt(1).findViewById(R.id.item_enabled)).performClick();
        waitFor("the contact enabled", () -> Boolean.TRUE.equals(record(12).get("global")));

        // A list that arrives after a switch to another domain is kept for the domain it was asked for.
        List<Object> answers = new ArrayList<Object>();
        // Collects each answer in arrival order, so answers.get(1) is the reply to the second
        // request.
        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object response) {
                answers.add(response);
            }
        };
        // A forced fetch is started for DOMAIN, and the current domain is switched right after it
        // starts.
        DataStore.getInstance().getContactListForced(listener, true);
        TelnamesApp.setDomain("sample-cafe.tel");
        waitFor("the first domain's list", () -> answers.size() == 1);
        // The second request is made while sample-cafe.tel is current. Expecting 0 items shows
        // that the DOMAIN list was not handed back for that domain.
        DataStore.getInstance().getContactList(listener);
        waitFor("the other domain's list", () -> answers.size() == 2);
        assertEquals(0, ((List<?>) answers.get(1)).size());
        // Switches back to DOMAIN, the domain that this class's helpers and seeds use.
        TelnamesApp.setDomain(DOMAIN);
    }

    /**
     * Simulates a drag with three touch events at the grabber's x: down at the grabber centre of
     * row from, a move halfway, and up at the middle of row to. The grabber's rect is first turned
     * into list coordinates, because the events are dispatched to the list. Example: a grabber
     * centre at y 20 and a target with top 200 and height 100 give ys of 20, 135 and 250.
     */
    private static void drag(ListView rows, int from, int to) {
        View grabber = rows.getChildAt(from).findViewById(R.id.drag_grabber);
        Rect box = new Rect();
        grabber.getDrawingRect(box);
        rows.offsetDescendantRectToMyCoords(grabber, box);
        View target = rows.getChildAt(to);
        int[] ys = {box.centerY(), (box.centerY() + target.getTop() + target.getHeight() / 2) / 2,
                target.getTop() + target.getHeight() / 2};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All events share one down time, and each event time is 50 ms after the previous one.
        // recycle hands each event back once it has been dispatched.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], box.centerX(), ys[i], 0);
            rows.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idles the main looper so the drop is processed before the caller reads the rows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Checks that dragging only changes the screen while rearrange mode is on, and that leaving
     * the mode sends the new order to the server.
     */
    @Test
    public void j16ReorderContactsByDragging() {
        seedThree();
        ContactInformationActivity list = openFromDashboard(R.id.contact_information_item, ContactInformationActivity.class);
        ListView rows = waitForRows(list, 3);

        // Enters rearrange mode, which must show the drag grabbers.
        list.findViewById(R.id.rearrange_items).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.drag_grabber).getVisibility());
        // Moves row 0 to row 2, so the phone number goes to the end.
        drag(rows, 0, 2);
        assertEquals(Arrays.asList("info@sample-shop.example", "www.sample-shop.example", "+4420123"), shownValues(rows));
        // Nothing is sent while dragging.
        assertEquals("+4420123", serverValues().get(0));

        // The second click leaves rearrange mode, and this is the step expected to send the order.
        list.findViewById(R.id.rearrange_items).performClick();
        waitFor("the order saved", () -> serverValues().get(2).equals("+4420123"));
        assertEquals(Arrays.asList("info@sample-shop.example", "www.sample-shop.example", "+4420123"), serverValues());
        // The rows are waited for again before the final checks of the shown order and the hidden
        // grabbers.
        waitForRows(list, 3);
        assertEquals(Arrays.asList("info@sample-shop.example", "www.sample-shop.example", "+4420123"), shownValues(rows));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.drag_grabber).getVisibility());
    }

    /**
     * Adds a mobile contact with a country prefix, then edits the e-mail record, and checks what
     * the server stores each time.
     */
    @Test
    public void j17AddAndEditContact() {
        seed(12, "Mail", "info@sample-shop.example", "", "email", "");
        ContactInformationActivity list = openFromDashboard(R.id.contact_information_item, ContactInformationActivity.class);
        ListView rows = waitForRows(list, 1);

        // Add a mobile number: national form with the picked country's prefix.
        list.findViewById(R.id.add_contact_information_item).performClick();
        Intent started = waitForStarted(list);
        EditContactInfoActivity editor = start(EditContactInfoActivity.class, started);
        // Choosing MOBILE must show the phone number fields.
        selectCategory(editor, "MOBILE");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_contact_info_phone_numbers).getVisibility());
        pickCountry(editor, "United Kingdom");
        assertEquals("+44", ((TextView) editor.findViewById(R.id.edit_contact_info_countries_country_prefix)).getText().toString());
        set(editor, R.id.description_text, "Shop mobile");
        set(editor, R.id.phone_content_text, "07700900123");
        // With the +44 prefix, the national number 07700900123 is stored as +447700900123: the
        // leading 0 is dropped after the prefix.
        editor.findViewById(R.id.action_bar_add_item).performClick();
        waitFor("the screen to finish", editor::isFinishing);
        assertEquals(Arrays.asList("info@sample-shop.example", "+447700900123"), serverValues());
        Map<String, Object> stored = record("+447700900123");
        assertEquals("Shop mobile", stored.get("longLabel"));
        // A mobile number is stored as a voice service with the x-mobile location.
        assertEquals(Arrays.asList("voice"), stored.get("serviceKeys"));
        assertEquals(Arrays.asList("x-mobile"), stored.get("locations"));
        // receiveResult delivers the editor's result code and intent to the list's
        // onActivityResult, after which the list must show two rows.
        shadowOf(list).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitForRows(list, 2);
        assertEquals(Arrays.asList("info@sample-shop.example", "+447700900123"), shownValues(rows));

        // Edit the e-mail row.
        rows.getChildAt(0).performClick();
        Intent edit = waitForStarted(list);
        // The intent must carry type 2 for this row; because getIntExtra falls back to 0, a
        // missing extra fails the check.
        assertEquals(2, edit.getIntExtra("type", 0));
        editor = start(EditContactInfoActivity.class, edit);
        assertEquals("Mail", ((EditText) editor.findViewById(R.id.description_text)).getText().toString());
        set(editor, R.id.address_content_text, "sales@sample-shop.example");
        editor.findViewById(R.id.action_bar_add_item).performClick();
        returnResult(list, edit, editor);
        // The value changed but the record is still id 12, so the save edited the record in place.
        assertEquals("sales@sample-shop.example", record(12).get("value"));
        waitFor("the edited row", () -> shownValues(rows).contains("sales@sample-shop.example"));
    }

    /**
     * Checks that deleting from the editor waits for the confirmation, then removes record 11 on
     * the server and leaves two rows.
     */
    @Test
    public void j17bDeleteContactAfterConfirm() {
        seedThree();
        ContactInformationActivity list = openFromDashboard(R.id.contact_information_item, ContactInformationActivity.class);
        ListView rows = waitForRows(list, 3);
        rows.getChildAt(0).performClick();
        Intent edit = waitForStarted(list);
        EditContactInfoActivity editor = start(EditContactInfoActivity.class, edit);
        editor.findViewById(R.id.action_bar_delete_item).performClick();
        // Nothing goes before the confirmation.
        assertEquals(3, serverValues().size());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The assert that follows reads the server only after the editor's result has been
        // returned to the list.
        returnResult(list, edit, editor);
        assertNull(record(11));
        waitForRows(list, 2);
        assertEquals(Arrays.asList("info@sample-shop.example", "www.sample-shop.example"), shownValues(rows));
    }

    /** The value checks per category, the tel link store, and the limit of 20 contacts. */
    @Test
    public void contactChecksTelLinkAndLimit() {
        // Nineteen seeded contacts leave room for exactly one more under the limit of 20. Their
        // ids run from 20 to 38 and their values from +44200 to +442018.
        for (int i = 0; i < 19; i++) {
            seed(20 + i, "Line " + i, "+4420" + i, "", "voice", "");
        }
        ContactInformationActivity list = openFromDashboard(R.id.contact_information_item, ContactInformationActivity.class);
        // Counts the ListView's items and not its laid-out children, which waitForRows would also
        // require.
        waitFor("19 contacts", () -> ((ListView) list.findViewById(android.R.id.list)).getCount() == 19);
        list.findViewById(R.id.add_contact_information_item).performClick();
        Intent add = waitForStarted(list);
        EditContactInfoActivity editor = start(EditContactInfoActivity.class, add);

        // Each case lists a category code, a bad value, and the name of the string resource
        // expected in the field's error. WEB_PAGE is tried with an empty value.
        String[][] bad = {{"EMAIL", "not-an-email", "error_email_url"}, {"TEL_LINK", "no link", "error_tel_link"},
                {"WEB_PAGE", "", "validator_error_empty_field"}, {"SMS", "12ab", "error_phone_url"}};
        for (String[] c : bad) {
            selectCategory(editor, c[0]);
            // SMS uses the phone number field; the other three categories use the address field.
            int field = c[0].equals("SMS") ? R.id.phone_content_text : R.id.address_content_text;
            set(editor, field, c[1]);
            editor.findViewById(R.id.action_bar_add_item).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // getIdentifier turns the resource name into its id so that the expected text is the
            // app's own string; contains allows extra text around it in the error.
            String error = editor.getString(editor.getResources().getIdentifier(c[2], "string", editor.getPackageName()));
            assertTrue(c[0], String.valueOf(((EditText) editor.findViewById(field)).getError()).contains(error));
            assertFalse(editor.isFinishing());
        }
        // None of the refused saves reached the server.
        assertEquals(19, serverValues().size());

        // A tel link with an accepted value but an empty description is refused on the description
        // field.
        selectCategory(editor, "TEL_LINK");
        set(editor, R.id.address_content_text, "sample-cafe.tel");
        // An empty description is refused.
        editor.findViewById(R.id.action_bar_add_item).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Description should not be empty", String.valueOf(((EditText) editor.findViewById(R.id.description_text)).getError()));
        assertFalse(editor.isFinishing());
        set(editor, R.id.description_text, "Cafe");
        editor.findViewById(R.id.action_bar_add_item).performClick();
        returnResult(list, add, editor);
        // The link is stored with a trailing dot added, so sample-cafe.tel becomes
        // sample-cafe.tel., with service key ntn and terminal false, unlike the seeded records.
        Map<String, Object> link = record("sample-cafe.tel.");
        assertNotNull(link);
        assertEquals(Arrays.asList("ntn"), link.get("serviceKeys"));
        assertEquals(Boolean.FALSE, link.get("terminal"));
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // With 20 contacts there is no adding.
        waitFor("20 contacts, no adding", () -> rows.getCount() == 20
                && list.findViewById(R.id.add_contact_information_item) == null);
        // The new link is the last item, at position 19. At 20 contacts the add item is gone, but
        // rearranging is still offered.
        assertEquals("sample-cafe.tel.", ((Contact) rows.getItemAtPosition(19)).getValue());
        assertNotNull(list.findViewById(R.id.rearrange_items));
    }

    @Test
    public void payPalItemsListOpensTheEditor() {
        seedThree();
        WelcomeScreenActivity hub = openHub(DOMAIN);
        PayPalItemsActivity list = start(PayPalItemsActivity.class, new Intent(hub, PayPalItemsActivity.class));
        ListView rows = waitForRows(list, 3);
        // Same three rows in the same order as the contacts list in j15.
        assertEquals(Arrays.asList("+4420123", "info@sample-shop.example", "www.sample-shop.example"), shownValues(rows));
        rows.getChildAt(2).performClick();
        Intent edit = waitForStarted(list);
        assertEquals(2, edit.getIntExtra("type", 0));
        EditContactInfoActivity editor = start(EditContactInfoActivity.class, edit);
        assertEquals("www.sample-shop.example", ((EditText) editor.findViewById(R.id.address_content_text)).getText().toString());
        set(editor, R.id.address_content_text, "http://shop.sample.example");
        editor.findViewById(R.id.action_bar_add_item).performClick();
        returnResult(list, edit, editor);
        // The scheme is not stored.
        assertEquals("shop.sample.example", record(13).get("value"));
        // The row is matched by contains, because its position after the reload is not checked.
        waitFor("the edited row", () -> shownValues(rows).contains("shop.sample.example"));
    }
}
