/*
 * Starts the launcher activity under Robolectric and prints each visible non-empty text on its
 * screen. The server and the dns.server property come from JobTestSupport. start finds the
 * launcher in the manifest, builds the activity up to visible, then passes the decor view to
 * print, which walks the tree depth-first.
 */
package com.renterio.telnames;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's start, with Robolectric as the host: the stand-in server and DNS run (see
 * JobTestSupport), the launcher activity named by the manifest starts, and what its screen shows
 * is printed. Run it with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends JobTestSupport {

    @Test
    public void start() throws Exception {
        // The activity is found through the manifest's launcher entry, so the test follows
        // whichever activity is marked as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launch);
        // asSubclass throws ClassCastException if the named component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        System.out.println("Started " + launcher.getSimpleName() + "; stand-in server at " + server.baseUrl
                + ", dns.server=" + System.getProperty("dns.server") + "; the screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE ends the walk there, so none of its children print either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts extend TextView, so they print too, tagged with their class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
