/*
 * Shows the locally stored location history for the current domain and returns the user's choice
 * to the calling screen. Choices are the device's current location, the saved server location
 * passed in as "current_location" (usable only when its API id is positive), a tapped history row,
 * or a typed search resolved by MapUtils.searchForQuery. Each choice sets mSelectedLocationType,
 * and for history also mSelectedHistory; returnToParentScreen then packs both into
 * "selected_location" and "location_type" with RESULT_OK and finishes. The clear button deletes
 * this domain's history from LocationsDatabase and reloads the list.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.lib.RenterioActionBarListActivity;
import com.renterio.telnames.model.LocationHistory;
import com.renterio.telnames.model.RenterioLocation;
import com.renterio.telnames.ui.widget.ListAdapter;
import com.renterio.telnames.ui.widget.LocationHistoryListController;
import com.renterio.telnames.ui.widget.TouchListView;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.LocationsDatabase;
import com.renterio.telnames.utils.MapUtils;
import com.cyvafen.tel.R;

import java.util.ArrayList;

public class LocationSetLocationListActivity extends RenterioActionBarListActivity {
	
	/**
	 * These values are read back by LocationActivity.updateLocationFromHistory, so they must match
	 * its switch cases.
	 */
	public static final int SELECTED_LOCATION_GPS = 0;
	public static final int SELECTED_LOCATION_SAVED = 1;
	public static final int SELECTED_LOCATION_HISTORY = 2;

	private EditText mSearchText;
	private Button mBtnClear;
	private TouchListView mListView;
	private ListAdapter<LocationHistory> mLocationsAdapter;
	private LinearLayout mBtnUseCurrentLocation, mBtnUseSavedTelLocation;
	private TextView mTextSavedTelLocation;
	/**
	 * The caller's server location; null or an API id of zero or less disables the saved-location
	 * row.
	 */
	private RenterioLocation mSavedTelLocation;

	private LocationHistory mSelectedHistory;
	private int mSelectedLocationType;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locations_history_list);
		setTitle(R.string.locations);
		hideHomeButton();

		Bundle extras = getIntent().getExtras();
		
		//get the saved location from the extras
		getSavedLocationFromBundle(extras);

		initializeListView();

		// populate the adapter
		requestLocationsHistory();
	}
	
	private void getSavedLocationFromBundle(final Bundle bundle) {
		if (bundle != null) {
			mSavedTelLocation  = bundle.getParcelable("current_location");
		}
	}

	/**
	 * Initialize the interface
	 */
	private void initializeListView() {
		// setup the list view
		mListView = (TouchListView) findViewById(android.R.id.list);
		mLocationsAdapter = new ListAdapter<LocationHistory>(this, mListView, new LocationHistoryListController(this,
				R.layout.list_location_history_item));
		setListAdapter(mLocationsAdapter);

		mBtnUseCurrentLocation = (LinearLayout)findViewById(R.id.locations_current_location);
		mBtnUseSavedTelLocation = (LinearLayout)findViewById(R.id.locations_saved_location);
		mTextSavedTelLocation = (TextView)findViewById(R.id.locations_saved_location_text);

		mSearchText = (EditText) findViewById(R.id.location_search_field);

		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView textView, final int i, final KeyEvent keyEvent) {
				// Only IME action ids above zero trigger a search; action id 0, as sent for a
				// hardware enter, is left to the key listener below.
				if (i > 0) {
					String text = mSearchText.getText().toString();
					
					if (text.trim().length() > 0) {
						mSelectedHistory = MapUtils.searchForQuery(LocationSetLocationListActivity.this, text);
						mSelectedLocationType = SELECTED_LOCATION_HISTORY;
						if (mSelectedHistory != null) {
							// If the search finds nothing the screen stays open and focus returns
							// to the field, though the type is already set to history.
							returnToParentScreen();
						}
						mSearchText.requestFocus();
					}
				}

				// Always consumes the editor action, even when nothing was searched.
				return true;
			}
		});
		// respond to the enter key
		mSearchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
				boolean handled = false;
				// Reacting only on key-up, or on a null event, runs one search per enter press.
				if (((keyEvent == null) || (keyEvent.getAction() == KeyEvent.ACTION_UP)) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String text = mSearchText.getText().toString();

					if (text.trim().length() > 0) {
						mSelectedHistory = MapUtils.searchForQuery(LocationSetLocationListActivity.this, text);
						mSelectedLocationType = SELECTED_LOCATION_HISTORY;
						if (mSelectedHistory != null) {
							returnToParentScreen();
						}
						mSearchText.requestFocus();
					}
					handled = true;
				}
				return handled;

			}
		});

		// set event on the first button
		mBtnUseCurrentLocation.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(final View view) {
				mSelectedLocationType = SELECTED_LOCATION_GPS;
				// mSelectedHistory is returned as it is; for the GPS type LocationActivity does
				// not read it.
				returnToParentScreen();
			}
		});

		// set event for the 2nd button
		if (mSavedTelLocation == null || mSavedTelLocation.getApiId() <= 0) {
			// Without a record the row stays disabled and gets no click listener, so it cannot
			// return the saved type.
			mBtnUseSavedTelLocation.setEnabled(false);
			mTextSavedTelLocation.setEnabled(false);
		} else {
			mBtnUseSavedTelLocation.setOnClickListener(new View.OnClickListener () {
				@Override
				public void onClick(final View view) {
					mSelectedLocationType = SELECTED_LOCATION_SAVED;
					returnToParentScreen();
				}
			});
			mTextSavedTelLocation.setEnabled(true);
		}

		mBtnClear = (Button) findViewById(R.id.location_clear_history_button);
		mBtnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// clear this and request new ones for the adapter
				clearLocationsHistory();
				// Reloading after the clear empties the list and disables the clear button.
				requestLocationsHistory();
			}
		});
	}

	protected void clearLocationsHistory() {
			LocationsDatabase db = new LocationsDatabase(this);
			try {
				// Only the current domain's entries are removed.
				db.clearHistoryItems(TelnamesApp.getCurrentDomain());
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				AppLog.exception(LocationSetLocationListActivity.class.getSimpleName(), e, "Exception loading the location history ");
			}
	}

	private void requestLocationsHistory() {
		mLocationsAdapter.setItemList(getLocationsHistory());
		// Clear is enabled only while there is at least one entry.
		mBtnClear.setEnabled(mLocationsAdapter.getCount() > 0);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		mSelectedHistory = mLocationsAdapter.getItem(position);
		mSelectedLocationType = SELECTED_LOCATION_HISTORY;
		returnToParentScreen();
	}
	
	private void returnToParentScreen() {
		Intent i = new Intent();
		i.putExtra("selected_location", mSelectedHistory);
		i.putExtra("location_type", mSelectedLocationType);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Retrieve the location history for the current domain
	 * It could have been put there usually from clicking on the location on the map
	 * @return - List of LocationHistory objects
	 */
	private ArrayList<LocationHistory> getLocationsHistory() {
		// Starting with an empty list means a database exception leaves the screen empty instead
		// of failing.
		ArrayList<LocationHistory> list = new ArrayList<LocationHistory>();

		// show results
		LocationsDatabase db = new LocationsDatabase(this);
		try {
			list = db.queryAllHistoryItems(TelnamesApp.getCurrentDomain());
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			AppLog.exception(LocationSetLocationListActivity.class.getSimpleName(), e, "Exception loading the location history ");
		}
		return list;
	}
}
