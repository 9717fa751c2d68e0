/*
 * Shows the post-login home screen: four text links that open the profile, design, share and
 * settings screens, the current domain name, and an action-bar button that opens the current
 * Telnames page. On creation it reads an optional one-time message from the launching intent. When
 * the intent also carries a domain, username and password, it starts a login request; on success
 * that request stores those credentials and turns the publishing reminder on. The message, if any,
 * is shown in a dialog, and the publishing reminder dialog follows once that dialog is closed, or
 * at once when there is no message.
 */
package com.renterio.telnames.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.TelnamesPreferences;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.parser.LoginParser;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.RenterioActionBarActivity;
import com.renterio.telnames.model.TelnamesTelhosting;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.PublishingReminderDialog;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

public class WelcomeScreenActivity extends RenterioActionBarActivity implements View.OnClickListener {

    /**
     * Tag for the debug log lines written by onClick.
     */
    private static final String LOG_TAG = WelcomeScreenActivity.class.getSimpleName();

    // UI
    private TextView mNavDashboard;
    private TextView mNavDesign;
    private TextView mNavShare;
    private TextView mNavSettings;
    private TextView mDomainName;

    private ActionBarItem mViewAction;
    /**
     * Holds the intent's message until showWelcomeMessage has used it; it is set back to null
     * afterwards, so a non-null value means a message is still waiting to be shown.
     */
    private String mWelcomeMessage;
    /**
     * Domain, username and password copied from the intent extras; they are read only when a
     * message extra is present, and they feed the login request.
     */
    private String mDomain;
    private String mUsername;
    private String mPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        setTitle(R.string.welcome);

        // Must run before showWelcomeMessage, which can only show a message that this call has
        // stored.
        Bundle bundle = getIntent().getExtras();
        getMessageFromBundle(bundle);

        mNavDashboard = (TextView)findViewById(R.id.welcome_dashboard);
        mNavDashboard.setOnClickListener(this);
        mNavDesign = (TextView)findViewById(R.id.welcome_design);
        mNavDesign.setOnClickListener(this);
        mNavShare = (TextView)findViewById(R.id.welcome_share);
        mNavShare.setOnClickListener(this);
        mNavSettings = (TextView)findViewById(R.id.welcome_settings);
        mNavSettings.setOnClickListener(this);
        mDomainName = (TextView)findViewById(R.id.welcome_domain_name);
        // Both calls need the views found above: setDomainName writes into mDomainName, and the
        // reminder dialogs open on this activity.
        setDomainName();
        showWelcomeMessage();

        addActionBarButtons();
    }

    private void addActionBarButtons() {
        // Creates an icon-only action-bar item and registers it under action_bar_view_telname, the
        // id that onHandleActionBarItemClick switches on.
        mViewAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.bg_view_button);
        addActionBarItem(mViewAction, R.id.action_bar_view_telname);
    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Returns true for the view item, which is consumed here; any other item id is passed to
        // the superclass and its answer is returned.
        boolean result = true;
        switch (item.getItemId()) {
            // View the Telnames page
            case R.id.action_bar_view_telname:
                viewTelnamesPage();
                break;
            default:
                result = super.onHandleActionBarItemClick(item, position);
                break;
        }

        return result;
    }

    private void viewTelnamesPage() {
        UiUtils.showCurrentTelnamesPage(this);
    }

    private void setDomainName() {
        // The domain comes from the app-wide TelnamesApp value, not from the intent extras; when
        // it is null or empty the screen shows the session-expired dialog and leaves the name view
        // unset.
        if (!TextUtils.isEmpty(TelnamesApp.getCurrentDomain())) {
            mDomainName.setText(TelnamesApp.getCurrentDomain());
        } else {
            ErrorDialog.sessionExpiredDialog(WelcomeScreenActivity.this);
        }
    }

    private void showWelcomeMessage() {
        // Both buttons of the message dialog lead into the reminder, so the two dialogs appear one
        // after the other rather than at once; with no message the reminder is checked straight
        // away.
        if (mWelcomeMessage != null) {
            ErrorDialog.showError(this, mWelcomeMessage, new ErrorDialog.IErrorDialogListener() {

                @Override
                public void onOkClicked() {
                    showPublishingReminder();
                }

                @Override
                public void onCancelClicked() {
                    showPublishingReminder();
                }
            });
        } else {
            showPublishingReminder();
        }
        // Cleared so each stored message is shown at most once.
        mWelcomeMessage = null;
    }

    private void showPublishingReminder() {
        // The reminder dialog appears only while the preference flag is set; loginToNewAccount
        // sets it to true after a successful login.
        if (TelnamesPreferences.ApplicationSettings.isPublishReminder()) {
            PublishingReminderDialog prd = new PublishingReminderDialog(WelcomeScreenActivity.this, R.style.Theme_Telnames_Dialog_Publishing);
            prd.show();
        }
    }

    private void getMessageFromBundle(Bundle bundle) {
        // A null bundle means the intent has no extras, so there is no message to show. When
        // extras exist, the message extra is removed after reading, so a later read of the same
        // intent finds no message.
        if (bundle != null) {

            if (mWelcomeMessage == null) {
                // Only the message extra gates the read; the other three extras may be missing, in
                // which case no login is attempted.
                if (getIntent().hasExtra("message")) {
                    mWelcomeMessage = getIntent().getStringExtra("message");
                    mDomain = getIntent().getStringExtra("domain");
                    mUsername = getIntent().getStringExtra("username");
                    mPassword = getIntent().getStringExtra("password");

                    // Login starts only when domain, username and password are all non-empty;
                    // TextUtils.isEmpty treats null as empty, so a missing extra counts as empty.
                    if (!TextUtils.isEmpty(mUsername) && !TextUtils.isEmpty(mPassword) && !TextUtils.isEmpty(mDomain)) {
                        TelnamesTelhosting telhosting = new TelnamesTelhosting("", "", "");

                        // login to account
                        loginToNewAccount(mDomain, mUsername, mPassword, telhosting);
                    }
                }
            }

            //remove intent message
            getIntent().removeExtra("message");
        } else {
            // No extras: make sure no earlier message is shown.
            mWelcomeMessage = null;
        }
    }

    private void loginToNewAccount(final String domain, final String username, final String password, final TelnamesTelhosting telhosting) {
        ResponseListener listener = new ContextResponseListener(
                this) {

            @Override
            public void onSuccess(Object result) {
                // On success, the domain, credentials and hosting object passed in are saved as
                // the logged-in user, and the publishing reminder is switched on.
                super.onSuccess(result);

                //save user in app
                TelnamesPreferences.ApplicationSettings.loginUser(domain, username, password, telhosting);
                TelnamesPreferences.ApplicationSettings.setPublishReminder(true);
            }

            @Override
            public boolean onFailure(int errorId, Object result, RestCall call) {
                // handled stays true on every path, so this listener always reports the failure as
                // handled. When the superclass does not deal with it, the LoginParser attached to
                // the call supplies the text, and an empty parser message falls back to the
                // generic login-failed string.
                boolean handled = true;
                if (!super.onFailure(errorId, result, call)) {
                    LoginParser parser = (LoginParser) call.getParser();
                    if (TextUtils.isEmpty(parser.getMessage())) {
                        ErrorDialog.build(WelcomeScreenActivity.this, R.string.messages_error_login_failed).show();
                    } else {
                        ErrorDialog.build(WelcomeScreenActivity.this, parser.getMessage()).show();
                    }
                }
                return handled;
            }
        };

        // The request sends only the username and password; the domain and hosting object are used
        // only when saving the user on success.
        DataStore.getInstance().loginRequest(listener, username, password);
    }

    /**
     * Dispatches by comparing the clicked view with the four stored link views by identity; a view
     * that matches none of them does nothing. Each branch logs only in debug mode before opening
     * its screen.
     */
    @Override
    public void onClick(View v) {
        // Profile
        if (v == mNavDashboard) {
            if (TelnamesApp.DEBUG_MODE) {
                AppLog.d(LOG_TAG, "onClick Dashboard");
            }
            UiUtils.showProfile(this);

        // Design
        } else if (v == mNavDesign) {
            if (TelnamesApp.DEBUG_MODE) {
                AppLog.d(LOG_TAG, "onClick Design");
            }
            UiUtils.showDesignActivity(this);

        // Share
        } else if (v == mNavShare) {
            if (TelnamesApp.DEBUG_MODE) {
                AppLog.d(LOG_TAG, "onClick Share");
            }
            UiUtils.showShareIntent(this);

        // Settings
        } else if (v == mNavSettings) {
            if (TelnamesApp.DEBUG_MODE) {
                AppLog.d(LOG_TAG, "onClick Settings");
            }
            UiUtils.showSettings(this);
        }
    }
}
