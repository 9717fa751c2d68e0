/*
 * Builds and shows the app's Android dialogs and toasts: plain message alerts, a warning with a
 * help link, OK/Cancel confirmations, indeterminate progress dialogs, and the session-expired and
 * logout flows. The build and getLoadingDialog methods return dialogs without showing them, so the
 * caller decides when to show them. The show methods create and display a dialog in one step.
 * Resource-id overloads resolve their strings through the Context and then delegate to the String
 * variants. The delete confirmations go through buildOkCanel into buildOkCancel. Logout clears
 * stored credentials, sends a request through DataStore, and returns to LandingScreenActivity
 * whether the request succeeds or the user dismisses the failure dialog.
 */
package com.renterio.telnames.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.TelnamesPreferences;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.ui.LandingScreenActivity;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.NetUtils;
import com.cyvafen.tel.R;

public class ErrorDialog {

	/**
	 * Callbacks for the custom-dialog overload of showError, which calls onOkClicked when its OK
	 * button is pressed.
	 */
	public interface IErrorDialogListener {
		public void onOkClicked();

		public void onCancelClicked();
	}

	public static void toastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastMessage(Context context, int msgId) {
		Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resolves the message id to text and delegates to the String overload, so the result is an
	 * unshown dialog with a single Ok button.
	 */
	public static AlertDialog build(Context context, int errmessage) {
		String errmessagestring = context.getResources()
				.getString(errmessage);
		return build(context, errmessagestring);
	}

	/**
	 * The help URL is built and parsed once, when the dialog is built, so every "learn more" click
	 * opens the same Uri. The click casts context to Activity, so callers must pass an Activity or
	 * the click throws ClassCastException.
	 */
	public static AlertDialog build(final Context context, int title, int message) {
		final String url = NetUtils.replaceLanguageAndRegion(context
				.getString(R.string.help_url));
		final Uri uri = Uri.parse(url);
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								((Activity) context).startActivity(it);
							}
						});
		return builder.create();
	}

	/**
	 * Message-only dialog with no title; its hard-coded "Ok" button cancels it.
	 */
	public static AlertDialog build(final Context context, String str) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(context);
		builder.setMessage(str)
				.setCancelable(false)
				.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		return builder.create();
	}

	public static void showError(final Context context, int errmessage) {
		build(context, errmessage).show();
	}

	/**
	 * Same shape as the String build, but titled with the app name and shown at once instead of
	 * returned.
	 */
	public static void showMessage(final Context context, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setCancelable(false)
				.setTitle(R.string.app_name)
				.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * dialogListener must be non-null, or pressing OK throws NullPointerException. The dialog is
	 * shown before its message and button are set.
	 */
	public static void showError(final Context context, String errmessage, final IErrorDialogListener dialogListener) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setMessage(errmessage);
		dialog.setPositiveButton(R.string.OK, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog is cancelled, so it can still act while the
				// dialog is on screen.
				dialogListener.onOkClicked();
				dialog.cancel();
				
			}
		});
		
	}

	public static void showError(final Context context, String errmessage) {
		build(context, errmessage).show();

	}

	/**
	 * No cancelable flag is set, so back can dismiss this dialog. Either listener may be null; its
	 * button then just closes the dialog. icon is a drawable resource id.
	 */
	public static AlertDialog buildOkCancel(final Context context, String title,String message,
			int icon,
			final DialogInterface.OnClickListener onPositiveClickListener,
			final DialogInterface.OnClickListener onNegativeClickListener) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle(title).setIcon(icon)
				.setPositiveButton(R.string.OK, onPositiveClickListener)
				.setNegativeButton(R.string.Cancel, onNegativeClickListener);
		return builder.create();
	}
	
	/**
	 * Resolves both strings from resources and always uses the system alert icon.
	 */
	public static AlertDialog buildOkCanel(final Context context, int titleRes, int messageRes,
			final DialogInterface.OnClickListener onPositiveClickListener,
			final DialogInterface.OnClickListener onNegativeClickListener) {
		String title = context.getString(titleRes);
		String message = context.getString(messageRes);
		return buildOkCancel(context, title, message, android.R.drawable.ic_dialog_alert, onPositiveClickListener,onNegativeClickListener);
	}

	/**
	 * Confirmation titled with R.string.Delete, built through buildOkCanel.
	 */
	public static AlertDialog buildDeleteOkCancel(final Context context,int messageRes,
			final DialogInterface.OnClickListener onPositiveClickListener,
			final DialogInterface.OnClickListener onNegativeClickListener) {
		return buildOkCanel(context, R.string.Delete, messageRes,onPositiveClickListener, onNegativeClickListener);
	}
	
	public static AlertDialog buildDeleteOkCancel(final Context context, int messageRes, int icon,
			final DialogInterface.OnClickListener onPositiveClickListener,
			final DialogInterface.OnClickListener onNegativeClickListener) {
		AlertDialog dialog = buildOkCanel(context, R.string.Delete, messageRes,onPositiveClickListener, onNegativeClickListener);
		// Non-positive ids fall back to the alert icon. For example, icon 0 leaves
		// ic_dialog_alert, which buildOkCanel already set, while a positive id replaces it.
		if (icon <= 0) {
			icon = android.R.drawable.ic_dialog_alert;
		}
		dialog.setIcon(icon);
		return dialog;
	}

	public static ProgressDialog getLoadingDialog(final Context context) {
		return getLoadingDialog(context, R.string.progress_please_wait);
	}

	/**
	 * Untitled and indeterminate. It is returned unshown, so the caller must show it and dismiss
	 * it.
	 */
	public static ProgressDialog getLoadingDialog(final Context context, int message) {
		ProgressDialog progressDlg = new ProgressDialog(context);
		progressDlg.setTitle("");
		progressDlg.setMessage(context.getString(message));
		progressDlg.setIndeterminate(true);
		return progressDlg;
	}

	public static void sessionExpiredDialog(final Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// After Ok the user lands on LandingScreenActivity. FLAG_ACTIVITY_CLEAR_TOP removes any
		// activities above an existing instance of it in the task.
		builder.setMessage(context.getString(R.string.error_session_expired))
				.setCancelable(false)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Intent infoIntent = new Intent();
						infoIntent.setClass(context, LandingScreenActivity.class);
						infoIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(infoIntent);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Asks for confirmation first; nothing is reset or sent unless the positive button is pressed.
	 */
	public static void logoutDialog(final Context context) {
		final ResponseListener responseListener = new ContextResponseListener(context) {
			@Override
			public void onSuccess(Object response) {
				// The base listener's handling runs before this method navigates to the landing
				// screen.
				super.onSuccess(response);

				Intent infoIntent = new Intent();
				infoIntent.setClass(context, LandingScreenActivity.class);
				infoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(infoIntent);

			}
			@Override
			public boolean onFailure(int errorcode, Object msg, RestCall call) {
				if(TelnamesApp.DEBUG_MODE)
					AppLog.d("ResponseListener::getTelnames onFailure");
				String errmsg = context.getResources()
						.getString(R.string.messages_unable_to_perfom);
				// The response text replaces the default message only when it is a non-empty
				// String. An Integer or empty msg keeps messages_unable_to_perfom.
				if (msg != null && msg instanceof String
						&& !TextUtils.isEmpty((String) msg)) {
					errmsg = msg.toString();
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(R.string.messages_error_logout_failed);
				dialog.setMessage(errmsg);
				dialog.setNegativeButton(R.string.retry_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								Intent infoIntent = new Intent();
								infoIntent
										.setClass(context, LandingScreenActivity.class);
								infoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(infoIntent);
							}
						});
				dialog.setCancelable(false);
				dialog.create().show();
				return true;
			}
		};
		AlertDialog dialog = buildOkCancel(context, context.getString(R.string.logout),
										   context.getString((R.string.logout_of_telnames)), 
										   android.R.drawable.ic_dialog_alert, 
										   new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Credentials are cleared before the request is
												// sent, so they are gone locally whatever the server
												// answers.
												TelnamesPreferences.ApplicationSettings.resetCredentials();
												DataStore.getInstance().logoutRequest(responseListener);
												
											}
										}, null);
		dialog.show();
	}
}
