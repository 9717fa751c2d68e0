/*
 * Builds non-cancelable AlertDialogs that offer to resend a failed RestCall through the DataStore
 * singleton, or to give up. The four factory methods share one title. They differ in the message
 * shown, in whether a Retry button exists and in whether Cancel finishes the parent activity with
 * RESULT_CANCELED. Each method returns the dialog without showing it, so the caller decides when
 * it appears.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.cyvafen.tel.R;

public class RetryDialog {

	/**
	 * Retry hands restCall back to DataStore.getInstance().retryRequest. Cancel marks the parent
	 * RESULT_CANCELED and finishes it, so the parent closes with no other result.
	 */
	public static AlertDialog create(final Activity aParent, final int aDialogId, final RestCall restCall) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(aParent);
		dialog.setTitle(R.string.retry_dialog_title);
		dialog.setMessage(R.string.retry_dialog_message);
		dialog.setPositiveButton(R.string.retry_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int whichButton) {
				DataStore.getInstance().retryRequest(restCall);
			}
		});
		dialog.setNegativeButton(R.string.retry_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int whichButton) {
				aParent.setResult(Activity.RESULT_CANCELED);
				aParent.finish();
			}
		});
		// Because the dialog is not cancelable, the back key and outside taps do not dismiss it.
		// The user must pick a button, so one of the two listener paths always runs.
		dialog.setCancelable(false);
		return dialog.create();
	}

	/**
	 * Works like the first variant, but the message is the caller's string resource id. The exit
	 * flag decides what Cancel does: with exit true it finishes the parent as RESULT_CANCELED, and
	 * with exit false it only dismisses the dialog and leaves the parent open with its result
	 * untouched.
	 */
	public static AlertDialog create(final Activity aParent, final int aDialogId, int aMessage, final boolean exit, final RestCall restCall) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(aParent);
		dialog.setTitle(R.string.retry_dialog_title);

		dialog.setMessage(aMessage);
		dialog.setPositiveButton(R.string.retry_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int whichButton) {
				DataStore.getInstance().retryRequest(restCall);
			}
		});
		dialog.setNegativeButton(R.string.retry_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int whichButton) {
				if (exit) {

					aParent.setResult(Activity.RESULT_CANCELED);
					aParent.finish();
				}
			}
		});
		dialog.setCancelable(false);
		return dialog.create();
	}

	/**
	 * Cancel here sets RESULT_CANCELED but does not finish the parent. That result only reaches
	 * the caller when the parent later finishes some other way.
	 */
	public static AlertDialog createNoExit(final Activity aParent, final int aDialogId, final RestCall restCall) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(aParent);
		dialog.setTitle(R.string.retry_dialog_title);
		dialog.setMessage(R.string.retry_dialog_message);
		// With a null restCall no Retry button is added, so the dialog shows Cancel only.
		if (restCall != null) {
			dialog.setPositiveButton(R.string.retry_retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					DataStore.getInstance().retryRequest(restCall);
				}
			});
		}
		dialog.setNegativeButton(R.string.retry_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int whichButton) {
				aParent.setResult(Activity.RESULT_CANCELED);
			}
		});
		dialog.setCancelable(false);
		return dialog.create();
	}

	/**
	 * Offers no retry at all. Its single Cancel button ends the parent with RESULT_CANCELED.
	 */
	public static AlertDialog create(final Activity aParent, final int aDialogId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(aParent);
		dialog.setTitle(R.string.retry_dialog_title);
		dialog.setMessage(R.string.retry_dialog_message);
		dialog.setNegativeButton(R.string.retry_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int whichButton) {
				aParent.setResult(Activity.RESULT_CANCELED);
				aParent.finish();
			}
		});
		dialog.setCancelable(false);
		return dialog.create();
	}

}
