/*
 * Changes the user's password. Accept reads both fields and checks them with isValid, and only a
 * valid pair sends the new password through DataStore. On success the screen closes with
 * RESULT_OK; on failure, unless the base listener handles it, a toast shows the server's message
 * or a generic one and the screen stays open.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.cyvafen.tel.R;

public class ChangePasswordActivity extends StoreDeleteActivity {
    private EditText mTxtNewPassword;
    private EditText mTxtRetypePassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle(R.string.change_password);
        // The action bar buttons are added first; the delete action among them is then hidden,
        // leaving accept as the only action.
        addActionBarButtons();
        hideDeleteAction();
        initializeUIElements();
    }

    private void initializeUIElements() {
        mTxtNewPassword = (EditText) findViewById(R.id.change_password_new_password);
        mTxtRetypePassword = (EditText) findViewById(R.id.change_password_retype);
    }

    @Override
    protected void acceptActionPressed() {
        String password = mTxtNewPassword.getText().toString();
        String password2 = mTxtRetypePassword.getText().toString();
        // An invalid pair sends no request; the field errors set by isValid are all the feedback.
        if (isValid(password, password2)) {
            ResponseListener listener = new ContextResponseListener(this) {
                @Override
                public void onSuccess(Object response) {
                    super.onSuccess(response);
                    returnToParentScreen();

                }

                @Override
                public boolean onFailure(int errorCode, final Object errorObject,
                                         final RestCall restCall) {
                    // If the base listener handles the error, true is returned and no toast is
                    // shown. Otherwise a non-empty String error object is shown as is.
                    if (super.onFailure(errorCode, errorObject)) {
                        return true;
                    } else {
                        String msg = getResources().getString(
                                R.string.messages_unable_to_perfom);
                        if ((errorObject != null) && (errorObject instanceof String) && (!TextUtils.isEmpty((String) errorObject))) {
                            ErrorDialog.toastMessage(ChangePasswordActivity.this, errorObject.toString());
                        } else {
                            ErrorDialog.toastMessage(ChangePasswordActivity.this, msg);
                        }
                    }
                    return false;
                }
            };
            DataStore.getInstance().changePasswordRequest(listener, password);
        }
    }

    /**
     * Every rule is checked without an early return, so both fields show their errors together.
     * For example, "abc" and "abd" first get the too-short error on the new password, then the
     * mismatch error overwrites it on both fields.
     */
    private boolean isValid(String password, String password2) {
        boolean isValid = true;

        String empty = getString(R.string.error_enter_valid_value);
        String error;
        if (TextUtils.isEmpty(password)) {
            isValid = false;
            mTxtNewPassword.setError(empty);
        } else {
            // Six characters is the minimum length: "abcdef" passes, while "abcde" is rejected.
            if (password.length() < 6) {
                isValid = false;
                error = getString(R.string.messages_password_too_short);
                mTxtNewPassword.setError(error);
            }
        }
        if (TextUtils.isEmpty(password2)) {
            isValid = false;
            mTxtRetypePassword.setError(empty);
        }

        // The match check runs only when both fields are non-empty, so an empty retype shows only
        // the empty-value error.
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(password2)) {
            if (!password.equals(password2)) {
                isValid = false;
                error = getString(R.string.messages_password_dont_match);
                mTxtNewPassword.setError(error);
                mTxtRetypePassword.setError(error);
            }
        }
        return isValid;
    }

    private void returnToParentScreen() {
        // The intent carries no extras; the caller learns only that the change succeeded.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
