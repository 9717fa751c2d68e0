/*
 * Collects a .tel domain and an email address for password retrieval, checks both, resolves the
 * domain's service URL over DNS, and then passes the request to a listener. Watchers keep two
 * shared flags, so the OK button is enabled only while both fields have text. An OK click
 * validates the typed domain and the email, shows progress, completes the domain with .tel and
 * starts a background NAPTR lookup. The UI-thread result gives the service URL, which is matched
 * to a hosting entry and used to configure the app's endpoints before onOkClicked is called.
 * Failures show an error dialog, mark the domain field and call reset().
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.TelnamesPreferences;
import com.renterio.telnames.http.experimental.api.TelnamesApi;
import com.renterio.telnames.http.experimental.core.RestController;
import com.renterio.telnames.model.TelnamesTelhosting;
import com.renterio.telnames.utils.CommonFunctions;
import com.renterio.telnames.utils.TelhostingsHelper;
import com.cyvafen.tel.R;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.NAPTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class PasswordRetrievalDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = PasswordRetrievalDialog.class.getSimpleName();

	private EditText mDomainText;
	private EditText mEmailText;
	private Button mOKButton;
	private Button mCancelButton;
	private IPasswordRetrievalDialogListener mListener;
	private View mLoadingProgress;
	private String mServiceURL = "";
	/**
	 * Inner Boolean holders, not java.lang.Boolean. Each is shared with one AuthFieldWatcher that
	 * flips it, and each starts true because the fields start empty.
	 */
	private final Boolean mDomainIsEmpty = new Boolean(true);
	private final Boolean mEmailIsEmpty = new Boolean(true);
	private final TelhostingsHelper telhostingsHelper = new TelhostingsHelper();

	public PasswordRetrievalDialog(Context context) {
		super(context);
	}

	public PasswordRetrievalDialog(Context context, int theme) {
		super(context, theme);
	}

	public PasswordRetrievalDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_password_retrieval_dialog);

		// Stretches the dialog window to full width while its height follows its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


		mLoadingProgress = findViewById(R.id.password_retrieval_progress);

		mOKButton = (Button) findViewById(R.id.retrieve_password_button);
		mOKButton.setOnClickListener(this);

		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(this);

		mDomainText = (EditText) findViewById(R.id.domain_name);
		mDomainText.addTextChangedListener(new AuthFieldWatcher(mDomainIsEmpty));
		mEmailText = (EditText) findViewById(R.id.domain_email);
		mEmailText.addTextChangedListener(new AuthFieldWatcher(mEmailIsEmpty));

		// Runs after the watchers are attached, so OK starts disabled.
		checkOkButtonAvailability();

		telhostingsHelper.parseTelhostingsXml();
	}

	@Override
	public void show() {
		super.show();
		
		// Clearing the fields on each show fires the watchers, so both flags return to empty and
		// OK is disabled.
		mDomainText.setText("");
		mEmailText.setText("");
	}

	/**
	 * Check if the fields on the screen are filled based on the boolean field
	 * that control if the field is filled or not
	 * 
	 * @return true if domain and email are both filled
	 */
	private boolean isCredentialsFilled() {
		return (!mEmailIsEmpty.value && !mDomainIsEmpty.value);
	}

	private void checkOkButtonAvailability(){
		mOKButton.setEnabled(isCredentialsFilled());
	}

	public void setListener(IPasswordRetrievalDialogListener listener) {
		mListener = listener;
	}

	private IPasswordRetrievalDialogListener getDefaultListener(){
		return new IPasswordRetrievalDialogListener(){
			@Override
			public void onOkClicked(PasswordRetrievalDialog dialog,
					String domain, String email) {
			}

			@Override
			public void onCancelClicked(PasswordRetrievalDialog dialog) {
			}
		};
	}
	@Override
	public void onClick(View aView) {

		// A missing listener is replaced by a no-op one, so later callbacks never hit null.
		if (mListener == null) {
			mListener = getDefaultListener();
		}

		if (aView == mOKButton) {

			OkButtonClicked();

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
	private void fetchServiceURL(final String aDomain) {

		// The email is checked again before any DNS work, and this same value is later passed to
		// the listener.
		final String email = mEmailText.getText().toString();
		if(!isValidEmail(email)){
			Toast.makeText(getContext(),
					R.string.error_messages_email_is_not_valid,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Only names ending in .tel are looked up. Anything else, including null or empty, gets a
		// toast and an immediate reset().
		if (aDomain != null
				&& aDomain.length() > 0
				&& aDomain.endsWith(".tel")) {
			// Cleared so a URL from an earlier attempt cannot survive a lookup that finds none.
			mServiceURL = "";
			new AsyncTask<String, Void, Record[]>() {
				@Override
				protected Record[] doInBackground(String... aDomains) {
					Record[] records = null;

					try {

						// For example.tel the query name is _https._nsp._apps.example.tel. Any
						// exception is logged and leaves records null, which is reported as an
						// invalid domain.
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
						
						if(TextUtils.isEmpty(mServiceURL)){
							ErrorDialog.build(getContext(),
									R.string.messages_unable_to_login_incompatible_service_url)
									.show();
							// Besides the error dialog, the domain field also gets an inline error
							// marker.
							mDomainText.setError(getContext().getText(R.string.messages_unable_to_login_incompatible_service_url));
							reset();
						}else{												
							TelnamesTelhosting telhosting = telhostingsHelper.getTelhostingDetails(mServiceURL);
							if(telhosting!=null){
								
								Log.e(TAG, "Telhostigs Name: " + telhosting.getName());
								Log.e(TAG, "Telhostigs Service: " + telhosting.getServiceUrl());
								
								// The endpoints are configured before the listener runs, so any
								// request it makes targets this host.
								TelnamesPreferences.ApplicationSettings.setServiceUrl(mServiceURL);							
								TelnamesApp.setServiceApi(mServiceURL);
								
								RestController.getInstance().setServiceApiRootUrl(mServiceURL, TelnamesApi.Method.class);
								// The listener receives the .tel-completed domain and the email
								// read at the start of this method.
								mListener.onOkClicked(PasswordRetrievalDialog.this,
										aDomain, email);								
							}else{
								ErrorDialog.build(getContext(),
										R.string.messages_unable_to_login_incompatible_service_url)
										.show();
								mDomainText.setError(getContext().getText(R.string.messages_unable_to_login_incompatible_service_url));
								reset();
							}		
						}
					} else {
						ErrorDialog.build(getContext(),
								R.string.error_messages_domain_is_not_valid)
								.show();
						mDomainText.setError(getContext().getText(R.string.error_messages_domain_is_not_valid));
						reset();
					}

				}
			}.execute(aDomain);
		} else {
			domainNotValid();
			reset();
		}

	}

	private void returnToParentScreen() {
		dismiss();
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
	 * Triggered when the OK button is clicked; validates the input and then fetches the service URL
	 */
	private void OkButtonClicked() {

		String domain = mDomainText.getText().toString();
		// Validation uses the domain as typed, while the lookup uses the completed one. For
		// example, example is validated and example.tel is queried.
		String domain_tel = fixDomainName(mDomainText.getText().toString());
		String email = mEmailText.getText().toString();

		// Each failed check shows a toast and an inline field error, then returns before any
		// progress or lookup starts.
		if(!isValidDomain(domain)){
			Toast.makeText(getContext(),
					R.string.error_messages_domain_is_not_valid,
					Toast.LENGTH_LONG).show();
			
			mDomainText.setError(getContext().getText(R.string.error_messages_domain_is_not_valid));
			return;
		}
		
		if(!isValidEmail(email)){
			Toast.makeText(getContext(),
					R.string.error_messages_email_is_not_valid,
					Toast.LENGTH_LONG).show();
			
			mEmailText.setError(getContext().getText(R.string.error_messages_email_is_not_valid));
			return;
		}
				
		mLoadingProgress.setVisibility(View.VISIBLE);

		fetchServiceURL(domain_tel);

		mOKButton.setEnabled(false);
		mCancelButton.setEnabled(false);
	}

	/**
	 * Check the email in the valid format
	 * 
	 * @param aEmail
	 * @return true if the email is valid
	 */
	private boolean isValidEmail(String aEmail) {
		return CommonFunctions.validateEmail(aEmail);
	}

	/**
	 * Check the domain in the valid format
	 * 
	 * @param aDomain
	 * @return true if the domain is valid
	 */
	private boolean isValidDomain(String aDomain) {
		return CommonFunctions.validateTelDomain(aDomain);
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
		// example.com is unchanged and then fails the .tel check.
		if (domain.length() > 0 && !domain.contains(".")) {
			domain += ".tel";
		}

		return domain;
	}

	public void reset() {
		// INVISIBLE rather than GONE keeps the progress view's space in the layout. The fields
		// stay on screen throughout because this dialog never hides them.
		mLoadingProgress.setVisibility(View.INVISIBLE);		

		mCancelButton.setEnabled(true);

		checkOkButtonAvailability();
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

			// Sets this field's shared flag, then rechecks both flags so OK reflects the whole
			// form.
			if (s.length() > 0) {
				mRelatedField.value = false;
			} else {
				mRelatedField.value = true;
			}

			checkOkButtonAvailability();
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
	 * onOkClicked fires only after a successful lookup and hosting match. onCancelClicked fires
	 * before the dialog dismisses itself.
	 */
	public interface IPasswordRetrievalDialogListener {
		public void onOkClicked(PasswordRetrievalDialog dialog, String domain,
				String newEmail);

		public void onCancelClicked(PasswordRetrievalDialog dialog);
	}
}
