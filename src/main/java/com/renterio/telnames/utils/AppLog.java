/*
 * Static logging shortcuts that pass straight through to android.util.Log; each level has a form
 * taking a tag and a form using TAG, and exception logs at error level with the stack trace.
 */
package com.renterio.telnames.utils;

import android.util.Log;

/**
 * Static wrapper over android.util.Log. The one-argument forms log under the app's tag.
 */
public class AppLog {

    private static final String TAG = "TelnamesApp";

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void exception(String tag, Throwable throwable) {
        // With no message given, the throwable's toString is used, or "null" when the throwable is
        // null.
        exception(tag, throwable, String.valueOf(throwable));
    }

    public static void exception(String tag, Throwable throwable, String message) {
        Log.e(tag, message, throwable);
    }
}
