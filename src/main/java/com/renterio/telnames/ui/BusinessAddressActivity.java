/*
 * Edits a business address through a form of EditTexts keyed by address field, and adds, saves or
 * deletes it through the DataStore singleton. onCreate first fills the form from a Parcelable in
 * the launching Intent's "bundle" extra, then asks DataStore for the address; every load result
 * replaces mBusinessAddress and refills the form. isAddressEmpty records whether the last loaded
 * address was empty, and acceptActionPressed uses it to choose between adding and saving. A
 * successful save or delete returns the address to the caller with RESULT_OK, while failures the
 * base listener does not handle end in a toast.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.model.BusinessAddress;
import com.renterio.telnames.model.BusinessAddress.Field;
import com.renterio.telnames.model.BusinessAddressHelper;
import com.renterio.telnames.model.PrimaryKeyword;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.cyvafen.tel.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Shows business address data in edittexts
 * 
 * 
 */
public class BusinessAddressActivity extends StoreDeleteActivity {

	/**
	 * EnumMap iterates in enum declaration order, so filling and collecting walk the fields in the
	 * same order; a field not put in initEditTextFields is never shown or collected.
	 */
	private final Map<BusinessAddress.Field, EditText> mEditTextMap = new EnumMap<BusinessAddress.Field, EditText>(
			BusinessAddress.Field.class);

	private BusinessAddress mBusinessAddress;

	/**
	 * True when the address last loaded, whether from the Intent, the network or a failed load,
	 * was empty; acceptActionPressed reads it to choose add or save.
	 */
	private boolean isAddressEmpty;

	// ===========================================================
	// Activity Life Cycle
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAddressEmpty = false;
		ensureCalledFromIntent();
		setContentView(R.layout.activity_business_address);
		setTitle(R.string.business_address);
		super.addActionBarButtons();
		// Views must be mapped before any populate step, because those steps write through
		// mEditTextMap.
		initEditTextFields();
		populateEditTextFields();
		// Issued after the Intent data is shown, so the network result overwrites the form when it
		// arrives.
		requestFromNet();
	}

	// ===========================================================
	// Initialization Methods
	// ===========================================================

	private void initEditTextFields() {
		Map<BusinessAddress.Field, Integer> editTextsMap = new EnumMap<BusinessAddress.Field, Integer>(
				BusinessAddress.Field.class);

		editTextsMap.put(Field.TITLE, R.id.title_text);
		editTextsMap.put(Field.ADDRESS_1, R.id.address_1_text);
		editTextsMap.put(Field.ADDRESS_2, R.id.address_2_text);
		editTextsMap.put(Field.ADDRESS_3, R.id.address_3_text);
		editTextsMap.put(Field.TOWN, R.id.town_or_city);
		editTextsMap.put(Field.COUNTY, R.id.county);
		editTextsMap.put(Field.POST_CODE, R.id.post_code);
		editTextsMap.put(Field.COUNTRY, R.id.country);

		// Resolves each id to its view once, so later code works by field rather than by resource
		// id.
		for (Entry<Field, Integer> entry : editTextsMap.entrySet()) {
			mEditTextMap.put(entry.getKey(),
					(EditText) findViewById(entry.getValue().intValue()));
		}
	}

	private void populateEditTextFields() {

		Intent intent = getIntent();
		// Without the "bundle" extra, the activity finishes instead of showing data.
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			mBusinessAddress = bundle
					.getParcelable("business_address");
			isAddressEmpty = mBusinessAddress.isEmpty();
			populateTextFields(mBusinessAddress);
		} else {
			finish();
		}
	}

	private void requestFromNet() {
		ResponseListener responseListener = new ContextResponseListener(this) {

			@Override
			public void onSuccess(Object restResponse) {
				super.onSuccess(restResponse);
				// Any List is accepted; an empty list, or one whose first element is not a
				// PrimaryKeyword, leaves keywordsList empty for createFrom.
				if (restResponse != null && restResponse instanceof List<?>) {
					List<?> tmpList = (List<?>) restResponse;
					ArrayList<PrimaryKeyword> keywordsList = new ArrayList<PrimaryKeyword>();
					if (tmpList.size() > 0
							&& tmpList.get(0) instanceof PrimaryKeyword) {
						// Only the first element's type is checked before the whole list is cast.
						keywordsList = (ArrayList<PrimaryKeyword>) restResponse;
					}
					mBusinessAddress = BusinessAddressHelper
							.createFrom(keywordsList);
					isAddressEmpty = mBusinessAddress.isEmpty();
					populateTextFields(mBusinessAddress);
				} else {
					ErrorDialog.toastMessage(BusinessAddressActivity.this,
							R.string.messages_unable_to_perfom);
				}
			}

			@Override
			public boolean onFailure(int statusCode, Object failureObject,
					RestCall restCall) {
				// When the base listener handles the failure, this returns true and leaves the
				// form untouched.
				if (super.onFailure(statusCode, failureObject)) {
					return true;
				} else {
					String defaultMessage = BusinessAddressActivity.this.getResources()
							.getString(R.string.messages_unable_to_perfom);
					if (failureObject != null
							&& failureObject instanceof String
							&& !TextUtils.isEmpty((String) failureObject)) {
						ErrorDialog.toastMessage(BusinessAddressActivity.this, failureObject.toString());
					} else {
						ErrorDialog.toastMessage(BusinessAddressActivity.this, defaultMessage);
					}
					// On an unhandled failure the form is reset from a new BusinessAddress and
					// isAddressEmpty is recomputed from it, which decides whether a later accept
					// adds or saves.
					mBusinessAddress = new BusinessAddress();
					isAddressEmpty = mBusinessAddress.isEmpty();
					populateTextFields(mBusinessAddress);
					return false;
				}
			}
		};

		DataStore.getInstance().getBusinessAddress(responseListener, true);
	}

	/**
	 * The parameter shadows the field of the same name, so only the passed value is read here.
	 */
	private void populateTextFields(BusinessAddress mBusinessAddress) {
		super.updateActionBar();

		// A null or empty address blanks every field and hides the delete action; otherwise each
		// field shows its stored value, and TextView shows a null value as empty text.
		if (mBusinessAddress == null || mBusinessAddress.isEmpty()) {
			for (Entry<Field, EditText> entry : mEditTextMap.entrySet()) {
				entry.getValue().setText("");
			}

			hideDeleteAction();

		} else {
			for (Entry<Field, EditText> entry : mEditTextMap.entrySet()) {
				entry.getValue().setText(
						mBusinessAddress.values.get(entry.getKey()));
			}
		}

	}

	// ===========================================================
	// @Override Base Methods
	// ===========================================================

	@Override
	protected void acceptActionPressed() {
		// Copies every mapped field into mBusinessAddress before the emptiness test, so the test
		// sees what the user typed; mBusinessAddress must already be non-null.
		collectDataFromEdits();

		if (!mBusinessAddress.isEmpty()) {
			ResponseListener updateResponseListener = new ContextResponseListener(
					this) {

				@Override
				public void onSuccess(Object restResponse) {
					super.onSuccess(restResponse);
					returnToParentScreen();
				}

				@Override
				public boolean onFailure(int statusCode, Object failureObject,
						RestCall restCall) {
					if (super.onFailure(statusCode, failureObject, restCall)) {
						return true;
					} else {
						String defaultMessage = BusinessAddressActivity.this.getResources()
								.getString(R.string.messages_unable_to_perfom);
						if (failureObject != null
								&& failureObject instanceof String
								&& !TextUtils.isEmpty((String) failureObject)) {
							ErrorDialog.toastMessage(BusinessAddressActivity.this, failureObject.toString());
						} else {
							ErrorDialog.toastMessage(BusinessAddressActivity.this, defaultMessage);
						}
						return false;
					}
				}

			};
			
			
			// Goes by the last loaded state, not the form: an address loaded empty is added, and
			// one loaded with data is saved over.
			if(isAddressEmpty ) {
			       DataStore.getInstance().addBusinessAddress(updateResponseListener, mBusinessAddress);			
			}
			else {
			       DataStore.getInstance().saveBusinessAddress(updateResponseListener, mBusinessAddress);							
			}

		} 
		
		else {
			if ( TextUtils.isEmpty(mBusinessAddress.getAddress_1())) {
				EditText address1 = mEditTextMap.get(BusinessAddress.Field.ADDRESS_1);
				if (address1 != null) {
					address1.setError(getResources().getString(R.string.error_empty_value));					
				}
			}

			if ( TextUtils.isEmpty(mBusinessAddress.getCountry())) {
				// The local named address1 here holds the country field.
				EditText address1 = mEditTextMap.get(BusinessAddress.Field.COUNTRY);
				if (address1 != null) {
					address1.setError(getResources().getString(R.string.error_empty_value));					
				}
			}			
			
			if ( TextUtils.isEmpty(mBusinessAddress.getTown())) {
				EditText address1 = mEditTextMap.get(BusinessAddress.Field.TOWN);
				if (address1 != null) {
					address1.setError(getResources().getString(R.string.error_empty_value));					
				}
			}			
			

			}
		}

	/**
	 * Sends the current address back as a Parcelable extra; after a delete this is a fresh
	 * BusinessAddress.
	 */
	private void returnToParentScreen() {
		Intent intent = new Intent();
		intent.putExtra("business_address", mBusinessAddress);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void deleteActionPressed() {

		// The delete request is sent only from the confirmation dialog's positive button; the
		// negative button's listener is null.
		DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ResponseListener deleteResponseListener = new ContextResponseListener(
						BusinessAddressActivity.this) {

					@Override
					public void onSuccess(Object restResponse) {
						super.onSuccess(restResponse);
						// Replaced before returning, so the caller receives a new address instead
						// of the deleted one.
						mBusinessAddress = new BusinessAddress();
						returnToParentScreen();
					}

					@Override
					public boolean onFailure(int statusCode, Object failureObject,
							RestCall restCall) {
						if (super.onFailure(statusCode, failureObject)) {
							return true;
						} else {
							String defaultMessage = BusinessAddressActivity.this.getResources()
									.getString(R.string.messages_unable_to_perfom);
							if (failureObject != null
									&& failureObject instanceof String
									&& !TextUtils
											.isEmpty((String) failureObject)) {
								ErrorDialog
										.toastMessage(
												BusinessAddressActivity.this,
												failureObject
														.toString());
							} else {
								ErrorDialog.toastMessage(BusinessAddressActivity.this, defaultMessage);
							}
							return false;
						}
					}
				};

				DataStore.getInstance().deleteBusinessAddress(deleteResponseListener);
							
			}
		};
		
		AlertDialog deleteConfirmationDialog = ErrorDialog.buildDeleteOkCancel(this,
				R.string.message_dialog_delete_business_address, onPositiveClickListener, null);
		deleteConfirmationDialog.show();

	}

	// ===========================================================
	// Helper Methods
	// ===========================================================

	private void collectDataFromEdits() {
		// Overwrites the value of every mapped field, empty text included, so a cleared field
		// stores "" rather than keeping its old value.
		for (Entry<Field, EditText> entry : mEditTextMap.entrySet()) {
			mBusinessAddress.values.put(entry.getKey(),
					entry.getValue().getText().toString());
		}
	}

}
