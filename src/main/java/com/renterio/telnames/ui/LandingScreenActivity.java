/*
 * Serves as the entry screen with a login button and a more-info button. Login opens a LoginDialog
 * whose callback builds a LOGIN__LOGIN request from the username and password, parses the reply
 * with LoginParser and sends it through JsonHandler. On success the credentials, domain and
 * hosting choice are saved to preferences and DomainListActivity is started. On failure an error
 * dialog explains why, and the login dialog is reset either way.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.renterio.telnames.TelnamesPreferences;
import com.renterio.telnames.http.JsonHandler;
import com.renterio.telnames.http.JsonListener;
import com.renterio.telnames.http.experimental.api.TelnamesApi;
import com.renterio.telnames.http.experimental.builder.content.LoginContentBuilder;
import com.renterio.telnames.http.experimental.core.Request;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.core.RestController;
import com.renterio.telnames.http.experimental.parser.LoginParser;
import com.renterio.telnames.model.TelnamesTelhosting;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.LoginDialog;
import com.renterio.telnames.utils.NetUtils;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

public class LandingScreenActivity extends Activity implements View.OnClickListener {

    private Button mLoginButton;
    private LoginDialog mLoginDialog;
    private Button mMoreInfoButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_screen);

        mLoginButton = (Button) findViewById(R.id.splash_login_button);
        mLoginButton.setOnClickListener(this);
        mMoreInfoButton = (Button) findViewById(R.id.splash_moreinfo_button);
        mMoreInfoButton.setOnClickListener(this);

        // Setup dialogs
        mLoginDialog = new LoginDialog(this, R.style.Theme_Telnames_Dialog_Login);

        mLoginDialog.setListener(getLoginListener());
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginButton) {
            mLoginDialog.show();
        } else if (v == mMoreInfoButton) {
            UiUtils.showMoreInfoDialog(this);
        }
    }

    private LoginDialog.ILoginDialogListener getLoginListener() {
        return new LoginDialog.ILoginDialogListener() {
            public void onLoginClicked(LoginDialog dialog, final String domain,
                    final String username, final String password, final TelnamesTelhosting telhosting) {
                JsonListener<TelnamesApi.Method> listener = new JsonListener<TelnamesApi.Method>() {

                    @Override
                    public void onJsonOpSuccessful(
                            RestCall<TelnamesApi.Method> restCall) {

                        // Order is dismiss, save the login, start DomainListActivity, reset the
                        // dialog; this activity is not finished, so it stays below the new one in
                        // the back stack.
                        mLoginDialog.dismiss();

                        TelnamesPreferences.ApplicationSettings.loginUser(domain, username,
                                password, telhosting);

                        Intent intent = new Intent();
                        intent.setClass(LandingScreenActivity.this, DomainListActivity.class);
                        startActivity(intent);
                        mLoginDialog.reset();
                    }

                    @Override
                    public void onJsonOpFailure(
                            int failureCode,
                            RestCall<TelnamesApi.Method> restCall) {
                        // A positive failure code chooses between two messages using
                        // NetUtils.isActiveNetworkStateConnected: network_error when a network is
                        // active, no_internet when none is.
                        if (failureCode > 0) {
                            if (NetUtils.isActiveNetworkStateConnected()) {
                                ErrorDialog.build(LandingScreenActivity.this,
                                        R.string.messages_error_login_failed_network_error).show();
                            } else {
                                ErrorDialog.build(LandingScreenActivity.this,
                                        R.string.messages_error_login_failed_no_internet).show();
                            }
                        } else {
                            // A zero or negative code starts from the generic login-failed text
                            // and swaps in LoginParser's message when the call's parser is a
                            // LoginParser with a non-empty message; this branch also clears the
                            // publish reminder.
                            String errorMessage = getResources().getString(
                                    R.string.messages_error_login_failed);
                            if (restCall != null && restCall.getParser() != null
                                    && restCall.getParser() instanceof LoginParser) {
                                LoginParser parser = (LoginParser) restCall.getParser();
                                String parserMsg = parser.getMessage();

                                if (!TextUtils.isEmpty(parserMsg)) {
                                    errorMessage = parserMsg;
                                }
                            }

                            // Reset publish reminder on error
                            TelnamesPreferences.ApplicationSettings.setPublishReminder(false);

                            // Display error
                            ErrorDialog.build(LandingScreenActivity.this, errorMessage).show();
                        }
                        // Runs after either failure branch, so the dialog is reset whatever the
                        // failure code.
                        mLoginDialog.reset();
                    }
                };

                // domain and telhosting are not put into this request; they are used only when the
                // login is saved after success.
                Request request = RestController.buildRequest(TelnamesApi.Method.LOGIN__LOGIN);
                LoginContentBuilder loginContent = new LoginContentBuilder(username, password);

                request.setContentEntity(loginContent.getEntity());
                LoginParser parser = new LoginParser();
                // The listener and remote method are set on the call before JsonHandler sends it;
                // onJsonOpFailure later reads the parser back through restCall.getParser().
                RestCall<TelnamesApi.Method> call = new RestCall<TelnamesApi.Method>(LandingScreenActivity.this, request,
                        parser).setJsonListener(listener).setRemoteMethod(TelnamesApi.Method.LOGIN__LOGIN);
                JsonHandler.getInstance().sendRequest(call);
            }

            public void onCancelClicked(LoginDialog dialog) {
                // Do nothing
            }
        };
    }
}
