/*
 * Shows a login form for a .tel domain, user name and password, resolves the domain's service URL
 * over DNS, and then hands the credentials to a listener. Text watchers keep three shared mutable
 * flags in step with the fields, and the login button is enabled only while all three fields have
 * text. A login click shows the progress view, completes the domain name and starts an AsyncTask
 * that runs a NAPTR lookup in the background. Back on the UI thread, the result gives the service
 * URL, which is matched to a known hosting entry and used to configure the app's endpoints before
 * onLoginClicked is called. Each failure path shows an error and calls reset() to restore the
 * form.
 */
package com.renterio.telnames.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.TelnamesPreferences;
import com.renterio.telnames.http.experimental.api.TelnamesApi;
import com.renterio.telnames.http.experimental.core.RestController;
import com.renterio.telnames.model.TelnamesTelhosting;
import com.renterio.telnames.utils.TelhostingsHelper;
import com.cyvafen.tel.R;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.NAPTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class LoginDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = LoginDialog.class.getSimpleName();

	private EditText mDomainText;
	private EditText mUsernameText;
	private EditText mPasswordText;
	private Button mLoginButton;
	private Button mCancelButton;
	private ILoginDialogListener mListener;
	private View mLoadingProgress;
	private View mLoginTextFieldContainer;
	private String mServiceURL = "";
	/**
	 * These use the inner Boolean holder class declared below, not java.lang.Boolean. Each is
	 * shared by reference with one AuthFieldWatcher, which flips its value, and each starts true
	 * because the fields start empty.
	 */
	private final Boolean mDomainIsEmpty = new Boolean(true);
	private final Boolean mUsernameIsEmpty = new Boolean(true);
	private final Boolean mPasswordIsEmpty = new Boolean(true);
	/**
	 * Loaded once in onCreate and later queried to map a resolved service URL to a hosting entry.
	 */
	private final TelhostingsHelper telhostingsHelper = new TelhostingsHelper(); 

	public LoginDialog(Context context) {
		super(context);
	}

	public LoginDialog(Context context, int theme) {
		super(context, theme);
	}

	public LoginDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login_dialog);

		mLoadingProgress = findViewById(R.id.login_loading_replacement);				

		mLoginTextFieldContainer = findViewById(R.id.login_field_container);

		mLoginButton = (Button) findViewById(R.id.login_button);

		mLoginButton.setOnClickListener(this);

		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(this);

		mDomainText = (EditText) findViewById(R.id.domain_name);
		mDomainText.addTextChangedListener(new AuthFieldWatcher(
				mDomainIsEmpty));
		mUsernameText = (EditText) findViewById(R.id.user_name);
		mUsernameText.addTextChangedListener(new AuthFieldWatcher(
				mUsernameIsEmpty));
		mPasswordText = (EditText) findViewById(R.id.password);
		mPasswordText.addTextChangedListener(new AuthFieldWatcher(
				mPasswordIsEmpty));

		// Runs after the watchers are attached, so the button starts disabled while the flags
		// still say every field is empty.
		checkLoginButtonAvailability();

		mPasswordText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean result = false;

				// Enter on the password field is consumed (returns true) on key down whether or
				// not the fields are filled. When all three fields are filled it only hides the
				// soft keyboard and does not start a login.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (isCredentialsFilled()) {
						
						InputMethodManager imm = (InputMethodManager) getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mPasswordText
								.getWindowToken(), 0);
					}

					result = true;
				}

				return result;
			}
		});

		// Parsed here so the hosting list is ready before a lookup result needs it.
		telhostingsHelper.parseTelhostingsXml();
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show(), which creates the dialog and its views on first show. Each
		// setText fires the watchers, so the empty flags and the login button follow the stored
		// values.
		mDomainText.setText(TelnamesPreferences.ApplicationSettings.getAppDomain());
		mUsernameText.setText(TelnamesPreferences.ApplicationSettings.getAppUsername());
		mPasswordText.setText(TelnamesPreferences.ApplicationSettings.getAppPassword());		
	}

	/**
	 * Check if the fields on the screen are filled based on the boolean field
	 * that control if the field is filled or not
	 * 
	 * @return true if domain, user name and password are all filled
	 */
	private boolean isCredentialsFilled() {
		return (!mPasswordIsEmpty.value && !mUsernameIsEmpty.value && !mDomainIsEmpty.value);
	}

	private void checkLoginButtonAvailability(){
		mLoginButton.setEnabled(isCredentialsFilled());
	}

	public void setListener(ILoginDialogListener listener) {
		mListener = listener;
	}

	private ILoginDialogListener getDefaultListener(){
		return new ILoginDialogListener(){
			@Override
			public void onLoginClicked(LoginDialog dialog, String domain,
					String username, String password, TelnamesTelhosting hosting) {
			}

			@Override
			public void onCancelClicked(LoginDialog dialog) {
			}
		};
	}
	@Override
	public void onClick(View aView) {

		// A missing listener is replaced by a no-op one, so the callbacks here and in the lookup
		// result never hit a null listener.
		if (mListener == null) {
			mListener = getDefaultListener();
		}

		if (aView == mLoginButton) {

			loginButtonClicked();

		} else if (aView == mCancelButton) {

			mListener.onCancelClicked(this);
			dismiss();
		}
	}

	/**
	 * Fetch the service URL from the DNS.
	 * 
	 * @param aDomain
	 */
	private void fetchServiceURL(String aDomain) {

		// Only names ending in .tel are looked up. Anything else, including null or empty, shows a
		// toast and restores the form at once, with no network work.
		if (aDomain != null
				&& aDomain.length() > 0
				&& aDomain.endsWith(".tel")) {
			// Cleared first so a URL from an earlier attempt cannot survive a lookup that finds
			// none.
			mServiceURL = "";
			new AsyncTask<String, Void, Record[]>() {
				@Override
				protected Record[] doInBackground(String... aDomains) {
					Record[] records = null;

					// Errors are only logged. records then stays null, and onPostExecute treats
					// that as an invalid domain.
					try {

						// The NAPTR query name is the domain with a fixed prefix; for example.tel
						// it is _https._nsp._apps.example.tel.
						Lookup lookup = new Lookup(
								"_https._nsp._apps." + aDomains[0],
								Type.NAPTR);
						records = lookup.run();
					} catch (TextParseException e) {
						Log.e(TAG, "Failed to parse returned NAPTR records", e);
					} catch (Exception ex) {
						Log.e(TAG, "Exception thrown getting NAPTR records", ex);
					}

					return records;
				}

				@Override
				protected void onPostExecute(Record[] records) {

					if (records != null) {

						for (int i = 0; i < records.length; i++) {
							// The cast relies on the query having asked for NAPTR records.
							NAPTRRecord rec = (NAPTRRecord) records[i];

							String reg = rec.getRegexp();
							int start = reg.indexOf("http");
							if (start < 0) {
								continue;
							}
							int end = reg.length() - 1;
							mServiceURL = rec.getRegexp().substring(start, end);
						}
						
						Log.e(TAG, "Obtained URL: " + mServiceURL);
						
						// An empty URL means no record carried an http target.
						if(TextUtils.isEmpty(mServiceURL)){
							ErrorDialog.build(getContext(),
									R.string.messages_unable_to_login_incompatible_service_url)
									.show();
							reset();
						}else{												
							// A URL that is not in the parsed hosting list is rejected the same
							// way as a missing one.
							TelnamesTelhosting telhosting = telhostingsHelper.getTelhostingDetails(mServiceURL);
							if(telhosting!=null){
								
								Log.e(TAG, "Telhostigs Name: " + telhosting.getName());
								Log.e(TAG, "Telhostigs Service: " + telhosting.getServiceUrl());
								
								// The URL is stored in preferences and pushed to the app and the
								// REST controller before the listener runs, so requests made from
								// onLoginClicked already target this host.
								TelnamesPreferences.ApplicationSettings.setServiceUrl(mServiceURL);							
								TelnamesApp.setServiceApi(mServiceURL);
								
								RestController.getInstance().setServiceApiRootUrl(mServiceURL, TelnamesApi.Method.class);
								// The dialog is neither dismissed nor reset here. The listener
								// receives the raw field texts, not the .tel-completed domain.
								mListener.onLoginClicked(LoginDialog.this,
										mDomainText.getText().toString(), mUsernameText
										.getText().toString(), mPasswordText
										.getText().toString(), telhosting);								
							}else{
								ErrorDialog.build(getContext(),
										R.string.messages_unable_to_login_incompatible_service_url)
										.show();
								reset();
							}		
						}
					} else {
						ErrorDialog.build(getContext(),
								R.string.error_messages_domain_is_not_valid)
								.show();
						reset();
					}

				}
			}.execute(aDomain);
		} else {
			domainNotValid();
			reset();
		}

	}

	/**
	 *  It set the Dialog Message for domain not valid
	 */
	private void domainNotValid() {
		Toast.makeText(getContext(),
				R.string.error_messages_domain_is_not_valid,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Triggered when the login button click and then fetch the service URL
	 */
	private void loginButtonClicked() {

		mLoadingProgress.setVisibility(View.VISIBLE);
		mLoginTextFieldContainer.setVisibility(View.GONE);

		// The buttons are locked before the lookup starts, so a reset() on a refused name
		// unlocks them again.
		mLoginButton.setEnabled(false);
		mCancelButton.setEnabled(false);

		// The typed domain is completed before the .tel check, so a bare name like example becomes
		// example.tel and passes.
		fetchServiceURL(fixDomainName(mDomainText.getText().toString()));
	}

	/**
	 * Append ".tel" to a non-empty domain that has no dot
	 * 
	 * @param aDomain
	 * @return the completed domain
	 */
	private String fixDomainName(String aDomain) {

		String domain = aDomain;

		// Only a non-empty name with no dot gets the suffix. example becomes example.tel, while
		// example.com stays as it is and then fails the .tel check.
		if (domain.length() > 0 && !domain.contains(".")) {
			domain += ".tel";
		}

		return domain;
	}

	/**
	 * Undoes loginButtonClicked: hides the progress view, shows the fields again and re-enables
	 * cancel. Login is re-enabled only if all fields are still filled.
	 */
	public void reset() {
		mLoadingProgress.setVisibility(View.GONE);
		mLoginTextFieldContainer.setVisibility(View.VISIBLE);

		mCancelButton.setEnabled(true);

		checkLoginButtonAvailability();
	}

	class AuthFieldWatcher implements TextWatcher {
		private final Boolean mRelatedField;

		public AuthFieldWatcher(Boolean relatedField) {
			this.mRelatedField = relatedField;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Sets this field's shared flag, then rechecks all three flags so the button reflects
			// the whole form.
			if (s.length() > 0) {
				mRelatedField.value = false;
			} else {
				mRelatedField.value = true;
			}

			checkLoginButtonAvailability();
		}

	}

	/**
	 * A mutable holder that shadows java.lang.Boolean inside this class, so a watcher can update a
	 * flag that the dialog reads.
	 */
	class Boolean {
		public boolean value;

		public Boolean(boolean value) {
			this.value = value;
		}
	}

	/**
	 * onLoginClicked fires only after a successful lookup and hosting match. onCancelClicked fires
	 * before the dialog dismisses itself.
	 */
	public interface ILoginDialogListener {
		public void onLoginClicked(LoginDialog dialog, String domain,
				String username, String password, TelnamesTelhosting telhosting);

		public void onCancelClicked(LoginDialog dialog);
	}
}
