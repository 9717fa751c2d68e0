/*
 * Drives the hub screen and the screens it opens, checking each step against the stub server and
 * the stored preferences. Each test starts from openHub or logIn, clicks a view, and takes the
 * intent that click started with startNext, start or waitForStarted to bring up the next screen.
 * Server state is read and changed only while holding the server's monitor. Tests that alter an
 * account or domain restore it in a finally block, so later comparisons against PASSWORD or DOMAIN
 * still hold. Dialogs and toasts are read from Robolectric's shadows, idling the main looper first
 * wherever a click may post more work.
 */
package com.renterio.telnames.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvafen.tel.R;
import com.renterio.telnames.JobTestSupport;
import com.renterio.telnames.TelnamesPreferences;
import com.renterio.telnames.ui.widget.PublishingReminderDialog;
import com.renterio.telnames.utils.UiUtils;

/** The hub and what it opens: J5, J6, J8, J43, J44, J47, J48 and the tutorial. */
public class HubSettingsJobsTest extends JobTestSupport {

    /**
     * Casts without a check, so passing a view that is not a TextView throws ClassCastException
     * instead of returning text.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads the count under the server's lock, the same lock every other server access here takes;
     * logOutOrChangeAccount compares this value before and after.
     */
    private int sessions() {
        synchronized (server) {
            return server.sessionCount();
        }
    }

    /**
     * Clicks the hub's settings entry and starts the SettingsActivity that click asked for,
     * returning it ready for clicks.
     */
    private static SettingsActivity openSettings(WelcomeScreenActivity hub) {
        hub.findViewById(R.id.welcome_settings).performClick();
        return startNext(hub, SettingsActivity.class);
    }

    /**
     * Filters on isShowing so that a reminder already dismissed but still in the shadow's list of
     * shown dialogs is not counted; a result of 1 means exactly one live reminder.
     */
    private static int remindersShown() {
        int count = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PublishingReminderDialog && dialog.isShowing()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each hub entry must start its own screen; the final check that the server holds at least one
     * session shows the hub was reached through a real login.
     */
    @Test
    public void hubNavigation() {
        WelcomeScreenActivity hub = openHub(DOMAIN);
        assertEquals(DOMAIN, text(hub.findViewById(R.id.welcome_domain_name)));

        hub.findViewById(R.id.welcome_dashboard).performClick();
        assertNotNull(start(ProfileActivity.class, waitForStarted(hub)));
        hub.findViewById(R.id.welcome_design).performClick();
        assertNotNull(start(DesignActivity.class, waitForStarted(hub)));
        hub.findViewById(R.id.action_bar_view_telname).performClick();
        assertNotNull(start(ViewTelnamesActivity.class, waitForStarted(hub)));
        SettingsActivity settings = openSettings(hub);
        assertNotNull(settings.findViewById(R.id.settings_change_password));
        synchronized (server) {
            assertTrue(server.sessionCount() > 0);
        }
    }

    /**
     * The share entry must start a plain-text ACTION_SEND whose text is the share_default_message
     * string filled with the domain name.
     */
    @Test
    public void shareMyPage() {
        WelcomeScreenActivity hub = openHub(DOMAIN);
        hub.findViewById(R.id.welcome_share).performClick();
        Intent share = waitForStarted(hub);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(hub.getString(R.string.share_default_message, DOMAIN), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void publishingReminder() {
        DomainListActivity list = logIn();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The list needs at least two rows because the last step opens row 1, a domain not yet
        // visited in this test.
        waitFor("the domain list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);

        shadowOf(rows).performItemClick(0);
        startNext(list, WelcomeScreenActivity.class);
        assertEquals(1, remindersShown());
        // Thanks dismisses the reminder for this visit only, so opening row 0 again must show it
        // once more.
        ShadowDialog.getLatestDialog().findViewById(R.id.publishing_reminder_thanks_button).performClick();
        assertEquals(0, remindersShown());

        shadowOf(rows).performItemClick(0);
        startNext(list, WelcomeScreenActivity.class);
        assertEquals("the reminder comes again", 1, remindersShown());
        // The don't-show button dismisses the reminder and clears the publish-reminder preference,
        // so no later hub visit shows it.
        ShadowDialog.getLatestDialog().findViewById(R.id.publishing_reminder_dont_show_button).performClick();
        assertEquals(0, remindersShown());

        shadowOf(rows).performItemClick(1);
        startNext(list, WelcomeScreenActivity.class);
        assertEquals("not again after \"don't show\"", 0, remindersShown());
        assertFalse(TelnamesPreferences.ApplicationSettings.isPublishReminder());
    }

    @Test
    public void changePassword() {
        SettingsActivity settings = openSettings(openHub(DOMAIN));
        settings.findViewById(R.id.settings_change_password).performClick();
        ChangePasswordActivity change = startNext(settings, ChangePasswordActivity.class);
        // The finally block puts PASSWORD back even when an assertion fails, so the shared account
        // still matches what logIn and other checks expect.
        try {
            ((EditText) change.findViewById(R.id.change_password_new_password)).setText("fresh-pass7");
            ((EditText) change.findViewById(R.id.change_password_retype)).setText("fresh-pass7");
            change.findViewById(R.id.action_bar_add_item).performClick();
            waitFor("the screen to close", change::isFinishing);
            synchronized (server) {
                assertEquals("fresh-pass7", server.account(USER).password);
            }
        } finally {
            synchronized (server) {
                server.account(USER).password = PASSWORD;
            }
        }
    }

    @Test
    public void changePasswordChecksBothFields() {
        SettingsActivity settings = openSettings(openHub(DOMAIN));
        settings.findViewById(R.id.settings_change_password).performClick();
        ChangePasswordActivity change = startNext(settings, ChangePasswordActivity.class);
        EditText first = (EditText) change.findViewById(R.id.change_password_new_password);
        EditText second = (EditText) change.findViewById(R.id.change_password_retype);
        View accept = change.findViewById(R.id.action_bar_add_item);

        // With both fields empty, both get the error_enter_valid_value error.
        accept.performClick();
        assertEquals(change.getString(R.string.error_enter_valid_value), first.getError().toString());
        assertEquals(change.getString(R.string.error_enter_valid_value), second.getError().toString());

        // Five characters, "abc12", pass the empty check but fail the length check on the first
        // field; six characters, "abc123", pass it.
        first.setText("abc12");
        second.setText("abc12");
        accept.performClick();
        assertEquals(change.getString(R.string.messages_password_too_short), first.getError().toString());

        // Equal lengths but different text puts the mismatch error on the retype field, not the
        // first.
        first.setText("abc123");
        second.setText("abc124");
        accept.performClick();
        assertEquals(change.getString(R.string.messages_password_dont_match), second.getError().toString());

        // Idling the looper lets any posted work run, so the not-finishing and unchanged-password
        // checks cover posted saves too.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(change.isFinishing());
        synchronized (server) {
            assertEquals(PASSWORD, server.account(USER).password);
        }
    }

    /** Opens the Google Analytics screen from Settings and waits for the stored id. */
    private GoogleAnalyticsActivity openAnalytics(String stored) {
        synchronized (server) {
            server.domain(DOMAIN).googleAnalyticsId = stored;
        }
        SettingsActivity settings = openSettings(openHub(DOMAIN));
        settings.findViewById(R.id.settings_google_analytics).performClick();
        GoogleAnalyticsActivity analytics = startNext(settings, GoogleAnalyticsActivity.class);
        EditText field = (EditText) analytics.findViewById(R.id.edit_text);
        waitFor("the stored id", () -> stored.equals(field.getText().toString()));
        return analytics;
    }

    private String storedAnalyticsId() {
        synchronized (server) {
            return server.domain(DOMAIN).googleAnalyticsId;
        }
    }

    @Test
    public void setGoogleAnalyticsId() {
        GoogleAnalyticsActivity analytics = openAnalytics("UA-1-1");
        ((EditText) analytics.findViewById(R.id.edit_text)).setText("UA-2024-7");
        analytics.findViewById(R.id.action_bar_add_item).performClick();
        waitFor("the screen to close", analytics::isFinishing);
        assertEquals("UA-2024-7", storedAnalyticsId());
    }

    @Test
    public void googleAnalyticsIdChecksAndRefusal() {
        GoogleAnalyticsActivity analytics = openAnalytics("UA-5-5");
        EditText field = (EditText) analytics.findViewById(R.id.edit_text);
        // A value in this form is refused on the device: an alert shows error_empty_value, the
        // field gets an error, and the stored id stays unchanged.
        field.setText("G-ABC123");
        analytics.findViewById(R.id.action_bar_add_item).performClick();
        assertEquals(analytics.getString(R.string.error_empty_value),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotNull(field.getError());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(analytics.isFinishing());
        assertEquals("UA-5-5", storedAnalyticsId());

        // The server refuses the save (the domain left the account): its message shows.
        synchronized (server) {
            // Taking the domain out of the account makes the server refuse the next save with an
            // "Unknown domain" message; the screen shows that message as a toast, empties the
            // field and stays open.
            server.account(USER).domains.remove(DOMAIN);
        }
        try {
            field.setText("UA-9-9");
            analytics.findViewById(R.id.action_bar_add_item).performClick();
            waitFor("the refusal", () -> ("Unknown domain: " + DOMAIN).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", field.getText().toString());
            assertFalse(analytics.isFinishing());
        } finally {
            synchronized (server) {
                // Putting the domain back at index 0 restores the account's original first domain.
                server.account(USER).domains.add(0, DOMAIN);
            }
        }
        assertEquals("UA-5-5", storedAnalyticsId());

        // An empty value is accepted and clears the stored id on the server.
        field.setText("");
        analytics.findViewById(R.id.action_bar_add_item).performClick();
        waitFor("the screen to close", analytics::isFinishing);
        assertEquals("", storedAnalyticsId());
    }

    @Test
    public void logOutOrChangeAccount() {
        SettingsActivity settings = openSettings(openHub(DOMAIN));
        // Taken after settings opens, so the only change the checks see comes from the dialogs
        // below.
        int sessions = sessions();

        // Change account asks first; Cancel keeps the session.
        settings.findViewById(R.id.settings_change_telnames_account).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.logout_of_telnames), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(sessions, sessions());

        // Confirming logout must start LandingScreenActivity with FLAG_ACTIVITY_CLEAR_TOP, end
        // exactly one server session, and leave the stored app password empty.
        settings.findViewById(R.id.logout).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent landing = waitForStarted(settings);
        assertEquals(LandingScreenActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(sessions - 1, sessions());
        assertEquals("", TelnamesPreferences.ApplicationSettings.getAppPassword());
    }

    @Test
    public void previewLivePage() {
        WelcomeScreenActivity hub = openHub(DOMAIN);
        hub.findViewById(R.id.action_bar_view_telname).performClick();
        ViewTelnamesActivity preview = startNext(hub, ViewTelnamesActivity.class);
        WebView web = (WebView) preview.findViewById(R.id.webview_view_telnames);
        ShadowWebView shadowWeb = shadowOf(web);
        // The preview opens the domain over plain http.
        assertEquals("http://" + DOMAIN, shadowWeb.getLastLoadedUrl());
        ViewFlipper flipper = (ViewFlipper) preview.findViewById(R.id.view_telnames_web_flipper);

        // Pages now load: a link on the page opens in place, refresh goes back to the page itself.
        shadowWeb.performSuccessfulPageLoadClientCallbacks();
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://" + DOMAIN + "/about");
        assertEquals("http://" + DOMAIN + "/about", shadowWeb.getLastLoadedUrl());
        preview.findViewById(R.id.action_bar_refresh_telname).performClick();
        assertEquals("http://" + DOMAIN, shadowWeb.getLastLoadedUrl());
        assertTrue(shadowWeb.wasClearHistoryCalled());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After idling, the flipper shows child 0 and the refresh message is visible.
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.view_telnames_refresh_message).getVisibility());

        // mailto: and tel: are handed to other apps.
        for (String link : new String[] {"mailto:info@" + DOMAIN, "tel:+441234567"}) {
            assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, link));
            Intent handed = shadowOf(preview).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, handed.getAction());
            assertEquals(link, handed.getDataString());
        }
        assertEquals("http://" + DOMAIN, shadowWeb.getLastLoadedUrl());
    }

    /** A quick horizontal swipe on the view, from one x to another. */
    private static void swipe(View view, float fromX, float toX) {
        // All three events share one down time, arriving 40 ms apart (80 ms in all) at a fixed y
        // of 300; a fromX larger than toX moves left.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /**
     * The about screen is reached from a landing screen built directly, not through login.
     */
    @Test
    public void tutorial() {
        Activity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        UiUtils.showAboutActivity(landing);
        AboutScreenActivity about = startNext(landing, AboutScreenActivity.class);
        ViewFlipper pages = (ViewFlipper) about.findViewById(R.id.about_tutorial_flipper);
        assertEquals(0, pages.getDisplayedChild());

        // Left swipes move forward: page 0 to 1 to 2. Right swipes move back: 2 to 1 to 0, and one
        // more wraps to the last child.
        swipe(pages, 400, 100);
        assertEquals(1, pages.getDisplayedChild());
        swipe(pages, 400, 100);
        assertEquals(2, pages.getDisplayedChild());
        swipe(pages, 100, 400);
        assertEquals(1, pages.getDisplayedChild());
        swipe(pages, 100, 400);
        swipe(pages, 100, 400);
        assertEquals("it wraps round to the last page", pages.getChildCount() - 1, pages.getDisplayedChild());

        // Closing finishes the about screen with RESULT_OK.
        about.findViewById(R.id.about_tutorial_close).performClick();
        assertTrue(about.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
    }
}
