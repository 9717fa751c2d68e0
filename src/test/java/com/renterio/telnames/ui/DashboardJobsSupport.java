/*
 * Base for the dashboard job tests. It reads the domain's primary keywords from the server, and it
 * opens ProfileActivity from the hub while keeping the activity's controller. After each test, the
 * dashboard is taken through pause, stop and destroy, and the main looper is idled until it stays
 * empty. map and list build server records in the shape the app's parsers read.
 */
package com.renterio.telnames.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvafen.tel.R;
import com.renterio.telnames.JobTestSupport;

/** Helpers of the dashboard job tests: the dashboard opened from the hub, and server records. */
public abstract class DashboardJobsSupport extends JobTestSupport {

    static final String CAFE = "sample-cafe.tel";

    /** The value of the domain's primary keyword with the given field, or null. */
    String keyword(String domain, String field) {
        // Returns null both when no keyword has the field and when the domain has none.
        Map<String, Object> keyword = primary(domain, field);
        return keyword == null ? null : (String) keyword.get("value");
    }

    /** A copy of the domain's primary keyword with the given field, or null. */
    Map<String, Object> primary(String domain, String field) {
        synchronized (server) {
            // The first keyword whose field matches counts as the primary. A copy is returned so
            // the caller reads it after the lock is released.
            for (Map<String, Object> keyword : server.domain(domain).keywords) {
                if (field.equals(keyword.get("field"))) {
                    return new LinkedHashMap<String, Object>(keyword);
                }
            }
        }
        return null;
    }

    /**
     * Null until openDashboard runs. Only a test that opened the dashboard gets the lifecycle
     * teardown.
     */
    ActivityController<ProfileActivity> mDashboard;

    ProfileActivity openDashboard(String domain) {
        WelcomeScreenActivity hub = openHub(domain);
        hub.findViewById(R.id.welcome_dashboard).performClick();
        Intent intent = waitForStarted(hub);
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        // Built through a controller rather than the inherited start, so leaveDashboard can later
        // drive its lifecycle.
        mDashboard = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        return mDashboard.get();
    }

    /**
     * Leaves the dashboard as the host does, which stops its pending refresh, and lets the calls
     * still under way (the sections' retries) end here, before the next test's app starts.
     */
    @After
    public void leaveDashboard() {
        if (mDashboard != null) {
            mDashboard.pause().stop().destroy();
        }
        quiet();
    }

    /** Idles the main looper until nothing has arrived on it for half a second. */
    static void quiet() {
        // Counts consecutive idle checks and resets to zero when work is found. Ten calm checks,
        // 50 ms apart, make half a second.
        for (int calm = 0; calm < 10; ) {
            // Idleness is checked before idling, so work posted during the last sleep resets the
            // count.
            calm = shadowOf(Looper.getMainLooper()).isIdle() ? calm + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits, as a user does, until the loading dialogs have gone and the calls have ended. */
    static <T extends android.app.Activity> T loaded(T activity) {
        // Waits until no ProgressDialog is showing, then calls quiet to catch work posted after
        // the dialogs close.
        waitFor("the screen to load", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        quiet();
        return activity;
    }

    static boolean shown(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A record as the server keeps it: the given pairs, plus the record fields the parsers read. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Defaults are added only when the last pair's key is "serviceKeys", that is, the
        // second-to-last element. They go in first, so explicit pairs that follow override them.
        // For example, map("value", "x", "serviceKeys", list("web")) also gets terminal, global,
        // editable, category, groups and profiles.
        if (pairs.length > 0 && "serviceKeys".equals(pairs[pairs.length - 2])) {
            // In this recursive call the last key is "profiles", so no defaults are added again.
            map.putAll(map("terminal", true, "global", true, "editable", true, "category", "",
                    "groups", list(), "profiles", list()));
        }
        // The pairs are read as key, value, key, value, and so on.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        // A resizable ArrayList copy, not the fixed-size Arrays.asList view.
        return new ArrayList<Object>(Arrays.asList(items));
    }
}
