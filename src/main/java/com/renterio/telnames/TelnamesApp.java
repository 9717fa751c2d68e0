/*
 * Keeps the process-wide state that screens read through static accessors, and sets up networking
 * once when the process starts. onCreate captures the application context, derives the debug flag,
 * loads the saved service root and registers TelnamesApi with the RestController, so a request
 * built before onCreate finds no registered service. The current domain and profile id are
 * coupled: changing the domain zeroes the profile id, so a new profile id must be set after the
 * domain. The image loader keeps decoded bitmaps in a small in-memory cache keyed by URL.
 */
package com.renterio.telnames;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renterio.telnames.http.experimental.api.TelnamesApi;
import com.renterio.telnames.http.experimental.core.RestController;
import com.renterio.telnames.utils.UiUtils;

import greendroid.app.GDApplication;

/**
 * Application class. Holds the app-wide state the screens share: the domain being edited, its
 * active profile, the session cookie and the service root URL.
 */
public class TelnamesApp extends GDApplication {

    /**
     * Counted in entries, not bytes, because the LruCache below does not override sizeOf: at most
     * 20 bitmaps stay cached, and the least recently used is dropped first.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    public static boolean DEBUG_MODE = false;

    /**
     * Value of the session cookie after the last REST call, written on the network thread.
     */
    public static volatile String mCookie = null;

    private static Context sAppContext;
    private static String sServiceApi = "";
    private static String sCurrentDomain = "";
    private static int sCurrentProfileId = 0;
    private static ImageLoader sImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        // Set from the debuggable flag of the installed package, so it follows the manifest of the
        // running build.
        DEBUG_MODE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // Preferences are initialised first because the next line reads the saved service URL from
        // them.
        TelnamesPreferences.ApplicationSettings.init();
        // The service saved at the last login; empty until the next login resolves one.
        setServiceApi(TelnamesPreferences.ApplicationSettings.getServiceUrl());
        RestController.getInstance().addServiceApi(TelnamesApi.Method.class, new TelnamesApi());

        sImageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getAppVersion() {
        return UiUtils.getAppVersion(sAppContext);
    }

    public static String getCurrentDomain() {
        return sCurrentDomain;
    }

    /**
     * The only caller passes false; the flag changes nothing. A new domain drops the active
     * profile of the previous one.
     */
    public static void setCurrentDomain(String domain, boolean flag) {
        if (domain == null) {
            domain = "";
        }
        // Example: moving from "a.tel" to "b.tel" resets profile 5 to 0, while setting "a.tel"
        // again keeps 5. Null counts as the empty domain.
        if (!domain.equals(sCurrentDomain)) {
            sCurrentProfileId = 0;
        }
        sCurrentDomain = domain;
    }

    public static void setDomain(String domain) {
        setCurrentDomain(domain, false);
    }

    public static int getCurrentProfileId() {
        return sCurrentProfileId;
    }

    public static void setCurrentProfileId(int profileId) {
        sCurrentProfileId = profileId;
    }

    /**
     * The root URL of the service, for example "http://host/".
     */
    public static String getServiceApi() {
        return sServiceApi;
    }

    public static void setServiceApi(String url) {
        sServiceApi = url;
    }

    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }
}
