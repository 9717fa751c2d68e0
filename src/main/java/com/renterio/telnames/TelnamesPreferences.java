/*
 * Keeps the app's settings in static fields and mirrors each one into a private SharedPreferences
 * file, so reads come from memory and every write is saved at once with commit. Each of the two
 * settings groups has an init that should run before its getters are used. init first stamps the
 * stored schema version, then loads every stored value back through the setters.
 * ApplicationSettings.init also reports whether this start is a first run, an app upgrade or an
 * ordinary launch. loginUser and resetCredentials bundle several setters. The typeface helper maps
 * a text view's current bold and italic style onto one of four shared Typeface fields.
 */
package com.renterio.telnames;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renterio.telnames.model.TelnamesTelhosting;
import com.renterio.telnames.utils.AppLog;

public class TelnamesPreferences {

    /**
     * Tag passed to AppLog by both upgrade methods, so their log lines name the outer class.
     */
    private final static String CLASS_NAME = TelnamesPreferences.class.getSimpleName();

    /**
     * Holds a token, a token secret and a display name for each of three networks, all stored in
     * the "social_networking" file.
     */
    public static class SocialNetworking {

        /**
         * Written to "PrefsKey_Version" on every init; upgrade compares the stored value against
         * it.
         */
        public static final int PREFERENCES_VERSION = 1;

        /**
         * These fields have no initializer, so every getter returns null until init or the
         * matching setter has run.
         */
        private static String sFacebookTokenSecret;
        private static String sFacebookToken;
        private static String sTwitterTokenSecret;
        private static String sTwitterToken;
        private static String sLinkedInTokenSecret;
        private static String sLinkedInToken;
        private static String sFacebookName;
        private static String sTwitterName;
        private static String sLinkedInName;

        /**
         * Compares the stored schema version with the current one, logs when it is older, and
         * always writes the current version back.
         */
        private static void upgrade (SharedPreferences prefs) {

            // The default of 1 makes a file with no version key count as current, so the log
            // branch runs only when a value below 1 was stored.
            int oldVersion = prefs.getInt("PrefsKey_Version", 1);

            if (oldVersion < PREFERENCES_VERSION) {
                AppLog.e(CLASS_NAME, "Need to update preferences");
            }

            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("PrefsKey_Version", PREFERENCES_VERSION);

            // commit writes synchronously, so the version is on disk before init goes on to load
            // the values.
            editor.commit();
        }

        /**
         * Should run before any getter in this group; otherwise the getters return null.
         */
        public static void init () {
            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("social_networking", Context.MODE_PRIVATE);

            upgrade(prefs);

            // Values are loaded through the setters rather than straight into the fields, so each
            // one is also written back with its own commit, nine writes per init; a missing key is
            // read as "" and then stored as "".
            setFacebookTokenSecret(prefs.getString("PrefsKey_FacebookTokenSecret", ""));
            setFacebookToken(prefs.getString("PrefsKey_FacebookToken", ""));
            setFacebookName(prefs.getString("PrefsKey_FacebookName", ""));

            setTwitterTokenSecret(prefs.getString("PrefsKey_TwitterTokenSecret", ""));
            setTwitterToken(prefs.getString("PrefsKey_TwitterToken", ""));
            setTwitterName(prefs.getString("PrefsKey_TwitterName", ""));

            setLinkedInTokenSecret(prefs.getString("PrefsKey_LinkedInTokenSecret", ""));
            setLinkedInToken(prefs.getString("PrefsKey_LinkedInToken", ""));
            setLinkedInName(prefs.getString("PrefsKey_LinkedInName", ""));

        }

        /**
         * Every setter here uses the same pattern: update the cached field, then persist under a
         * fixed key. A null argument caches null, while SharedPreferences treats putString with
         * null as a removal, so the next init reads "" instead.
         */
        public static void setFacebookTokenSecret (String aFacebookTokenSecret) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("social_networking", Context.MODE_PRIVATE);
            sFacebookTokenSecret = aFacebookTokenSecret;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PrefsKey_FacebookTokenSecret", aFacebookTokenSecret);
            editor.commit();
        }

        /**
         * Returns the cached field only and never reads the file, so it reflects the last set or
         * init in this process.
         */
        public static String getFacebookTokenSecret () {

            return sFacebookTokenSecret;
        }

        public static void setFacebookToken (String aFacebookToken) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("social_networking", Context.MODE_PRIVATE);
            sFacebookToken = aFacebookToken;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PrefsKey_FacebookToken", aFacebookToken);
            editor.commit();
        }

        public static String getFacebookToken () {

            return sFacebookToken;
        }

        public static void setTwitterTokenSecret (String aTwitterTokenSecret) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("social_networking", Context.MODE_PRIVATE);
            sTwitterTokenSecret = aTwitterTokenSecret;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PrefsKey_TwitterTokenSecret", aTwitterTokenSecret);
            editor.commit();
        }

        public static String getTwitterTokenSecret () {

            return sTwitterTokenSecret;
        }

        public static void setTwitterToken (String aTwitterToken) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("social_networking", Context.MODE_PRIVATE);
            sTwitterToken = aTwitterToken;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PrefsKey_TwitterToken", aTwitterToken);
            editor.commit();
        }

        public static String getTwitterToken () {

            return sTwitterToken;
        }

        public static void setLinkedInTokenSecret (String aLinkedInTokenSecret) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("social_networking", Context.MODE_PRIVATE);
            sLinkedInTokenSecret = aLinkedInTokenSecret;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PrefsKey_LinkedInTokenSecret", aLinkedInTokenSecret);
            editor.commit();
        }

        public static String getLinkedInTokenSecret () {

            return sLinkedInTokenSecret;
        }

        public static void setLinkedInToken (String aLinkedInToken) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("social_networking", Context.MODE_PRIVATE);
            sLinkedInToken = aLinkedInToken;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PrefsKey_LinkedInToken", aLinkedInToken);
            editor.commit();
        }

        public static String getLinkedInToken () {

            return sLinkedInToken;
        }

        public static void setFacebookName (String aFacebookName) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("social_networking", Context.MODE_PRIVATE);
            sFacebookName = aFacebookName;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PrefsKey_FacebookName", aFacebookName);
            editor.commit();
        }

        public static String getFacebookName () {

            return sFacebookName;
        }

        public static void setTwitterName (String aTwitterName) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("social_networking", Context.MODE_PRIVATE);
            sTwitterName = aTwitterName;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PrefsKey_TwitterName", aTwitterName);
            editor.commit();
        }

        public static String getTwitterName () {

            return sTwitterName;
        }

        public static void setLinkedInName (String aLinkedInName) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("social_networking", Context.MODE_PRIVATE);
            sLinkedInName = aLinkedInName;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PrefsKey_LinkedInName", aLinkedInName);
            editor.commit();
        }

        public static String getLinkedInName () {

            return sLinkedInName;
        }
    }

    public static class TypeFaceSettings {

        /**
         * Package-private and static, so any code in this package can assign them; setTypeFace
         * passes whatever they hold straight to the view.
         */
        static Typeface FONT_REGULAR;
        static Typeface FONT_BOLD;
        static Typeface FONT_REGULAR_ITALIC;
        static Typeface FONT_BOLD_ITALIC;

        public static void init() {
        }

        /**
         * Chooses by the view's current style. Bold and italic gives FONT_BOLD_ITALIC, italic only
         * gives FONT_REGULAR_ITALIC, no bold gives FONT_REGULAR, and the remaining case, bold
         * without italic, gives FONT_BOLD. A bold, non-italic label therefore falls through the
         * first three tests to the last.
         */
        public static void setTypeFace(TextView v) {

            if (v.getTypeface().isBold() && v.getTypeface().isItalic()) {
                v.setTypeface(FONT_BOLD_ITALIC);
            } else if (!v.getTypeface().isBold() && v.getTypeface().isItalic()) {
                v.setTypeface(FONT_REGULAR_ITALIC);
            } else if (!v.getTypeface().isBold()) {
                v.setTypeface(FONT_REGULAR);
            } else if (v.getTypeface().isBold()) {
                v.setTypeface(FONT_BOLD);
            }
        }

        /**
         * Same mapping as the TextView overload; the compiler picks this overload when the
         * argument's declared type is Button.
         */
        public static void setTypeFace(Button v){

            if (v.getTypeface().isBold() && v.getTypeface().isItalic()){
                v.setTypeface(FONT_BOLD_ITALIC);
            } else if (!v.getTypeface().isBold() && v.getTypeface().isItalic()){
                v.setTypeface(FONT_REGULAR_ITALIC);
            } else if (!v.getTypeface().isBold()){
                v.setTypeface(FONT_REGULAR);
            }else if (v.getTypeface().isBold()){
                v.setTypeface(FONT_BOLD);
            }
        }

        /**
         * Same mapping again, selected when the declared type is EditText.
         */
        public static void setTypeFace(EditText v){

            if (v.getTypeface().isBold() && v.getTypeface().isItalic()){
                v.setTypeface(FONT_BOLD_ITALIC);
            } else if (!v.getTypeface().isBold() && v.getTypeface().isItalic()){
                v.setTypeface(FONT_REGULAR_ITALIC);
            } else if (!v.getTypeface().isBold()){
                v.setTypeface(FONT_REGULAR);
            }else if (v.getTypeface().isBold()){
                v.setTypeface(FONT_BOLD);
            }
        }

        public static void overrideFonts(final Context context, final View v) {


        }
    }

    /**
     * Holds the login domain, username, password, service URL, support email and publish-reminder
     * flag in the "app_settings" file.
     */
    public static class ApplicationSettings {

        /**
         * Default read for a missing "PrefsKey_Version"; upgrade takes it to mean no settings were
         * ever saved, that is, a first run.
         */
        public static final int NO_PREFERENCES_VERSION = -1;
        public static final int PREFERENCES_VERSION = 1;

        private static final String DOMAIN = "PrefsKey_Domain";
        private static final String USERNAME = "PrefsKey_Username";
        private static final String PASSWORD = "PrefsKey_Password";
        private static final String APP_VERSION = "PrefsKey_AppVersion";
        private static final String SERVICE_URL = "PrefsKey_ServiceUrl";
        private static final String SUPPORT_EMAIL = "PrefsKey_SupportEmail";
        /**
         * Stored values are found by this exact key text, so changing the string would make
         * previously saved reminder values unreachable.
         */
        private static final String PUBLISH_REMINDER = "PrefsKey_PublishRemminder";

        /**
         * These start as "" and true, so getters called before init return these defaults rather
         * than null.
         */
        private static String mDomain = "";
        private static String mUsername = "";
        private static String mPassword = "";
        private static String mServiceUrl = "";
        private static String mSupportEmail = "";
        private static boolean mPublishReminder = true;

        // Returns 0 on first run, 1 when the app version changed, -1 otherwise.
        private static int upgrade(final SharedPreferences prefs) {

            // Stays 0 only when no version was stored, which marks a first run.
            int updateType = 0;
            int oldVersion = prefs.getInt("PrefsKey_Version", NO_PREFERENCES_VERSION);
            String appVersion = TelnamesApp.getAppVersion();

            // Traced: stored version 1 with saved app version "2.0" and current "2.1" gives 1;
            // saved "2.1" and current "2.1" gives -1; a stored version but an empty or missing
            // saved app version also gives 1.
            if (oldVersion != NO_PREFERENCES_VERSION) {
                String savedVersion = prefs.getString(APP_VERSION, "");
                if (TextUtils.isEmpty(savedVersion) || !savedVersion.equalsIgnoreCase(appVersion)) {
                   updateType = 1;
                }else {
                    updateType = -1;
                }
            }

            // On a first run oldVersion is -1, which is below 1, so this log line also appears on
            // every fresh install.
            if (oldVersion < PREFERENCES_VERSION) {
                AppLog.e(CLASS_NAME, "Need to update preferences");
            }

            // Recording the current app version here means the next init with the same version
            // returns -1.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("PrefsKey_Version", PREFERENCES_VERSION);
            editor.putString(APP_VERSION, appVersion);
            editor.commit();

            return updateType;
        }

        /**
         * Calls upgrade before loading, so the returned code describes the state left by the
         * previous run and not by this one.
         */
        public static int init() {
            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);

            int updateType = upgrade(prefs);

            // As in the other group, each value is written back through its setter, and a missing
            // string key is stored as "".
            setAppDomain(prefs.getString(DOMAIN, ""));
            setAppUsername(prefs.getString(USERNAME, ""));
            setAppPassword(prefs.getString(PASSWORD, ""));
            setServiceUrl(prefs.getString(SERVICE_URL, ""));
            setSupportEmail(prefs.getString(SUPPORT_EMAIL, ""));
            // A missing reminder key defaults to true, matching the field's initial value.
            setPublishReminder(prefs.getBoolean(PUBLISH_REMINDER, true));
            return updateType;
        }

        /**
         * Stores a new login. The comparison with mUsername must come before setAppUsername,
         * because the setter overwrites the cached name. For example, a stored "user1" followed by
         * a login as "USER1" keeps the reminder, since the match ignores case. A null or empty
         * username always resets it.
         */
        public static void loginUser(final String domain, final String username, final String password, final TelnamesTelhosting telhosting) {

            if (TextUtils.isEmpty(username) || !username.equalsIgnoreCase(mUsername)) {
                // a different or empty user gets the publish reminder again
                setPublishReminder(true);
            }
            setAppDomain(domain);
            setAppPassword(password);
            setAppUsername(username);

            // With a null telhosting, the service URL and support email from the previous login
            // are kept unchanged.
            if (telhosting != null) {
                setServiceUrl(telhosting.getServiceUrl());
            }

            if (telhosting != null) {
                setSupportEmail(telhosting.getSupportEmail());
            }
        }

        /**
         * Same cache-then-commit pattern as the other setters, writing to the "app_settings" file.
         */
        public static void setAppDomain(final String val) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
            mDomain = val;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(DOMAIN, val);
            edit.commit();
        }

        public static String getAppDomain() {
            return mDomain;
        }

        public static void setAppUsername(final String val) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
            mUsername = val;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(USERNAME, val);
            edit.commit();
        }

        public static String getAppUsername() {
            return mUsername;
        }

        public static void setAppPassword(final String val) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
            mPassword = val;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(PASSWORD, val);
            edit.commit();
        }

        public static String getAppPassword() {
            return mPassword;
        }

        public static void setServiceUrl(final String val) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
            mServiceUrl = val;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(SERVICE_URL, val);
            edit.commit();
        }

        public static String getServiceUrl() {
            return mServiceUrl;
        }

        public static void setSupportEmail(final String val) {

            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
            mSupportEmail = val;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(SUPPORT_EMAIL, val);
            edit.commit();
        }

        public static String getSupportEmail() {
            return mSupportEmail;
        }

        public static boolean isPublishReminder() {
            return mPublishReminder;
        }

        /**
         * Sets the in-memory flag before the commit, so isPublishReminder sees the new value even
         * while the write is still in progress.
         */
        public static void setPublishReminder(final boolean val) {
            mPublishReminder = val;
            SharedPreferences prefs = TelnamesApp.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(PUBLISH_REMINDER, val);
            edit.commit();
        }

        /**
         * Clears the domain, username and password through loginUser and stores whatever a fresh
         * TelnamesTelhosting returns for its service URL and support email. The reminder is set
         * true both by loginUser's empty-username branch and again directly here.
         */
        public static void resetCredentials() {
            loginUser("","","",new TelnamesTelhosting());
            setPublishReminder(true);
        }

    }
}
