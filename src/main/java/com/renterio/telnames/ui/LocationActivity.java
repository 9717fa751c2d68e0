/*
 * Lets the user view, set and delete the map location pinned for the current domain. On create it
 * takes the current pin from the launching intent's "bundle" extra, asks DataStore for the
 * server's record, and draws that pin with delete enabled when the record's API id is positive.
 * The set button saves the point under the map centre. The search button opens the history list,
 * and its choice (GPS, saved record or history entry) comes back through onActivityResult. Each
 * successful save is also written with an address to the local LocationsDatabase history, and
 * pressing back returns mCurrentPinLocation to the caller as "current_location".
 */
package com.renterio.telnames.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.RenterioMapActionBarActivity;
import com.renterio.telnames.model.LocationHistory;
import com.renterio.telnames.model.RenterioLocation;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.LocationsDatabase;
import com.renterio.telnames.utils.MapUtils;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

import java.io.IOException;
import java.util.List;

public class LocationActivity extends RenterioMapActionBarActivity {

	/**
	 * Request code for the history list screen; onActivityResult only acts on results carrying
	 * this code.
	 */
	public static final int LOCATIONS_HISTORY = 0;

	private MapView mMapView;
	private GoogleMap mGoogleMap;
	private Button mSetLocationButton, mDeleteButton, mSearchButton;

	/**
	 * The record as the server knows it; an API id above zero means a saved record exists, which
	 * gates drawing the pin and deleting.
	 */
	private RenterioLocation mCurrentPinLocation = new RenterioLocation();
	/**
	 * One marker template reused for every redraw; only its position changes.
	 */
	private MarkerOptions mSelectedPointMarker;
	
	/**
	 * The point about to be saved or just drawn; each caller sets it before calling saveLocation,
	 * which reads it.
	 */
	private LatLng mSelectedPoint;

	/**
	 * Request object reused for every save; its coordinates are overwritten each time, and it is
	 * also the source for the map redraw and the history entry after a successful save.
	 */
	private final RenterioLocation mSelectedPinLocation = new RenterioLocation();

	private LocationHistory mLocationHistory;
	/**
	 * One of the LocationSetLocationListActivity SELECTED_LOCATION_* values and chooses the branch
	 * in updateLocationFromHistory.
	 */
	private int mLocationHistoryType;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_new);
		setTitle(R.string.location);

		mMapView = (MapView) findViewById(R.id.mapview);

		// The MapView must receive onCreate before getMap is called on it.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();

		mGoogleMap = mMapView.getMap();
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
		mGoogleMap.setMyLocationEnabled(true);
		
		mSelectedPointMarker = new MarkerOptions()
		.title(TelnamesApp.getCurrentDomain())
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.renterio_pin));

		MapsInitializer.initialize(this);
		
		// Must run before requestFromNet, because the response callbacks enable and disable
		// mDeleteButton.
		initializeBottomActionBar();

		populateData(); // is there data
		
		initMap();
		requestFromNet(); 
	}

	@Override
	public void onResume() {
		super.onResume();
		initMap();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Turns the my-location layer off while paused; initMap turns it back on in onResume.
		mMapView.getMap().setMyLocationEnabled(false);
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LOCATIONS_HISTORY:
			if (resultCode == RESULT_OK) {
				// A cancelled history screen or any other request code leaves the map unchanged.
				getLocationResults(data);
			}
			break;

		default:
			break;
		}
	}
	
	private void getLocationResults(final Intent data) {
		Bundle bundle = data.getExtras();
        if (bundle != null) {
        	mLocationHistory = (LocationHistory)bundle.getParcelable("selected_location");
        	// Defaults to the saved type when the extra is missing. If the result has no extras at
        	// all, the previous history and type are reused.
        	mLocationHistoryType = bundle.getInt("location_type", LocationSetLocationListActivity.SELECTED_LOCATION_SAVED);
        }
        updateLocationFromHistory();
	}
	
	private void updateLocationFromHistory() {
		switch (mLocationHistoryType) {
		case LocationSetLocationListActivity.SELECTED_LOCATION_GPS:
			// GPS: takes the last known device position and saves it to the server.
			useCurrentLocation();
			break;
		case LocationSetLocationListActivity.SELECTED_LOCATION_SAVED:
			// Saved: only re-centres on the server record without saving again; with no record on
			// the server, delete stays off.
			if (mCurrentPinLocation == null || mCurrentPinLocation.getLocation() == null || mCurrentPinLocation.getApiId() <= 0) {
				mDeleteButton.setEnabled(false);
			} else {
				updateCurrentLocation(mCurrentPinLocation.getLocation());
			}
			break;
		case LocationSetLocationListActivity.SELECTED_LOCATION_HISTORY:
			// History: the entry's address is passed along so saveLocation skips the geocoder.
			mSelectedPoint = new LatLng(mLocationHistory.getLatitudeDouble(), mLocationHistory.getLongitudeDouble());
			saveLocation(mLocationHistory.getAddress());
			break;
		default:
			break;
		}
	}

	private void initializeBottomActionBar() {
		// save location button
		mSetLocationButton = (Button) findViewById(R.id.location_set_location_button);
		mSetLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setZoomControlVisibility(true);
				// Saves whatever point sits under the map centre; the empty address makes the
				// history step look the address up with the geocoder.
				mSelectedPoint = computeMapCenter();
				saveLocation("");
			}
		});

		// delete button
		mDeleteButton = (Button) findViewById(R.id.location_delete_button);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setZoomControlVisibility(true);
				showDeleteLocationDialog();
			}
		});

		// Disabled by default and enabled again only after the response shows that a location
		// exists.
		mDeleteButton.setEnabled(false); // disabled by default, it will enable
											// after the location is loaded from
											// the response if it exists.

		
		
		// search field button
		mSearchButton = (Button) findViewById(R.id.location_search_button);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UiUtils.showLocationsHistory(LocationActivity.this, mCurrentPinLocation);
			}
		});
	}

	protected LatLng computeMapCenter() {
		// The camera target is the map point shown at the centre of the view.
		LatLng newPoint = mMapView.getMap().getCameraPosition().target;
		return newPoint;
	}

	private void initMap() {
		// Needed to get the map to display after the paused state.
		mMapView.onResume(); // needed to get the map to display in the pause state
		mMapView.getMap().setMyLocationEnabled(true);
	}

	public void populateData() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			// The returned value is stored as is, without a null check.
			mCurrentPinLocation = bundle.getParcelable("current_location");
		} else {
			// finish only schedules the close, so onCreate still runs initMap and requestFromNet
			// afterwards.
			finish();
		}
	}

	private void requestFromNet() {
		ResponseListener getLocationsResponse = new ContextResponseListener(this) {

			@Override
			public void onSuccess(final Object returnedItem) {
				super.onSuccess(returnedItem);

				// Replies that are not a RenterioLocation only show a toast and leave the pin
				// unchanged.
				if (returnedItem != null && returnedItem instanceof RenterioLocation) {
					RenterioLocation result = (RenterioLocation)returnedItem;
					AppLog.d("returned location from server " + result.getApiId() + " " + 
								result.getLocation().getLatitude() + " " + result.getLocation().getLongitude());
					mCurrentPinLocation = result;

					// A record with an API id of zero or less is treated as absent on the server.
					if (mCurrentPinLocation.getApiId() > 0) {
						updateCurrentLocation(mCurrentPinLocation.getLocation());
					} else {
						// if it does not exist on the server, disable this to make it easier to avoid mistakes later
						mDeleteButton.setEnabled(false);
					}

				} else {
					ErrorDialog.toastMessage(LocationActivity.this, R.string.messages_unable_to_perfom);
				}
			}

			@Override
			public boolean onFailure(final int httpCode, final Object errorObject, final RestCall restCall) {
				// When the base listener has not handled the failure, delete is turned off. The
				// generic toast appears only when the error object is not a non-empty String.
				if (!super.onFailure(httpCode, errorObject)) {
					mDeleteButton.setEnabled(false);
					String message = LocationActivity.this.getResources().getString(R.string.messages_unable_to_perfom);
					if ((errorObject == null) || !(errorObject instanceof String) || TextUtils.isEmpty(((String) errorObject))) {
						ErrorDialog.toastMessage(LocationActivity.this, message);
					}
				}
				// Returning true reports the failure as handled in every case.
				return true;
			}
		};

		// make a single request to the server
		DataStore.getInstance().getLocation(getLocationsResponse);
	}

	/**
	 * When adding or changing a location, call this method.
	 * 
	 * @param address
	 *            - if you have an address String use this, otherwise just pass
	 *            an empty string.
	 */
	private void saveLocation(final String address) {
		// setup the object to send to the server.
		mSelectedPinLocation.getLocation().setLatitude(mSelectedPoint.latitude);
		mSelectedPinLocation.getLocation().setLongitude(mSelectedPoint.longitude);
		// Carries the current record's API id along with the new coordinates.
		mSelectedPinLocation.setApiId(mCurrentPinLocation.getApiId());

		ResponseListener listener = new ContextResponseListener(this) {

			@Override
			public void onSuccess(final Object responseObject) {
				super.onSuccess(responseObject);
				AppLog.d("location saved on server");

				if (responseObject != null && responseObject instanceof RenterioLocation) {
					ErrorDialog.toastMessage(LocationActivity.this, R.string.set_location_message);
					// update the view.
					mCurrentPinLocation = (RenterioLocation)responseObject;
					// The pin is redrawn from the coordinates that were sent, not from the
					// response.
					updateCurrentLocation(mSelectedPinLocation.getLocation());
					// add the input to the Database
					addLocationToHistory(mSelectedPinLocation, address);
				}
			}

			@Override
			public boolean onFailure(final int httpCode, final Object returnedObject, final RestCall call) {
				if (!super.onFailure(httpCode, returnedObject, call)) {
					String message = LocationActivity.this.getResources().getString(R.string.messages_unable_to_perfom);
					// display the message to the user
					if ((returnedObject != null) && (returnedObject instanceof String) && !TextUtils.isEmpty(((String) returnedObject))) {
						ErrorDialog.toastMessage(LocationActivity.this, returnedObject.toString());
					} else {
						ErrorDialog.toastMessage(LocationActivity.this, message);
					}
				}
				return true;
			}
		};

		DataStore.getInstance().saveLocation(listener, mSelectedPinLocation);
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// After a delete this is an empty RenterioLocation.
		i.putExtra("current_location", mCurrentPinLocation);
		// The caller always gets RESULT_OK, whether or not anything changed here.
		setResult(RESULT_OK, i);

		super.onBackPressed();
	}

	/**
	 * Use the current location from the gps
	 */
	private void useCurrentLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();

		// Empty Criteria with enabledOnly false lets any provider be chosen, even a disabled one,
		// so the last known location below may be null.
		String provider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager.getLastKnownLocation(provider);

		// try and prevent a NPE
		if (location != null) {
			mSelectedPoint = new LatLng(location.getLatitude(), location.getLongitude());
			// update the view
			saveLocation("");
		} else {
			// With no known position nothing is saved, and the current pin stays.
			ErrorDialog.toastMessage(this, getString(R.string.my_location_disabled));
		}
	}

	/**
	 * Update the view with an updated location.
	 * 
	 * @param location
	 */
	private void updateCurrentLocation(final Location location) {
		if (location != null) {
			// Clearing first keeps exactly one pin on the map. A null location skips all of this,
			// so the delete button keeps its state.
			mGoogleMap.clear();
			mSelectedPoint = new LatLng(location.getLatitude(), location.getLongitude());
			mSelectedPointMarker.position(mSelectedPoint);			
			mGoogleMap.addMarker(mSelectedPointMarker);
			
			// Zoom level 10 centres the camera on the pin at city scale.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mSelectedPoint, 10);
			mGoogleMap.animateCamera(cameraUpdate);
			
			mDeleteButton.setEnabled(true);
		}
	}

	/**
	 * Show dialog to delete the current location record on the server.
	 */
	protected void showDeleteLocationDialog() {
		// Deleting is offered only when a server record exists; otherwise an error dialog explains
		// that no location is set.
		if (mCurrentPinLocation.getApiId() > 0) {
			DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInterface, final int whichButton) {
					sendDeleteLocationRecord();
				}
			};

			// Passing null for the cancel listener means cancel only closes the dialog.
			AlertDialog dialog = ErrorDialog.buildDeleteOkCancel(this, R.string.message_dialog_delete_location_record, android.R.drawable.ic_dialog_alert, onOkClicked, null);
			dialog.show();
		} else {
			ErrorDialog.showError(this, R.string.my_location_not_set);
		}
	}

	/**
	 * This is used when you press the delete button for the location, should be
	 * called from the dialog.
	 */
	protected void sendDeleteLocationRecord() {
		// call the server action to remove the location record
		ResponseListener deleteListener = new ContextResponseListener(this) {
			@Override
			public void onSuccess(final Object returnedItem) {
				super.onSuccess(returnedItem);
				clearMap();
				// An empty RenterioLocation has no positive API id, so delete is refused
				// afterwards and back returns the empty record.
				mCurrentPinLocation = new RenterioLocation();
			}
			@Override
			public boolean onFailure(final int httpCode, final Object errorObject, final RestCall restCall) {
				if (!super.onFailure(httpCode, errorObject, restCall)) {
					String message = LocationActivity.this.getResources().getString(R.string.messages_unable_to_perfom);
					// display the message to the user
					if ((errorObject != null) && (errorObject instanceof String) && !TextUtils.isEmpty(((String) errorObject))) {
						ErrorDialog.toastMessage(LocationActivity.this, ((String) errorObject));
					} else {
						ErrorDialog.toastMessage(LocationActivity.this, message);
					}
				}
				return true;
			}
		};

		DataStore.getInstance().deleteLocation(deleteListener, mCurrentPinLocation);
	}

	/**
	 * Translates the lat/lon into a text representation with the geo coder.
	 * 
	 * @param location
	 */
	protected LocationHistory findAddressForLocation(final RenterioLocation location, final String address) {
		// The history always gets coordinates and the current domain. The address is filled from
		// the caller's text, or else from the geocoder, and stays unset when neither yields one.
		LocationHistory history = null;
		Geocoder geoCoder = new Geocoder(this);
		history = new LocationHistory();
		// The coordinates are stored as strings by concatenation, for example 51.5 becomes "51.5".
		history.setLatitude("" + location.getLocation().getLatitude());
		history.setLongitude("" + location.getLocation().getLongitude());
		history.setDomain(TelnamesApp.getCurrentDomain());

		try {
			if (TextUtils.isEmpty(address)) {
				// Asks for at most 3 matches; only the first is turned into address text.
				List<Address> addresses = geoCoder.getFromLocation(location.getLocation().getLatitude(), location.getLocation().getLongitude(), 3); // max of
																																					// 3

				// create the String
				if (TelnamesApp.DEBUG_MODE) {
					AppLog.d("geocoder found " + addresses.size() + " results");
				}

				if (addresses.size() > 0) {
					history.setAddress(MapUtils.buildAddress(addresses.get(0)));
				} else {
					// No Addresses found - we got the Location though, so we
					// will set it
					ErrorDialog.build(this, R.string.error_geocoder_address_not_found).show();
				}
			} else {
				history.setAddress(address);
			}
		} catch (IOException e) {
			// On geocoder I/O failure the entry is returned with its coordinates only.
			AppLog.exception(LocationActivity.class.getSimpleName(), e, "geocoder died");
		}
		return history;
	}

	private void addLocationToHistory(final RenterioLocation location, final String address) {
		// add the records to the db
		LocationsDatabase db = new LocationsDatabase(this);
		try {
			LocationHistory history = findAddressForLocation(location, address);

			if (history != null) {
				if (history.getAddress() == null) {
					// The coordinates become the fallback label, for example "51.5, -0.12".
					history.setAddress(history.getLatitude() + ", " + history.getLongitude());
				}

				// The current time in milliseconds is stored with the entry.
				db.insertLocation(history, System.currentTimeMillis());
			}

			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			// Failures are only logged, so a save that reached the server stays successful even if
			// the history write fails.
			AppLog.exception(LocationActivity.class.getSimpleName(), e, "Exception loading the location history ");
		}
	}
	
	private void clearMap() {
		mGoogleMap.clear();
		// Without a pin there is nothing to delete.
		mDeleteButton.setEnabled(false);
	}
	
	private void setZoomControlVisibility(boolean visible) {
		// Both bottom action buttons call this with true, so the zoom controls appear once the
		// user acts.
		mGoogleMap.getUiSettings().setZoomControlsEnabled(visible);
	}
}
