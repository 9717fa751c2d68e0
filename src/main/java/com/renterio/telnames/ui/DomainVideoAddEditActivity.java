/*
 * Shows, edits and deletes the single video record of a domain: the user picks one of three video
 * providers and enters a URL, and adds, edits and deletes go through the shared DataStore.
 * onCreate looks up the views and fills the form from mVideoItem. That is still empty at first, so
 * the form starts blank with YouTube chosen. It then fetches the record from the network and
 * refills the form with the first record returned. The record's API id steers the rest: above zero
 * means it exists on the server, so delete is offered and accept edits it, while zero means accept
 * adds it. Each successful add, edit or delete hands the record back to the caller and closes the
 * screen.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.model.DomainVideo;
import com.renterio.telnames.model.DomainVideoRecordProvider.VideoProvider;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity for adding, editing and deleting the domain video record.
 * 
 */
public class DomainVideoAddEditActivity extends StoreDeleteActivity {

	/**
	 * URL input; its hint and error text follow the provider currently selected.
	 */
	private EditText mVideoURL;
	/**
	 * Record being edited; null until the fetch replies or accept first collects the form. An API
	 * id above zero marks a record the server already knows.
	 */
	private DomainVideo mVideoItem;

	private RadioGroup mVideoProviderOptions;

	private RadioButton mVideoProviderOptionsYouTube;
	private RadioButton mVideoProviderOptionsVimeo;
	private RadioButton mVideoProviderOptionsDailyMotion;

	/**
	 * Provider chosen in the radio group, kept in step by setSelectedVideoProvider and read by
	 * validation and when collecting values.
	 */
	private VideoProvider mVideoProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Indicates whether this Activity is called from an Intent
		ensureCalledFromIntent();

		// Inflate layout
		setContentView(R.layout.activity_edit_video);

		setTitle(R.string.video);

		// Add buttons to action bar
		super.addActionBarButtons();

		// Must run before populateUi, which writes into the views looked up here.
		initUi();

		// mVideoItem is still null here, so this shows an empty form with YouTube selected and no
		// delete action until the fetch below answers.
		populateUi();
		requestFromNet(true);
	}

	private void populateUi() {
		// Only a record with a positive API id is treated as existing; anything else resets the
		// form as for a new record.
		if (mVideoItem != null && mVideoItem.getApiId() > 0) {
			mVideoURL.setText(mVideoItem.getVideoUrl());
			setSelectedVideoProvider(mVideoItem.getVideoProvider());
			showHideActionButtons(true, true);
		} else {
			mVideoURL.setText("");
			setSelectedVideoProvider(VideoProvider.YOUTUBE);
			// New record: delete is hidden because there is nothing on the server to remove.
			showHideActionButtons(false, true);
		}
	}

	/**
	 * Stores the provider, ticks its radio button and sets the matching URL hint. Ticking a button
	 * fires the group listener, which calls back here with the same provider. Ticking an already
	 * checked button fires no change, so the loop ends there. A provider outside the three leaves
	 * the buttons and hint as they were.
	 */
	private void setSelectedVideoProvider(VideoProvider mVideoProvider) {
		this.mVideoProvider = mVideoProvider;

		if (mVideoProvider == VideoProvider.YOUTUBE) {
			mVideoProviderOptionsYouTube.setChecked(true);
			mVideoURL.setHint(getResources().getString(R.string.video_provider_hints_youtube));
		} else if (mVideoProvider == VideoProvider.VIMEO) {
			mVideoProviderOptionsVimeo.setChecked(true);
			mVideoURL.setHint(getResources().getString(R.string.video_provider_hints_vimeo));
		} else if (mVideoProvider == VideoProvider.DAILY_MOTION) {
			mVideoProviderOptionsDailyMotion.setChecked(true);
			mVideoURL.setHint(getResources().getString(R.string.video_provider_hints_daily_motion));
		}
	}

	private void showHideActionButtons(boolean showDeleteAction, boolean showAcceptAction) {
		updateActionBar(); // Invalidate action bar

		// A true flag does nothing here; only false hides the corresponding action after the
		// action bar is refreshed.
		if (!showDeleteAction) {
			hideDeleteAction();
		}

		if (!showAcceptAction) {
			hideAcceptAction();
		}
	}

	private void initUi() {
		mVideoProviderOptions = (RadioGroup) findViewById(R.id.telname_video_provider);
		mVideoProviderOptionsYouTube = (RadioButton) findViewById(R.id.telname_video_provider_youtube);
		mVideoProviderOptionsVimeo = (RadioButton) findViewById(R.id.telname_video_provider_vimeo);
		mVideoProviderOptionsDailyMotion = (RadioButton) findViewById(R.id.telname_video_provider_dailymotion);

		mVideoURL = (EditText) findViewById(R.id.video_url);

		initSpinner();
	}

	/**
	 * Wires the provider radio group: each check change maps the checked button id to its
	 * VideoProvider, and an id that matches none of the three is ignored.
	 */
	private void initSpinner() {
		mVideoProviderOptions.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == mVideoProviderOptionsYouTube.getId()) {
					setSelectedVideoProvider(VideoProvider.YOUTUBE);
				} else if (checkedId == mVideoProviderOptionsVimeo.getId()) {
					setSelectedVideoProvider(VideoProvider.VIMEO);
				} else if (checkedId == mVideoProviderOptionsDailyMotion.getId()) {
					setSelectedVideoProvider(VideoProvider.DAILY_MOTION);
				}
			}
		});
	}

	/**
	 * Creates the record if none exists yet, then copies the raw URL text and the given provider
	 * into it. The raw field text is stored, not the corrected URL that validation checked.
	 */
	private void collectContactInfoValues(VideoProvider videoProviderType) {
		if (mVideoItem == null) {
			mVideoItem = new DomainVideo();
		}

		mVideoItem.setVideoUrl(mVideoURL.getText().toString());
		mVideoItem.setVideoProvider(videoProviderType);
	}

	@Override
	protected void acceptActionPressed() {
		if (isFormValid()) {
			collectContactInfoValues(mVideoProvider);

			// An API id of 0 means the server has not assigned one yet, so the record is added.
			// Any other id, including a negative one, goes to the edit call.
			if (mVideoItem.getApiId() == 0) {
				ResponseListener domainVideoResponseListener = new ContextResponseListener(this) {

					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);

						DomainVideoAddEditActivity.this.returnToParentScreen();
					}

					@Override
					public boolean onFailure(int errorCode, Object errorObject, RestCall errorCall) {
						// The base listener gets first chance. When it returns false, a non-empty
						// String error object is shown as is and anything else falls back to the
						// generic message. Returning true in every case stops further handling,
						// and the screen stays open.
						boolean result = super.onFailure(errorCode, errorObject, errorCall);
						if (!result) {
							// Base class does not handle results so handle it
							String msg = DomainVideoAddEditActivity.this.getResources().getString(R.string.messages_unable_to_perfom);
							if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
								ErrorDialog.toastMessage(DomainVideoAddEditActivity.this, errorObject.toString());
							} else {
								ErrorDialog.toastMessage(DomainVideoAddEditActivity.this, msg);
							}
						}

						// True means no further handling required
						return true;
					}

				};

				DataStore.getInstance().addDomainVideo(domainVideoResponseListener, mVideoItem);
			} else {
				ResponseListener domainVideoResponseListener = new ContextResponseListener(this) {

					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);

						DomainVideoAddEditActivity.this.returnToParentScreen();
					}

					@Override
					public boolean onFailure(int errorCode, Object errorObject, RestCall errorCall) {
						boolean result = super.onFailure(errorCode, errorObject, errorCall);
						if (!result) {
							// Base class does not handle results so handle it
							String msg = DomainVideoAddEditActivity.this.getResources().getString(R.string.messages_unable_to_perfom);
							if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
								ErrorDialog.toastMessage(DomainVideoAddEditActivity.this, errorObject.toString());
							} else {
								ErrorDialog.toastMessage(DomainVideoAddEditActivity.this, msg);
							}
						}

						// True means no further handling required
						return true;
					}

				};

				DataStore.getInstance().editDomainVideo(domainVideoResponseListener, mVideoItem);
			}
		} else {
			ErrorDialog.showError(this, R.string.error_required_fields_missing);
		}
	}

	private boolean isFormValid() {
		boolean result = true;

		// Validation checks the corrected form of the text, but the field itself is not rewritten
		// here.
		String correctedUrl = UiUtils.correctUrl(mVideoURL.getText().toString());

		// In both branches the error text matches the chosen provider; with a provider outside the
		// three, no branch runs and the result stays true.
		if (URLUtil.isValidUrl(correctedUrl)) {

			if (mVideoProvider == VideoProvider.YOUTUBE) {
				// YouTube accepts either the full domain or the short youtu.be form. The test is a
				// plain substring match anywhere in the URL, not a host comparison.
				if (!correctedUrl.toUpperCase().contains("YOUTUBE") && !correctedUrl.toUpperCase().contains("YOUTU.BE")) {
					result = false;
					mVideoURL.setError(getString(R.string.video_provider_error_youtube));
				}
			} else if (mVideoProvider == VideoProvider.VIMEO) {
				if (!correctedUrl.toUpperCase().contains("VIMEO")) {
					result = false;
					mVideoURL.setError(getString(R.string.video_provider_error_vimeo));
				}
			} else if (mVideoProvider == VideoProvider.DAILY_MOTION) {
				if (!correctedUrl.toUpperCase().contains("DAILYMOTION")) {
					result = false;
					mVideoURL.setError(getString(R.string.video_provider_error_daily_motion));
				}
			}

		} else {
			// Valid URL test failed

			if (mVideoProvider == VideoProvider.YOUTUBE) {
				result = false;
				mVideoURL.setError(getString(R.string.video_provider_error_youtube));
			} else if (mVideoProvider == VideoProvider.VIMEO) {
				result = false;
				mVideoURL.setError(getString(R.string.video_provider_error_vimeo));
			} else if (mVideoProvider == VideoProvider.DAILY_MOTION) {
				result = false;
				mVideoURL.setError(getString(R.string.video_provider_error_daily_motion));
			}
		}

		return result;
	}

	private String correctUrl() {
		String url = mVideoURL.getText().toString();

		// Assume http url if have text and no protocol given
		if (!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
			StringBuffer sb = new StringBuffer("http://");
			sb.append(url);
			url = sb.toString();
			mVideoURL.setText(url); // Update UI
		}
		return url;
	}

	/**
	 * The caller receives the record under the "item" extra with RESULT_OK. After a delete, this
	 * is the record that was just removed.
	 */
	private void returnToParentScreen() {
		// Send the record back to the calling screen
		Intent intent = new Intent();
		intent.putExtra("item", mVideoItem);
		setResult(Activity.RESULT_OK, intent);

		finish(); // Close activity
	}

	@Override
	protected void deleteActionPressed() {
		// Delete acts only on a record with a positive API id; for a new record the press does
		// nothing.
		if (mVideoItem != null && mVideoItem.getApiId() > 0) {

			// The server delete runs only after the user confirms in the dialog below. On success
			// the screen returns to its caller as it does after a save.
			OnClickListener onPositiveClickListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Delete video
					ResponseListener domainVideoResponseListener = new ContextResponseListener(DomainVideoAddEditActivity.this) {

						@Override
						public void onSuccess(Object response) {
							super.onSuccess(response);

							DomainVideoAddEditActivity.this.returnToParentScreen();
						}

						@Override
						public boolean onFailure(int errorCode, Object errorObject, RestCall errorCall) {
							boolean result = super.onFailure(errorCode, errorObject, errorCall);
							if (!result) {
								// Base class does not handle results so handle it
								String msg = DomainVideoAddEditActivity.this.getResources().getString(R.string.messages_unable_to_perfom);
								if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
									ErrorDialog.toastMessage(DomainVideoAddEditActivity.this, errorObject.toString());
								} else {
									ErrorDialog.toastMessage(DomainVideoAddEditActivity.this, msg);
								}
							}

							// True means no further handling required
							return true;
						}

					};

					DataStore.getInstance().removeDomainVideo(domainVideoResponseListener, mVideoItem);
				}
			};

			AlertDialog dialog = ErrorDialog.buildDeleteOkCancel(this, R.string.message_dialog_delete_domain_video_record,
					android.R.drawable.ic_dialog_alert, onPositiveClickListener, null);

			dialog.show();
		}
	}

	/**
	 * Fetches the domain's video records, keeps the first one, and repopulates the form so the
	 * delete action and fields match the server state.
	 */
	private void requestFromNet(boolean isAlwaysRefresh) {
		ResponseListener contactResponseListener = new ContextResponseListener(this) {

			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);

				if (TelnamesApp.DEBUG_MODE) {
					AppLog.d("ResponseListener::requestFromNet onSuccess");
				}

				// Reset before reading the reply, so a reply with no records leaves an empty new
				// record rather than the earlier one.
				mVideoItem = new DomainVideo();

				// A reply that is not a list is reported as a failure. The form is still refilled,
				// showing the empty record as a new entry.
				if (response != null && response instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<DomainVideo> domainVideos = (ArrayList<DomainVideo>) response;
					// An empty list keeps the empty record set above, so the form stays in add
					// mode.
					if (domainVideos.size() > 0) {
						mVideoItem = domainVideos.get(0);
					}
				} else {
					ErrorDialog.toastMessage(DomainVideoAddEditActivity.this, R.string.messages_unable_to_perfom);
				}

				populateUi(); // Update UI with values from latest response data
			}

			@Override
			public boolean onFailure(int errorCode, Object errorObject, RestCall errorCall) {
				if (TelnamesApp.DEBUG_MODE) {
					AppLog.d("ResponseListener::requestFromNet onFailure");
				}
				boolean result = super.onFailure(errorCode, errorObject);
				if (!result) {
					// Base class does not handle results so handle it
					String msg = DomainVideoAddEditActivity.this.getResources().getString(R.string.messages_unable_to_perfom);
					if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
						ErrorDialog.toastMessage(DomainVideoAddEditActivity.this, errorObject.toString());
					} else {
						ErrorDialog.toastMessage(DomainVideoAddEditActivity.this, msg);
					}
				}

				// True means no further handling required
				return true;
			}

		};

		DataStore.getInstance().getDomainVideo(contactResponseListener);
	}

}
