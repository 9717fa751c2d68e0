/*
 * Edits the Google Analytics id for the current domain. On creation it fetches the stored value
 * through DataStore.getProxyLoggingSettings and puts it in the text field; on accept it validates
 * the field and sends it with changeProxyLoggingSettings. Both calls report back through
 * ContextResponseListener subclasses: a successful save closes the screen with RESULT_OK, while a
 * failure shows a toast and clears the field. The delete action is removed right after the buttons
 * are added, so only accept is offered.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.utils.CommonFunctions;
import com.cyvafen.tel.R;

public class GoogleAnalyticsActivity extends StoreDeleteActivity {

    private EditText mTxtGoogleAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_analytics);

        // Update UI
        setTitle(R.string.google_analytics);
        addActionBarButtons();
        hideDeleteAction();
        // The field must be looked up before requestFromNet, since its callbacks write into
        // mTxtGoogleAnalytics through populateUi.
        initializeUIElements();

        // Request data
        requestFromNet();
    }

    private void requestFromNet() {
        ResponseListener responseListener = new ContextResponseListener(this) {
            public void onSuccess(Object result) {
                super.onSuccess(result);

                // Only a String result fills the field; any other type, or null, leaves it
                // untouched and shows a generic failure toast.
                if (result != null && result instanceof String) {
                    populateUi((String)result);
                } else {
                    ErrorDialog.toastMessage(GoogleAnalyticsActivity.this,R.string.messages_unable_to_perfom);
                }
            }

            public boolean onFailure(int reason, Object result, RestCall restCall) {
                boolean ret = false;
                // When the base listener's onFailure returns true this override shows nothing
                // more; otherwise it toasts the result if it is a non-empty String, else the
                // generic message, and empties the field.
                if (super.onFailure(reason, result)) {
                    ret = true;
                } else {
                    String errorTitle = getResources().getString(
                            R.string.messages_unable_to_perfom);
                    if (result != null && result instanceof String
                            && !TextUtils.isEmpty((String) result)) {
                        ErrorDialog.toastMessage(GoogleAnalyticsActivity.this,result.toString());
                    } else {
                        ErrorDialog.toastMessage(GoogleAnalyticsActivity.this,errorTitle);
                    }

                    populateUi("");
                    ret = false;
                }
                return ret;
            }
        };

        DataStore.getInstance().getProxyLoggingSettings(responseListener);
    }

    protected void populateUi(String gai) {
        mTxtGoogleAnalytics.setText(gai);
    }

    private void initializeUIElements() {
        mTxtGoogleAnalytics = (EditText) findViewById(R.id.edit_text);
    }

    protected void acceptActionPressed() {
        String gai = mTxtGoogleAnalytics.getText().toString();

        // isValid accepts empty text as well as ids that pass the validator, so an empty field is
        // sent as is; the else branch is reached only for non-empty text that fails validation.
        if (isValid(gai)) {
            ResponseListener responseListener = new ContextResponseListener(this) {
                public void onSuccess(Object result) {
                    super.onSuccess(result);

                    returnToParentScreen();
                }

                public boolean onFailure(int reason, Object result, RestCall restCall) {
                    boolean ret = false;
                    // Same failure handling as the fetch; here emptying the field discards what
                    // the user typed.
                    if (super.onFailure(reason, result)) {
                        ret = true;
                    } else {
                        String errorTitle = getResources().getString(
                                R.string.messages_unable_to_perfom);
                        if (result != null && result instanceof String
                                && !TextUtils.isEmpty((String) result)) {
                            ErrorDialog.toastMessage(GoogleAnalyticsActivity.this,result.toString());
                        } else {
                            ErrorDialog.toastMessage(GoogleAnalyticsActivity.this,errorTitle);
                        }

                        populateUi("");
                        ret = false;
                    }
                    return ret;
                }
            };

            DataStore.getInstance().changeProxyLoggingSettings(responseListener,
                    TelnamesApp.getCurrentDomain(), gai);
        } else {
            ErrorDialog.showError(GoogleAnalyticsActivity.this,R.string.error_empty_value);
            mTxtGoogleAnalytics.setError(getString(R.string.error_empty_value));
        }
    }

    private boolean isValid(String gai) {
        // Example: "" returns true without calling the validator; for any other value the result
        // is the validator's.
        return TextUtils.isEmpty(gai) || CommonFunctions.validateGoogleAnalyticsId(gai);
    }

    private void returnToParentScreen() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
