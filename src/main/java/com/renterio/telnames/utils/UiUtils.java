/*
 * Static helpers that start the app's screens and system share and email intents, plus small view,
 * keyboard, version and URL utilities. Most methods build an explicit Intent for one activity and
 * start it from the given context. Those taking an Activity use startActivityForResult, so the
 * result returns to that activity under the request code used. Several screens open with
 * FLAG_ACTIVITY_CLEAR_TOP, which brings an existing instance in the task forward and finishes the
 * activities above it.
 */
package com.renterio.telnames.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.TelnamesPreferences;
import com.renterio.telnames.model.RenterioLocation;
import com.renterio.telnames.ui.AboutScreenActivity;
import com.renterio.telnames.ui.ChangePasswordActivity;
import com.renterio.telnames.ui.DesignActivity;
import com.renterio.telnames.ui.DesignSelectColourActivity;
import com.renterio.telnames.ui.DesignTelnamesGallaryActivity;
import com.renterio.telnames.ui.DomainImagesActivity;
import com.renterio.telnames.ui.DomainListActivity;
import com.renterio.telnames.ui.GoogleAnalyticsActivity;
import com.renterio.telnames.ui.InfoScreenActivity;
import com.renterio.telnames.ui.LocationActivity;
import com.renterio.telnames.ui.LocationSetLocationListActivity;
import com.renterio.telnames.ui.ProfileActivity;
import com.renterio.telnames.ui.SettingsActivity;
import com.renterio.telnames.ui.ViewTelnamesActivity;
import com.renterio.telnames.ui.WelcomeScreenActivity;
import com.cyvafen.tel.R;

public class UiUtils {

//	Use this method to quickly load drawables
    public static Drawable buildDrawable(Context aContext, int aResourceId) {
    	return aContext.getResources().getDrawable(aResourceId);
    }

    public static void showProfile(Context ctx) {
        Intent intent = new Intent(ctx, ProfileActivity.class);
        ctx.startActivity(intent);
    }
    
    public static void showShareIntent(Context ctx) {
        // The share template is formatted with the current domain, and both strings come from the
        // application context rather than ctx.
        String msg = String.format(TelnamesApp.getAppContext().getString(R.string.share_default_message), TelnamesApp.getCurrentDomain());
        String title = TelnamesApp.getAppContext().getString(R.string.share_title);
        
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TITLE, title);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // This is an implicit intent, so the system picks which app receives the plain-text
        // message.
        sendIntent.setType("text/plain");
        
        ctx.startActivity(sendIntent);
    }
    
    /**
     * Request code LocationActivity.LOCATIONS_HISTORY comes back to this activity's
     * onActivityResult. The location travels under the "current_location" key.
     */
    public static void showLocationsHistory(final Activity activity, RenterioLocation aCurrentLocation) {
        Intent intent = new Intent();
        intent.setClass(activity, LocationSetLocationListActivity.class);
        // putExtra with this type compiles only because RenterioLocation is Serializable or
        // Parcelable; the receiving screen reads it under the same key.
        intent.putExtra("current_location", aCurrentLocation);
        activity.startActivityForResult(intent, LocationActivity.LOCATIONS_HISTORY);
    }

    public static void showSettings(Context ctx) {
		Intent intent = new Intent(ctx, SettingsActivity.class);
		ctx.startActivity(intent);
    }

    public static void showImages(Context ctx) {
		Intent intent = new Intent(ctx, DomainImagesActivity.class);
		ctx.startActivity(intent);
    }

    public static void showCurrentTelnamesPage(Context ctx) {
		Intent intent = new Intent(ctx, ViewTelnamesActivity.class);
		ctx.startActivity(intent);
    }

    public static void showWelcomeScreen(Context aContext, String aDomain, String aMessage, String aUsername, String aPassword) {
        // The domain is stored in the app before navigating, so the welcome screen and later code
        // see it as current; message and credentials travel only as extras.
        TelnamesApp.setCurrentDomain(aDomain, false);
        TelnamesApp.setDomain(aDomain);

		Intent intent = new Intent();
        intent.setClass(aContext, WelcomeScreenActivity.class);
        // Clearing the top returns to an existing welcome screen instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("domain", aDomain);
        intent.putExtra("message", aMessage);
        intent.putExtra("username", aUsername);
        intent.putExtra("password", aPassword);
        aContext.startActivity(intent);
    }

	public static void showAboutActivity(Context aContext) {
        Intent intent = new Intent();
        intent.setClass(aContext, AboutScreenActivity.class);
        aContext.startActivity(intent);
	}

    public static void showMoreInfoDialog(Context aContext) {
        Intent intent = new Intent();
        intent.setClass(aContext, InfoScreenActivity.class);
        aContext.startActivity(intent);
    }

    /**
     * Unlike the overload above, no extras are sent and the current domain is left unchanged.
     */
    public static void showWelcomeScreen(Context aContext) {
		Intent intent = new Intent();
        intent.setClass(aContext, WelcomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        aContext.startActivity(intent);
    }

//	Opens the domain list, clearing the activities above it
    public static void showDomainsList(Context ctx) {
		Intent intent = new Intent();
        intent.setClass(ctx, DomainListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

//	Opens the domain list on top of the current screen
    public static void showChangeDomainsList(Context ctx) {
		Intent intent = new Intent();
        intent.setClass(ctx, DomainListActivity.class);
        ctx.startActivity(intent);
    }

    public static void showChangePassword(Context ctx) {
		Intent intent = new Intent();
        intent.setClass(ctx, ChangePasswordActivity.class);
        ctx.startActivity(intent);
    }

    public static void showGoogleAnalytics(Context ctx) {
		Intent intent = new Intent();
        intent.setClass(ctx, GoogleAnalyticsActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * The chosen colour comes back to aActivity under aRequestCode; the current selection and
     * colour type go in as extras.
     */
    public static void showDesignSelectColour(Activity aActivity, int aColourType, int aSelectedColour, int aRequestCode) {
		Intent intent = new Intent();
        intent.setClass(aActivity, DesignSelectColourActivity.class);
        intent.putExtra("selected_colour", aSelectedColour);
        intent.putExtra("colour_type", aColourType);
        aActivity.startActivityForResult(intent, aRequestCode);
    }

    public static void showDesignTelnamesGallary(Activity aActivity) {
		Intent intent = new Intent();
        intent.setClass(aActivity, DesignTelnamesGallaryActivity.class);
        // The request code is fixed at DesignActivity.LOAD_TELNAMES_PICTURE, so the calling
        // activity must handle DesignActivity.LOAD_TELNAMES_PICTURE in onActivityResult.
        aActivity.startActivityForResult(intent, DesignActivity.LOAD_TELNAMES_PICTURE);
    }
    
    public static void showDesignActivity(Context aContext) {
		Intent intent = new Intent();
        intent.setClass(aContext, DesignActivity.class);
        // Returns to an existing design screen, finishing anything opened above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        aContext.startActivity(intent);        
    }

    public static void sendEmailSuport(Context ctx) {
    	// The destination comes from saved settings; when it is empty or null the user sees a
    	// toast and no email screen opens.
    	String destination = TelnamesPreferences.ApplicationSettings.getSupportEmail();
    	if (!TextUtils.isEmpty(destination)) {
    		final String subject = ctx.getString(R.string.email_support_subject);
    		sendEmailTo(ctx, destination, subject);
    	} else {
			Toast.makeText(ctx, R.string.support_email_not_configured, Toast.LENGTH_LONG).show();
    	}
    }

    public static String getAppVersion(Context aContext) {
    	String appVersion;
    	try {
			PackageInfo pInfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
			// versionName is the human-readable version from the manifest; when the package lookup
			// fails the method returns an empty string instead.
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			appVersion = "";
            Log.e(SettingsActivity.class.getSimpleName(), "Error getting version name ", ex);
		}

		return appVersion;
    }

    /**
     * GONE also removes the view from layout; a null view is ignored.
     */
    public static void hideUiElement(View aView) {
        if (aView != null) {
        	aView.setVisibility(View.GONE);
        }
    }

    /**
     * A null view is ignored, so callers can pass optional views directly.
     */
    public static void showUiElement(View aView) {
        if (aView != null) {
        	aView.setVisibility(View.VISIBLE);
        }
    }

    public static void sendEmailTo(Context aContext, String aAddress, String aSubject) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{aAddress});
        email.putExtra(Intent.EXTRA_SUBJECT, aSubject);
        email.putExtra(Intent.EXTRA_TEXT,"");
        // The message/rfc822 type limits matching apps to ones that handle email, and the chooser
        // asks the user to pick one each time.
        email.setType("message/rfc822");
        aContext.startActivity(Intent.createChooser(email, aContext.getText(R.string.choose_email_client_title)));
    }

    public static void hideKeyboard(Context aContext, View aView) {
        InputMethodManager imm = (InputMethodManager) aContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the given view's window, so the view must be attached for the
        // keyboard to be hidden.
        imm.hideSoftInputFromWindow(aView.getApplicationWindowToken(), 0);
    }

    public static String correctUrl(String aUrl) {
        if (!URLUtil.isValidUrl(aUrl)) {
            if (!TextUtils.isEmpty(aUrl) && !aUrl.toLowerCase().startsWith("http://") && !aUrl.toLowerCase().startsWith("https://")) {
                StringBuffer sb = new StringBuffer("http://");
                sb.append(aUrl);
                aUrl = sb.toString();
            }
        }
        return aUrl;
    }

}
