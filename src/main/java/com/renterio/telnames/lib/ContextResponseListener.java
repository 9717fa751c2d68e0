package com.renterio.telnames.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.ui.RetryDialog;
import com.renterio.telnames.ui.widget.ErrorDialog;

/**
 * Basic context response listener class that assigns a context and can trigger alerts with it
 */

public class ContextResponseListener implements ResponseListener{

    /**
     * Created in the constructor, shown by onLoading and dismissed on success or failure.
     */
    protected ProgressDialog mLoadingProgress;
    /**
     * Must be an Activity, because the retry dialogs cast it to one.
     */
    private final Context mContext;

    public ContextResponseListener(Context aContext){
        mContext = aContext;
        mLoadingProgress = ErrorDialog.getLoadingDialog(mContext);
    }

    @Override
    public void onSuccess(Object response) {

        if(mLoadingProgress != null && mLoadingProgress.isShowing())
            mLoadingProgress.dismiss();

    }


    @Override
    public boolean onFailure(int responseCode, Object response) {
        // Dismisses the loading dialog before any error dialog. Unlike onSuccess there is no null
        // check, so getLoadingDialog must have returned a dialog.
        if (mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }
        boolean retValue = false;
        //TODO LOOK AT RESPONSE FOR MODALITY
        switch (responseCode) {
            case 204:
            case 301:
            case 302:
            case 400: //"Bad request"
            case 404: //"Resource was not found",
            case 405: //"Method not allowed";
            case 408: //"Request timeout";
            case 409: //"Conflict"
            case 410: //"The requested resource is no longer available",
            case 411: //"Required Content-length missing"
            case 413:
            case 414: //"URI is too long"
            case 415: //"Data in not supported format"
            case 500: //"Internal Server Error"
            case 501: //"Not Implemented"
            case 503: //"The server is currently unavailable"
            case 504: //"The service did not respond in time"
                // Throws ClassCastException if the context is not an Activity.
                RetryDialog.create((Activity)mContext, -1).show();
                retValue = true;
                break;
            // 401 and 403 are treated as an ended session.
            case 401: //"Unauthorized return user to login screen";
            case 403: //"Forbidden";

               //TODO replace with a dialog which logs out the user
                ErrorDialog.sessionExpiredDialog(mContext);
                retValue = true;
                break;
            default:
                retValue = false;
                break;
        }

        return retValue;
    }


    @Override
    public boolean onFailure(int responseCode, Object response, RestCall attemptedCall) {
        if (mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }
        boolean retValue = false;
        //TODO LOOK AT RESPONSE FOR MODALITY
        switch (responseCode) {
            case 301:
            case 400: //"Bad request"
            case 404: //"Resource was not found",
            case 405: //"Method not allowed";
            case 409: //"Conflict"
            case 410: //"The requested resource is no longer available",
            case 411: //"Required Content-length missing"
            case 413:
            case 414: //"URI is too long"
            case 415: //"Data in not supported format"
            case 501: //"Not Implemented"
            case 503: //"The server is currently unavailable"
                RetryDialog.create((Activity)mContext, -1).show();
                retValue = true;
                break;

            case 204:
            case 302:
            case 408: //"Request timeout":
            case 500: //"Internal Server Error"
            case 504: //"The service did not respond in time":
                RetryDialog.create((Activity)mContext, -1, attemptedCall).show();
                retValue = true;
                break;
            case 401: //"Unauthorized return user to login screen";
            case 403: //"Forbidden";

                //TODO replace with a dialog which logs out the user
                ErrorDialog.sessionExpiredDialog(mContext);
                retValue = true;
                break;
            default:
                retValue = false;
                break;
        }

        return retValue;
    }

     @Override
    public boolean onFailure(int responseCode, Object response, RestCall attemptedCall, boolean someWasSuccessful) {
        if (mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }
        boolean retValue = false;
        //TODO LOOK AT RESPONSE FOR MODALITY
        switch (responseCode) {
            case 301:
            case 400: //"Bad request"
            case 404: //"Resource was not found",
            case 405: //"Method not allowed";
            case 409: //"Conflict"
            case 410: //"The requested resource is no longer available",
            case 411: //"Required Content-length missing"
            case 413:
            case 414: //"URI is too long"
            case 415: //"Data in not supported format"
            case 501: //"Not Implemented"
            case 503: //"The server is currently unavailable"
                // Passing null means no call is offered for repeating with these codes.
                RetryDialog.createNoExit((Activity)mContext, -1, null).show();
                 retValue = true;
                break;

            case 204:
            case 302:
            case 408: //"Request timeout":
            case 500: //"Internal Server Error"
            case 504: //"The service did not respond in time":
                RetryDialog.createNoExit((Activity)mContext, -1, attemptedCall).show();
                retValue = true;
                break;
            case 401:
            case 403:
                RetryDialog.createNoExit((Activity)mContext, -1, attemptedCall).show();
                retValue = true;
                break;
            default:
                retValue = false;
                break;
        }

        return retValue;
    }

    @Override
    public void onLoading() {
        // No null check here, so the dialog from getLoadingDialog must exist.
        mLoadingProgress.show();
    }

    @Override
    public void onFailure(Object response) {

    }
}
