/*
 * Each test gets a fresh server state in startStandIns; start records every ActivityController it
 * builds in sStarted, and settle pauses those still resumed and then waits until JsonHandler has
 * no pending requests for DataStore. The helpers build on waitFor, which pumps the main looper, so
 * screen flows such as logIn and openHub chain start, startNext and returnResult in the order a
 * user moves through the app.
 */
package com.renterio.telnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvafen.tel.R;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.JsonHandler;
import com.renterio.telnames.ui.DomainListActivity;
import com.renterio.telnames.ui.LandingScreenActivity;
import com.renterio.telnames.ui.WelcomeScreenActivity;

import stubs.server.HostingState;
import stubs.server.StandIns;

/**
 * Base of the job tests: starts the stand-in server and DNS, and drives the screens as the host
 * would (starting the activity an Intent names, handing a result back to its caller).
 */
@RunWith(AppTestRunner.class)
public abstract class JobTestSupport {

    /**
     * logIn types the first three into the login dialog.
     */
    public static final String LOGIN_DOMAIN = "sample-account";
    public static final String USER = "sampleuser";
    public static final String PASSWORD = "sample-pass1";
    public static final String DOMAIN = "sample-shop.tel";

    /** What the stand-in server holds. */
    protected HostingState server;

    /**
     * Static so it spans the whole test class run; settle empties it after every test.
     */
    private static final List<ActivityController<?>> sStarted = new ArrayList<ActivityController<?>>();

    @Before
    public void startStandIns() {
        server = StandIns.startAll();
    }

    /**
     * What a test leaves running ends within it: its screens pause (which stops the dashboard's
     * timed refresh) and the calls in flight come back, so none reaches the next test's new app.
     */
    @After
    public void settle() {
        for (ActivityController<?> controller : sStarted) {
            if (controller.get().isResumed()) {
                controller.pause();
            }
        }
        sStarted.clear();
        waitFor("the calls in flight", () -> !JsonHandler.getInstance().requestsPending(DataStore.getInstance()));
    }

    /** Runs the main looper until the condition holds; the network works on real threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Deadline of 20 seconds from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs what the main looper has queued, such as callbacks posted from network
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop and the test.
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep lets worker threads progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that Intent. */
    public static Intent waitForStarted(Activity from) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity takes the Intent off the shadow's queue, so each started Intent
        // is returned once; the array lets the lambda store it.
        waitFor("a started activity", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the activity that the Intent names, as the host does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("nothing was started", intent);
        // Compares by class name so a wrong screen fails the test here instead of later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume so it is ready to be clicked.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sStarted.add(controller);
        return controller.get();
    }

    /** Waits for the activity to start the given screen, and starts it. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        return start(type, waitForStarted(from));
    }

    /** Hands the finished child's result back to its caller, as the host does. */
    public static void returnResult(Activity caller, Intent started, Activity child) {
        waitFor("the screen to finish", child::isFinishing);
        // The result code and Intent the child set before finishing go to the caller's
        // onActivityResult, matched by the Intent that started the child.
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Idling lets the caller's reaction to the result run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in from the launcher with the sample account and gives the domain list. */
    public static DomainListActivity logIn() {
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        landing.findViewById(R.id.splash_login_button).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.domain_name)).setText(LOGIN_DOMAIN);
        ((EditText) dialog.findViewById(R.id.user_name)).setText(USER);
        ((EditText) dialog.findViewById(R.id.password)).setText(PASSWORD);
        dialog.findViewById(R.id.login_button).performClick();
        // Logging in is asynchronous, so this waits for the landing screen to start the domain
        // list.
        return startNext(landing, DomainListActivity.class);
    }

    /** Logs in and opens the hub of the given domain from the domain list. */
    public static WelcomeScreenActivity openHub(String domain) {
        DomainListActivity list = logIn();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Waits until the adapter exists and holds at least two rows.
        waitFor("the domain list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Every row is read as a Folder and matched on its name.
            if (domain.equals(((com.renterio.telnames.model.Folder) rows.getAdapter().getItem(i)).getName())) {
                // The click on the matching row must start WelcomeScreenActivity, or the assertion
                // in start fails.
                shadowOf(rows).performItemClick(i);
                return startNext(list, WelcomeScreenActivity.class);
            }
        }
        throw new AssertionError("domain not listed: " + domain);
    }
}
