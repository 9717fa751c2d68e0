/*
 * Static network helpers with no shared state of their own: building an HTTP client with fixed
 * timeouts, checking connectivity, loading images into a LoadableImageView either through
 * ImageCache or straight from DataStore, and resolving the domain's logo by fetching the contact
 * list, picking the image contact and handing its URL to the cached loader. Every image path ends
 * in either setImageDrawable with the URL or resetToEmpty.
 */
package com.renterio.telnames.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.FetchItemListener;
import com.renterio.telnames.http.ImageCache;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.BasicResponseListener;
import com.renterio.telnames.model.Contact;
import com.renterio.telnames.model.ContactHelper;
import com.renterio.telnames.ui.widget.LoadableImageView;

import java.util.List;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Network helpers: HTTP clients, connectivity and loading images into LoadableImageViews.
 */
public class NetUtils {

    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * A new client each time, with its own cookie store.
     */
    public static DefaultHttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        // Both the connect and the read timeout are 30 seconds, so a stalled server fails the call
        // after that instead of hanging it.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        return new DefaultHttpClient(params);
    }

    public static boolean isActiveNetworkStateConnected() {
        ConnectivityManager manager = (ConnectivityManager) TelnamesApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one still connecting, gives false.
        return info != null && info.isConnected();
    }

    /**
     * Loads through the local image cache, keyed by the activity, which clears it on destroy. An
     * empty URL shows the placeholder.
     */
    public static void populateImageViewByUrl(final Activity activity, final LoadableImageView imageView, final String url) {
        // TextUtils.isEmpty also covers null, so a null URL never reaches the cache.
        if (TextUtils.isEmpty(url)) {
            imageView.resetToEmpty();
            return;
        }
        ImageCache.getInstance().getImageAndAddToFastCache(activity, url, imageView, new FetchItemListener<Bitmap>() {
            // Progress is not shown here; the logo path calls showLoading before calling in.
            @Override
            public void onProgressStarted() {
            }

            @Override
            public void onProgressFinished() {
            }

            // Results can arrive on a worker thread.
            @Override
            public void onSuccess(final Bitmap bitmap) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageDrawable(bitmap, url);
                    }
                });
            }

            @Override
            public void onFailure(Object obj) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.resetToEmpty();
                    }
                });
            }
        });
    }

    /**
     * Downloads the image directly, bypassing the local cache. isCache marks the server's cached
     * (session-bound) upload preview.
     */
    public static void asyncDomainImageRequestByUrl(final LoadableImageView imageView, final String url, boolean isCache) {
        // Loading shows before the request so the view shows progress while waiting.
        imageView.showLoading();
        DataStore.getInstance().getDomainImageByURL(new BasicResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast to Bitmap, so DataStore must deliver one on success.
                imageView.setImageDrawable((Bitmap) response, url);
            }

            @Override
            public void onFailure(Object response) {
                imageView.resetToEmpty();
            }
        }, url, isCache);
    }

    public static void asyncLoadDomainLogoRequest(Activity activity, LoadableImageView photoImage, boolean isForced) {
        // No retries: one request and its outcome.
        asyncLoadDomainLogoRequest(activity, photoImage, isForced, 0);
    }

    /**
     * Shows the domain's logo and stores its api id in the view tag, 0 meaning none. A failed
     * request is sent again while retries are left.
     */
    public static void asyncLoadDomainLogoRequest(final Activity activity, final LoadableImageView photoImage,
                                                  final boolean isForced, final int retries) {
        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object responseObject) {
                // The response is taken to be the domain's contact list; getImageContact gives the
                // contact to show or null.
                Contact imageContact = ContactHelper.getImageContact((List<Contact>) responseObject);

                if (imageContact != null) {
                    photoImage.showLoading();
                    // The contact value is stored without a scheme.
                    photoImage.setTag(imageContact.getApiId());
                    populateImageViewByUrl(activity, photoImage, "https://" + imageContact.getValue());
                } else {
                    photoImage.setTag(0);
                    photoImage.resetToEmpty();
                }
            }

            @Override
            public boolean onFailure(int responseCode, Object response, RestCall restCall) {
                // Each failure asks again with one retry fewer, so retries of 2 means up to three
                // requests before the tag is set to 0 and the placeholder shown.
                if (retries > 0) {
                    asyncLoadDomainLogoRequest(activity, photoImage, isForced, retries - 1);
                } else {
                    photoImage.setTag(0);
                    photoImage.resetToEmpty();
                }
                // The base listener's result is returned on every failure, retried or not.
                return super.onFailure(responseCode, response, restCall);
            }
        };

        // isForced is passed on unchanged to DataStore and to every retry.
        DataStore.getInstance().getContactListForced(listener, isForced);
    }

    /**
     * Fills the "{lang}" and "{region}" placeholders with the current locale.
     */
    public static String replaceLanguageAndRegion(String url) {
        Locale locale = Locale.getDefault();
        // Example: "/{lang}/{region}/" under an English US locale becomes "/en/US/"; every
        // occurrence is replaced, and a locale without a country leaves an empty region.
        return url.replace("{lang}", locale.getLanguage()).replace("{region}", locale.getCountry());
    }
}
