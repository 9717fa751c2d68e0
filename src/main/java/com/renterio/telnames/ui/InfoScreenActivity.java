/*
 * Shows an about screen with the app version and, when one is configured, a support email, plus
 * buttons to email support and to request a password reminder. The reminder button opens a
 * PasswordRetrievalDialog built once in onCreate and reused on every open. Its OK callback checks
 * the email and, if valid, sends DataStore.retrievePasswordRequest, whose listener dismisses the
 * dialog on success and resets it on failure.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.TelnamesPreferences;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.PasswordRetrievalDialog;
import com.renterio.telnames.utils.CommonFunctions;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

public class InfoScreenActivity extends Activity implements View.OnClickListener {

    private Button mRetrievePasswordButton;
    private TextView mAppVersionText;
    private TextView mSupportEmailText;
    private View mSupportSection;

    private PasswordRetrievalDialog mPasswordRetrievalDialog;
    private Button mEmailSupportButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_screen);

        // Initialise UI
        mRetrievePasswordButton = (Button) findViewById(R.id.about_retrieve_password_button);
        // The activity itself is the click listener for both buttons; onClick tells them apart by
        // comparing view references.
        mRetrievePasswordButton.setOnClickListener(this);
        mEmailSupportButton = (Button) findViewById(R.id.about_email_support_button);
        mEmailSupportButton.setOnClickListener(this);
        mAppVersionText = (TextView) findViewById(R.id.about_app_version);
        mSupportEmailText = (TextView) findViewById(R.id.about_screen_support_email);
        mSupportSection = findViewById(R.id.about_screen_support_section);

        // Populate UI
        populateUi();

        // Setup dialogs
        mPasswordRetrievalDialog = new PasswordRetrievalDialog(this,
                R.style.Theme_Telnames_Dialog_Login);

        // Attached once here, so every OK press goes through the same anonymous listener.
        mPasswordRetrievalDialog.setListener(getPasswordRetrievalListener());
    }

    private PasswordRetrievalDialog.IPasswordRetrievalDialogListener getPasswordRetrievalListener() {
        return new PasswordRetrievalDialog.IPasswordRetrievalDialogListener() {

            @Override
            public void onOkClicked(PasswordRetrievalDialog dialog, String domain, String email) {
                // An email that fails validation sends nothing and leaves the dialog open with no
                // message.
                if (CommonFunctions.validateEmail(email)) {
                    ResponseListener responseListener = new ContextResponseListener(
                            InfoScreenActivity.this) {
                        public void onSuccess(Object result) {
                            super.onSuccess(result);

                            // The dialog is dismissed first; then a non-empty String result is
                            // shown through ErrorDialog.showError, and any other result shows
                            // nothing.
                            mPasswordRetrievalDialog.dismiss();

                            if (result != null && result instanceof String
                                    && !TextUtils.isEmpty((String) result)) {
                                ErrorDialog.showError(InfoScreenActivity.this, result.toString());
                            }
                        }

                        public boolean onFailure(int reason, Object result, RestCall restCall) {
                            boolean ret = false;
                            // The dialog is reset in both branches; only when the base listener's
                            // onFailure returns false is a message shown, preferring a non-empty
                            // String result over the generic text.
                            if (super.onFailure(reason, result)) {
                                ret = true;
                                mPasswordRetrievalDialog.reset();
                            } else {
                                String errorTitle = getString(R.string.messages_unable_to_perfom);
                                if (result != null && result instanceof String
                                        && !TextUtils.isEmpty((String) result)) {
                                    ErrorDialog.showError(InfoScreenActivity.this, result
                                            .toString());
                                } else {
                                    ErrorDialog.showError(InfoScreenActivity.this, errorTitle);
                                }

                                mPasswordRetrievalDialog.reset();
                                ret = false;
                            }
                            return ret;
                        }
                    };
                    DataStore.getInstance().retrievePasswordRequest(responseListener, email);
                }
            }

            @Override
            public void onCancelClicked(PasswordRetrievalDialog dialog) {
                // Nothing to do
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == mRetrievePasswordButton) {
            showRetrievePasswordDialog();
        } else if (v == mEmailSupportButton) {
            UiUtils.sendEmailSuport(this);
        }
    }

    private void showRetrievePasswordDialog() {
        // reset runs after show on each open, always on the same dialog instance.
        mPasswordRetrievalDialog.show();
        mPasswordRetrievalDialog.reset();
    }

    private void returnToParentScreen() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void populateUi() {
        // Populate app version
        String version = UiUtils.getAppVersion(this);
        // A null or empty version leaves the label blank; otherwise String.format fills the
        // about_app_version template's placeholder with the version.
        if (!TextUtils.isEmpty(version)) {
            mAppVersionText.setText(String.format(TelnamesApp.getAppContext().getString(
                    R.string.about_app_version), version));
        } else {
            mAppVersionText.setText("");
        }

        // Populate support email
        final String email = TelnamesPreferences.ApplicationSettings.getSupportEmail();
        // With no support email the section and button are INVISIBLE rather than GONE, so they
        // still take their layout space, and "..." fills the email text.
        if (!TextUtils.isEmpty(email)) {
            mSupportSection.setVisibility(View.VISIBLE);
            mEmailSupportButton.setVisibility(View.VISIBLE);
            mSupportEmailText.setText(email);
        } else {
            mSupportSection.setVisibility(View.INVISIBLE);
            mEmailSupportButton.setVisibility(View.INVISIBLE);
            mSupportEmailText.setText("...");
        }
    }
}
