/*
 * Shows the settings screen, where each tappable row opens another screen or action through
 * UiUtils or ErrorDialog. It also shows the app version text and a logout button in the action
 * bar. onCreate must bind the views in initializeUIElements before initAppVersion writes the
 * version text. The activity itself listens for clicks on all five rows and dispatches them in
 * onClick by comparing view references.
 */
package com.renterio.telnames.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renterio.telnames.lib.RenterioActionBarActivity;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

public class SettingsActivity extends RenterioActionBarActivity implements android.view.View.OnClickListener {

	private LinearLayout mButtonChangePassword;
	private LinearLayout mButtonChangeTelnamesAccount;
	private LinearLayout mButtonShowTelnames;
	private LinearLayout mButtonSetupGoogleAnalytics;
	private LinearLayout mButtonEmailSupport;
	private TextView mTextAppVersion;
	private ActionBarItem mLogoutAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		setTitle(R.string.Settings);

		// Order matters here: initAppVersion writes to mTextAppVersion, which stays null until
		// initializeUIElements has assigned it.
		initializeUIElements();
		initAppVersion();
		addActionBarButtons();

	}

	private void initAppVersion() {
		mTextAppVersion.setText(UiUtils.getAppVersion(this));
	}

	private void initializeUIElements() {
		mButtonChangePassword = (LinearLayout) findViewById(R.id.settings_change_password);
		mButtonChangeTelnamesAccount = (LinearLayout) findViewById(R.id.settings_change_telnames_account);
		mButtonShowTelnames = (LinearLayout) findViewById(R.id.settings_show_telnames);
		mButtonSetupGoogleAnalytics = (LinearLayout) findViewById(R.id.settings_google_analytics);
		mButtonEmailSupport = (LinearLayout) findViewById(R.id.settings_email_support);
		mTextAppVersion = (TextView) findViewById(R.id.settings_app_version_text);

		mButtonChangePassword.setOnClickListener(this);
		mButtonChangeTelnamesAccount.setOnClickListener(this);
		mButtonShowTelnames.setOnClickListener(this);
		mButtonSetupGoogleAnalytics.setOnClickListener(this);
		mButtonEmailSupport.setOnClickListener(this);
	}

	private void addActionBarButtons() {
		// The item is registered under R.id.logout, which is the id onHandleActionBarItemClick
		// switches on.
		mLogoutAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.btn_action_bar_logout);
		addActionBarItem(mLogoutAction, R.id.logout);
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		boolean status = false;
		switch (item.getItemId()) {
		// Logout opens ErrorDialog.logoutDialog and returns true to mark the click as handled.
		// Every other id goes to the superclass.
		case R.id.logout:
			ErrorDialog.logoutDialog(this);
			status = true;
			break;
		default:
			status = super.onHandleActionBarItemClick(item, position);
			break;
		}
		return status;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference against the fields stored in initializeUIElements, so a
		// click from any other view does nothing.
		if (v == mButtonChangePassword) {
			showChangePassword();
		} else if (v == mButtonChangeTelnamesAccount) {
			showChangeTelnameAccount();
		} else if (v == mButtonShowTelnames) {
			showChangeDomainList();
		} else if (v == mButtonSetupGoogleAnalytics) {
			showGoogleAnalytics();
		} else if (v == mButtonEmailSupport) {
			UiUtils.sendEmailSuport(this);
		}
	}

	private void showChangePassword() {
		UiUtils.showChangePassword(this);
	}

	private void showGoogleAnalytics() {
		UiUtils.showGoogleAnalytics(this);
	}

	private void showChangeDomainList() {
		UiUtils.showChangeDomainsList(this);
	}

	/**
	 * Changing the account opens the same logout dialog that the logout action bar button opens.
	 */
	private void showChangeTelnameAccount() {
		ErrorDialog.logoutDialog(this);
	}

}
