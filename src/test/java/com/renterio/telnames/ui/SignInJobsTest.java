/*
 * Covers the steps before the hub. These are logging in from the landing screen, the local checks
 * and server answers for login and password retrieval, and the support mail and app version on the
 * info and settings screens. They also include picking a domain from the list. Each test drives
 * real activities under Robolectric and checks what shows, namely the latest dialog, alert or
 * toast. It also checks counts on the shared test server: sessions for logins and mails for
 * retrievals. Every access to server holds its monitor, so a count is never read while another
 * thread is changing it.
 */
package com.renterio.telnames.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvafen.tel.R;
import com.renterio.telnames.JobTestSupport;
import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.model.Folder;

/** Log in, password retrieval, support e-mail and choosing a domain (J1-J4, J45, J46). */
public class SignInJobsTest extends JobTestSupport {

    /**
     * Address expected on the info screen and in the support mail once a domain has been opened.
     */
    private static final String SUPPORT = "support@localhost";

    /** Opens the login dialog on the landing screen and types the three fields. */
    private static Dialog loginDialog(LandingScreenActivity landing, String domain, String user, String password) {
        // latestDialog picks up the dialog the login button has just opened; any field may be set
        // to an empty string.
        landing.findViewById(R.id.splash_login_button).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.domain_name)).setText(domain);
        ((EditText) dialog.findViewById(R.id.user_name)).setText(user);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        return dialog;
    }

    /**
     * Sessions on the server; compared before and after to show whether a login took place.
     */
    private int sessions() {
        synchronized (server) {
            return server.sessionCount();
        }
    }

    /**
     * Mails the server has sent; the next one will sit at the index equal to this count.
     */
    private int mails() {
        synchronized (server) {
            return server.mails.size();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The message of the newest alert dialog, once one other than the given one shows. */
    private static String nextAlert(AlertDialog before) {
        // With before set, an alert already on screen is skipped; with null, the first alert that
        // shows will do.
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The wait covers a list that fills after the activity opens; each row's name is then read
     * from its Folder, in adapter order.
     */
    private static String[] listed(ListView rows) {
        waitFor("the domain list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        String[] names = new String[rows.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Folder) rows.getAdapter().getItem(i)).getName();
        }
        return names;
    }

    @Test
    public void logInFromTheLandingScreen() {
        int sessions = sessions();
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        // The password is left empty first, so the button can be checked with one field missing.
        Dialog dialog = loginDialog(landing, LOGIN_DOMAIN, USER, "");
        View login = dialog.findViewById(R.id.login_button);
        assertFalse("Login waits for all three fields", login.isEnabled());
        ((EditText) dialog.findViewById(R.id.password)).setText(PASSWORD);
        assertTrue(login.isEnabled());
        login.performClick();

        // startNext takes the activity the landing screen launched; the account's two domains must
        // be listed in exactly this order.
        DomainListActivity list = startNext(landing, DomainListActivity.class);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("sample-shop.tel", "sample-cafe.tel"), Arrays.asList(listed(rows)));
        // One successful login opens exactly one session.
        assertEquals(sessions + 1, sessions());

        // The next opening of the dialog is filled with what was typed.
        landing.findViewById(R.id.splash_login_button).performClick();
        assertEquals(LOGIN_DOMAIN, text(dialog.findViewById(R.id.domain_name)));
        assertEquals(USER, text(dialog.findViewById(R.id.user_name)));
        assertEquals(PASSWORD, text(dialog.findViewById(R.id.password)));
        // With all three fields kept, the login button is enabled at once.
        assertTrue(dialog.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void logInIsRefusedForWrongPasswordOrDomain() {
        int sessions = sessions();
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        Dialog dialog = loginDialog(landing, LOGIN_DOMAIN, USER, "wrong-pass");
        dialog.findViewById(R.id.login_button).performClick();
        // The server's refusal arrives as an alert carrying its message.
        assertEquals("Invalid user name or password", nextAlert(null));
        assertTrue("the form is back for another try", dialog.findViewById(R.id.login_button).isEnabled());

        // Not a .tel name: refused before any lookup.
        ((EditText) dialog.findViewById(R.id.domain_name)).setText("sample-account.com");
        ((EditText) dialog.findViewById(R.id.password)).setText(PASSWORD);
        // The wrong-password alert is remembered so the later check waits for a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.login_button).performClick();
        // The toast is the only feedback here; both buttons must be usable again.
        assertEquals(landing.getString(R.string.error_messages_domain_is_not_valid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.login_button).isEnabled() && dialog.findViewById(R.id.cancel_button).isEnabled());

        // A .tel name the DNS does not know.
        ((EditText) dialog.findViewById(R.id.domain_name)).setText("nobody-here");
        // nobody-here passes the local check but fails the lookup, so the same message arrives as
        // an alert instead of a toast.
        dialog.findViewById(R.id.login_button).performClick();
        assertEquals(landing.getString(R.string.error_messages_domain_is_not_valid), nextAlert(before));

        // Across all three failures no screen was started and no session was opened.
        assertNull(shadowOf(landing).getNextStartedActivity());
        assertEquals(sessions, sessions());
    }

    @Test
    public void retrieveForgottenPassword() {
        int mails = mails();
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        // The password form is reached through the landing screen's more-info button and then the
        // info screen.
        landing.findViewById(R.id.splash_moreinfo_button).performClick();
        InfoScreenActivity info = startNext(landing, InfoScreenActivity.class);
        info.findViewById(R.id.about_retrieve_password_button).performClick();
        Dialog dialog = latestDialog();
        View ok = dialog.findViewById(R.id.retrieve_password_button);
        ((EditText) dialog.findViewById(R.id.domain_name)).setText(LOGIN_DOMAIN);
        // With only the domain set, OK stays disabled until the e-mail is typed too.
        assertFalse("OK waits for both fields", ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.domain_email)).setText("sampleuser@mail.example");
        ok.performClick();

        // On success the dialog closes and the confirmation names the address.
        assertEquals("Your login details have been sent to sampleuser@mail.example", nextAlert(null));
        assertFalse(dialog.isShowing());
        // If two mails existed before, the new one is at index 2; it must begin with the recipient
        // line.
        synchronized (server) {
            assertEquals(mails + 1, server.mails.size());
            assertTrue(server.mails.get(mails).startsWith("sampleuser@mail.example\n"));
        }
    }

    @Test
    public void retrievePasswordChecksInputAndShowsServerRefusal() {
        int mails = mails();
        InfoScreenActivity info = Robolectric.buildActivity(InfoScreenActivity.class).setup().get();
        info.findViewById(R.id.about_retrieve_password_button).performClick();
        Dialog dialog = latestDialog();
        EditText domain = (EditText) dialog.findViewById(R.id.domain_name);
        EditText email = (EditText) dialog.findViewById(R.id.domain_email);
        View ok = dialog.findViewById(R.id.retrieve_password_button);

        // "a" fails the domain check, giving a toast plus an error on the domain field.
        domain.setText("a");
        email.setText("sampleuser@mail.example");
        ok.performClick();
        assertEquals(info.getString(R.string.error_messages_domain_is_not_valid), ShadowToast.getTextOfLatestToast());
        assertNotNull(domain.getError());

        domain.setText(LOGIN_DOMAIN);
        // An address without @ fails the e-mail check the same way, with the error on the e-mail
        // field.
        email.setText("sampleuser-at-mail");
        ok.performClick();
        assertEquals(info.getString(R.string.error_messages_email_is_not_valid), ShadowToast.getTextOfLatestToast());
        assertNotNull(email.getError());

        // Both fields now pass the local checks, so the request is made and the server's refusal
        // shows as an alert.
        email.setText("stranger@mail.example");
        ok.performClick();
        assertEquals("No account is registered with this e-mail address", nextAlert(null));
        assertTrue("the dialog stays for another try", dialog.isShowing() && ok.isEnabled());
        // No mail was sent for any of the three attempts.
        assertEquals(mails, mails());
    }

    @Test
    public void emailSupportAndAppVersion() {
        InfoScreenActivity info = Robolectric.buildActivity(InfoScreenActivity.class).setup().get();
        // The expected text is the about_app_version format filled in with the version from
        // UiUtils.
        String version = info.getString(R.string.about_app_version, appVersion(info));
        assertEquals(version, text(info.findViewById(R.id.about_app_version)));
        // INVISIBLE, not GONE, so the section keeps its space while hidden.
        assertEquals("no support address before the first login", View.INVISIBLE,
                info.findViewById(R.id.about_screen_support_section).getVisibility());

        WelcomeScreenActivity hub = openHub(DOMAIN);
        // A new info screen is built so it reads the state after the hub has opened.
        info = Robolectric.buildActivity(InfoScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, info.findViewById(R.id.about_screen_support_section).getVisibility());
        assertEquals(SUPPORT, text(info.findViewById(R.id.about_screen_support_email)));
        info.findViewById(R.id.about_email_support_button).performClick();
        // The support button starts a chooser that wraps the mail intent.
        assertSupportMail(shadowOf(info).getNextStartedActivity());

        hub.findViewById(R.id.welcome_settings).performClick();
        SettingsActivity settings = startNext(hub, SettingsActivity.class);
        // Settings shows the bare version, not the formatted about string.
        assertEquals(appVersion(info), text(settings.findViewById(R.id.settings_app_version_text)));
        settings.findViewById(R.id.settings_email_support).performClick();
        assertSupportMail(shadowOf(settings).getNextStartedActivity());
    }

    /**
     * A non-empty version keeps the equality checks from passing on two empty texts.
     */
    private static String appVersion(android.content.Context context) {
        String version = com.renterio.telnames.utils.UiUtils.getAppVersion(context);
        assertFalse(version.isEmpty());
        return version;
    }

    /**
     * The started intent must be a chooser whose EXTRA_INTENT is an ACTION_SEND of type
     * message/rfc822 addressed to the support address only.
     */
    private static void assertSupportMail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Arrays.asList(SUPPORT), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void chooseDomain() {
        // logIn lands on the domain list.
        DomainListActivity list = logIn();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The cafe's row is found by name, so the test holds whatever position it has.
        int cafe = Arrays.asList(listed(rows)).indexOf("sample-cafe.tel");
        shadowOf(rows).performItemClick(cafe);
        WelcomeScreenActivity hub = startNext(list, WelcomeScreenActivity.class);
        assertEquals("sample-cafe.tel", text(hub.findViewById(R.id.welcome_domain_name)));
        // The choice is also kept as the app's current domain.
        assertEquals("sample-cafe.tel", TelnamesApp.getCurrentDomain());
        synchronized (server) {
            // The list must match the account's domains on the server, in the same order.
            assertEquals(Arrays.asList(listed(rows)), server.account(USER).domains);
        }
    }

    @Test
    public void chooseDomainOpensTheHubDirectlyForOnlyOneDomain() {
        // With one domain left, the list opens the hub itself and finishes.
        synchronized (server) {
            server.account(USER).domains.remove("sample-cafe.tel");
        }
        try {
            DomainListActivity list = logIn();
            WelcomeScreenActivity hub = startNext(list, WelcomeScreenActivity.class);
            assertTrue(list.isFinishing());
            assertEquals(DOMAIN, text(hub.findViewById(R.id.welcome_domain_name)));
        } finally {
            synchronized (server) {
                server.account(USER).domains.add("sample-cafe.tel");
            }
        }
    }

    @Test
    public void switchDomainFromSettings() {
        WelcomeScreenActivity hub = openHub(DOMAIN);
        // Sessions are counted after the hub has opened, so only the switch is measured.
        int sessions = sessions();
        hub.findViewById(R.id.welcome_settings).performClick();
        SettingsActivity settings = startNext(hub, SettingsActivity.class);
        settings.findViewById(R.id.settings_show_telnames).performClick();
        Intent started = waitForStarted(settings);
        // The flag bit must be clear, so starting the list does not clear the activities above an
        // earlier one.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DomainListActivity list = start(DomainListActivity.class, started);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        shadowOf(rows).performItemClick(Arrays.asList(listed(rows)).indexOf("sample-cafe.tel"));
        WelcomeScreenActivity other = startNext(list, WelcomeScreenActivity.class);
        assertEquals("sample-cafe.tel", text(other.findViewById(R.id.welcome_domain_name)));
        assertEquals("sample-cafe.tel", TelnamesApp.getCurrentDomain());
        assertEquals("the same session goes on", sessions, sessions());
    }
}
