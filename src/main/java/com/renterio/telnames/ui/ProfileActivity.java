/*
 * Shows the profile overview for the current domain: a list of section rows, each with a tick or a
 * count that reflects whether the server holds data for that section, plus a map of the saved
 * location. On each resume, refreshData starts one DataStore request per section. Each listener
 * updates its tick or count on success. On a bad or failed response it retries according to a
 * per-section counter, and error toasts are capped by a static budget. A successful response also
 * schedules a one-shot timer that reruns refreshData three seconds later on the UI thread. Tapping
 * a row opens its editor through an IntentMapping keyed by the row's view id, and onActivityResult
 * stores the result in the shared Profile and sets flags that force the next fetch of that
 * section.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.renterio.telnames.http.ImageCache;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.BasicResponseListener;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.RenterioActionBarActivity;
import com.renterio.telnames.model.BusinessAddress;
import com.renterio.telnames.model.BusinessAddressHelper;
import com.renterio.telnames.model.BusinessProfile;
import com.renterio.telnames.model.BusinessProfileHelper;
import com.renterio.telnames.model.Contact;
import com.renterio.telnames.model.ContactHelper;
import com.renterio.telnames.model.DomainDescription;
import com.renterio.telnames.model.DomainImage;
import com.renterio.telnames.model.DomainImagesHelper;
import com.renterio.telnames.model.DomainProfile;
import com.renterio.telnames.model.DomainVideo;
import com.renterio.telnames.model.KeywordField;
import com.renterio.telnames.model.MoreInformation;
import com.renterio.telnames.model.MoreInformationHelper;
import com.renterio.telnames.model.PrimaryKeyword;
import com.renterio.telnames.model.Profile;
import com.renterio.telnames.model.TelnamesOffer;
import com.renterio.telnames.model.TelnamesPayment;
import com.renterio.telnames.model.RenterioLocation;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.LoadableImageView;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.ImageUtils;
import com.renterio.telnames.utils.NetUtils;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProfileActivity extends RenterioActionBarActivity {
    /**
     * Request codes passed to startActivityForResult for each section's editor and matched again
     * in onActivityResult. Each must stay distinct, because the switch there picks the section by
     * this value alone.
     */
    private final int TITLE_EDIT = 1;
    private final int DESCRIPTION_EDIT = 2;
    private final int PHOTO_EDIT = 3;
    private final int CONTACT_EDIT = 4;
    private final int LOCATION_EDIT = 5;
    private final int BUSINESS_ADDRESS_EDIT = 6;
    private final int BUSINESS_PROFILE_EDIT = 7;
    private final int MORE_INFORMATION_EDIT = 8;
    private final int MANAGE_IMAGES_EDIT = 9;
    private final int MANAGE_OFFER_EDIT = 10;
    private final int MANAGE_VIDEO_EDIT = 11;
    private final int MANAGE_PAYMENTS_EDIT = 12;

    /**
     * Retry counter states. A request retries while its counter is below MAX_RETRY and increments
     * it each time, so a counter starting at INIT_RETRY (0) gets one retry and one starting at
     * INIT_RETRY_MORE (-1) gets two. DATA_IS_LOADED marks a section that has loaded once. At that
     * value no branch retries or clears the display, so a later failed refresh leaves the last
     * good tick or count in place.
     */
    private static final int INIT_RETRY_MORE = -1;
    private static final int INIT_RETRY = 0;
    private static final int MAX_RETRY = 1;
    private static final int DATA_IS_LOADED = 3;

    /**
     * One counter per section, reset together by resetRetries on each resume. Only the payments
     * counter starts at INIT_RETRY_MORE, giving that request an extra attempt. mRetryLogo is
     * passed unchanged to NetUtils and is never incremented in this class.
     */
    private int mRetryTitle = INIT_RETRY;
    private int mRetryDescription = INIT_RETRY;
    private int mRetryLogo = 1;
    private int mRetryContacts = INIT_RETRY;
    private int mRetryLocation = INIT_RETRY;
    private int mRetryBusinessAddress = INIT_RETRY;
    private int mRetryBusinessProfile = INIT_RETRY;
    private int mRetryMoreInfo = INIT_RETRY;
    private int mRetryGallary = INIT_RETRY;
    private int mRetryOffer = INIT_RETRY;
    private int mRetryVideo = INIT_RETRY;
    private int mRetryActiveProfile = INIT_RETRY;
    private int mRetryPaymentItems = INIT_RETRY_MORE;

    /**
     * Shared state written by editor results and section responses, and read by the bundle
     * builders in getIntentMappings. It must exist before initUi runs, because initUi ends in
     * displayLocation, which reads its currentLocation.
     */
    private Profile mProfile;
    /**
     * Clickable section rows in the order initLayoutItemList adds them. Every row's view id needs
     * an entry in getIntentMappings, since the click listener uses the looked-up mapping without a
     * null check.
     */
    private List<LinearLayout> mLayoutItemList;

    /**
     * Count labels hold formatCount output: a bracketed number once the section has loaded, and an
     * empty string while the count is unknown or after retries run out.
     */
    private TextView mContactCount;
    private TextView mImagesCount;
    private TextView mPaymentsCount;
    private LoadableImageView mPhotoImage;
    /**
     * Ticks start hidden in initUi and are shown only when a response or an editor result shows
     * that the section has content.
     */
    private ImageView mTickTitle;
    private ImageView mTickDescription;
    private ImageView mTickMoreInformation;
    private ImageView mTickProfile;
    private ImageView mTickAddress;
    private ImageView mTickOffer;
    private ImageView mTickVideo;
    private RelativeLayout mMapLocationWrapper;

    private Drawable drawable;

    private MapView mMapLocation;
    private GoogleMap mGoogleMap;

    /**
     * Created lazily by scheduleTimerToRefreshUi. A new timer is made only while this field is
     * null.
     */
    private Timer uiTimer;
    private ActionBarItem mViewAction;
    protected ProgressDialog mLoadingProgress;

    /**
     * Static, so the toast budget is shared by every instance of this activity and by all section
     * requests. onResume sets it back to zero.
     */
    private static final int MAX_ERROR_TOASTS = 2;
    private static int mErrorToasted = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Must precede initUi: displayLocation at the end of initUi dereferences mProfile.
    	setUpProfile();

        initUi(savedInstanceState);
        addActionBarButtons();
    }

    private void initUi(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile);
        setTitle(TelnamesApp.getCurrentDomain());
        drawable = getResources().getDrawable(R.drawable.renterio_pin);
        // initLayoutItemList fills mLayoutItemList, and setLayoutOnClickListeners iterates it, so
        // the two must run in this order and after setContentView.
        initLayoutItemList();
        setLayoutOnClickListeners();

        mPhotoImage = (LoadableImageView) findViewById(R.id.profile_image_loader);
        mContactCount = (TextView)findViewById(R.id.contact_information_count);
        mImagesCount = (TextView)findViewById(R.id.images_count);
        mPaymentsCount = (TextView)findViewById(R.id.paypal_items_count);
        mContactCount.setVisibility(View.VISIBLE);
        mImagesCount.setVisibility(View.VISIBLE);
        mPaymentsCount.setVisibility(View.VISIBLE);
        // formatCount(-1) yields an empty string, so all three counts stay blank until their
        // requests succeed.
        mContactCount.setText(formatCount(-1));
        mImagesCount.setText(formatCount(-1));
        mPaymentsCount.setText(formatCount(-1));

        mMapLocation = (MapView)findViewById(R.id.mapview);
        // MapView needs the activity's lifecycle calls forwarded to it. onCreate receives the
        // saved state, and onResume, onPause and onDestroy are passed on from the activity.
        mMapLocation.onCreate(savedInstanceState);
        mGoogleMap = mMapLocation.getMap();
        // Initializes the Maps library so that BitmapDescriptorFactory, used in
        // updateLocationOnMap for the pin icon, can build descriptors.
        MapsInitializer.initialize(this);
        mMapLocationWrapper = (RelativeLayout)findViewById(R.id.mapview_wrapper);

        mTickTitle = (ImageView)findViewById(R.id.title_tick);
        UiUtils.hideUiElement(mTickTitle);
        mTickDescription = (ImageView)findViewById(R.id.description_tick);
        UiUtils.hideUiElement(mTickDescription);
        mTickAddress = (ImageView)findViewById(R.id.business_address_tick);
        UiUtils.hideUiElement(mTickAddress);
        mTickOffer = (ImageView)findViewById(R.id.manage_offers_tick);
        UiUtils.hideUiElement(mTickOffer);
        mTickVideo = (ImageView)findViewById(R.id.manage_videos_tick);
        UiUtils.hideUiElement(mTickVideo);
        mTickProfile = (ImageView)findViewById(R.id.business_profile_tick);
        UiUtils.hideUiElement(mTickProfile);
        mTickMoreInformation = (ImageView)findViewById(R.id.more_information_tick);
        UiUtils.hideUiElement(mTickMoreInformation);

        // Shows or hides the map from whatever location the new Profile holds now. getLocation
        // later makes the same choice with server data.
        displayLocation();
    }

    private void setUpProfile() {
        mProfile = new Profile();
    }

    private void addActionBarButtons() {
        // Adds the single custom action bar button; its id is what onHandleActionBarItemClick
        // matches.
        mViewAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.bg_view_button);
        addActionBarItem(mViewAction, R.id.action_bar_view_telname);
    }

    /**
     * Action bar item click listener
     */
    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Only the view button is handled here. Other item ids go to the parent class, and its
        // return value is passed back unchanged.
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_bar_view_telname:
                viewTelnamesPage();
                result = true;
                break;

            default:
                result = super.onHandleActionBarItemClick(item, position);
        }

        return result;
    }

    private void viewTelnamesPage() {
        UiUtils.showCurrentTelnamesPage(this);
    }

    /**
     * Schedules one run of refreshData 3000 ms later. It is posted through runOnUiThread because a
     * TimerTask runs on the Timer's own thread and the listeners touch views. Only a call that
     * finds uiTimer null creates a timer; every later call while the field is set does nothing, so
     * many successful responses in one round lead to a single delayed refresh. refreshData does
     * not reset the retry counters, so on that second round sections already at DATA_IS_LOADED
     * neither retry nor clear their display.
     */
    private synchronized void scheduleTimerToRefreshUi() {
    	if(uiTimer == null){
            uiTimer = new Timer();
            uiTimer.schedule(new TimerTask(){
                @Override
                public void run() {
                	runOnUiThread(new Runnable(){
                		public void run(){
                            refreshData();
                		}
                	});
                }
            }, 3000);
    	}
    }

    /**
     * Restores each counter to its starting value, giving every section a fresh retry budget.
     * onResume calls this just before refreshData.
     */
    private void resetRetries(){
        mRetryTitle = INIT_RETRY;
        mRetryDescription = INIT_RETRY;
        mRetryLogo = 1;
        mRetryContacts = INIT_RETRY;
        mRetryLocation = INIT_RETRY;
        mRetryBusinessAddress = INIT_RETRY;
        mRetryBusinessProfile = INIT_RETRY;
        mRetryMoreInfo = INIT_RETRY;
        mRetryGallary = INIT_RETRY;
        mRetryOffer = INIT_RETRY;
        mRetryVideo = INIT_RETRY;
        mRetryActiveProfile = INIT_RETRY;
        mRetryPaymentItems = INIT_RETRY_MORE;
    }

    @Override
    protected void onDestroy() {
        // Forwards destroy to the MapView before the activity's own teardown, then clears
        // ImageCache's fast cache for this context.
        mMapLocation.onDestroy();
        super.onDestroy();
        ImageCache.getInstance().clearFastCache(this);
    }

    @Override
    public void onResume() {
        // The map is resumed first. resetRetries must come before refreshData so that this round
        // starts every section at its initial budget. Zeroing the static toast count allows up to
        // MAX_ERROR_TOASTS toasts again. When an editor returns, Android delivers onActivityResult
        // before onResume, so any update flags it set are already in place when these requests are
        // built.
        super.onResume();
        mMapLocation.onResume();
        resetRetries();
        refreshData();
        mErrorToasted = 0;
    }

    @Override
    public void onPause() {
    	// The MapView is paused before the activity. Cancelling the timer keeps a pending delayed
    	// refresh from running while the screen is not visible.
    	mMapLocation.onPause();
    	super.onPause();
    	cancelRefreshTimer();
    }

    /**
     * Timer.cancel discards a scheduled task that has not yet run; the field itself keeps its
     * reference.
     */
    private void cancelRefreshTimer(){
    	if(uiTimer!=null){
    		uiTimer.cancel();
    	}
    }

    /**
     * Starts every section's request, and their callbacks update the UI independently, so no order
     * among them is relied on. The one dependency is the description: it is requested only from
     * getActiveProfile's success, after the current profile id is stored. The logo is loaded with
     * useCache false here, whereas the reload after a photo edit passes true.
     */
    private void refreshData() {
        getActiveProfile();
        requestDomainTitle();
        requestBusinessAddress();
        requestContactCount();
        requestDomainVideo();
        requestImagesCount();
        requestDomainBusinessProfile();
        requestDomainMoreInfo();
        requestDomainOffer();
        requestDomainPayments();
        getLocation();

        populateLogoImage(false);
    }

    /**
     * Shows the offers tick when the store returns a non-empty list whose first element is a
     * TelnamesOffer. A null, non-list or empty response is handled like a failure. With the
     * counter at 0 it retries once; at 1 it hides the tick; at DATA_IS_LOADED it leaves the tick
     * as it was.
     */
    private void requestDomainOffer() {
        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(response != null && (response instanceof List<?>)){
                    List<?> tmpList = (List<?>)response;
                    List<TelnamesOffer> allOffers = new ArrayList<TelnamesOffer>();
                    // Only the first element's type is checked, and only when the list is
                    // non-empty. An empty list therefore goes to the retry branch instead of being
                    // read as zero offers.
                    if(tmpList != null && tmpList.size() > 0 && (tmpList.get(0) instanceof TelnamesOffer)){
                        mRetryOffer = DATA_IS_LOADED;
                        allOffers = (List<TelnamesOffer>)response;
                        if(allOffers != null && allOffers.size() > 0){
                            UiUtils.showUiElement(mTickOffer);
                        } else {
                            UiUtils.hideUiElement(mTickOffer);
                        }
                        // Each success tries to arm the one-shot delayed refresh; only the first
                        // call in a round creates the timer.
                        scheduleTimerToRefreshUi();
                    } else if(mRetryOffer < MAX_RETRY){
                        mRetryOffer++;
                        requestDomainOffer();
                    } else if (mRetryOffer < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickOffer);
                    }
                } else{
                    if(mRetryOffer < MAX_RETRY){
                        mRetryOffer++;
                        requestDomainOffer();
                    } else if (mRetryOffer < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickOffer);
                    }

                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                // If the base listener reports that it handled the error, nothing else happens
                // here.
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    // A non-empty String error hides the tick without retrying. Any other error
                    // shows a toast only on the first attempt (counter 0) and then retries once.
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        if(mRetryOffer < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickOffer);
                        }
                    } else {
                        if(mRetryOffer == INIT_RETRY){
                            ToastErrorMessage();
                        }
                        if(mRetryOffer < MAX_RETRY){
                            mRetryOffer++;
                            requestDomainOffer();
                        } else if (mRetryOffer < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickOffer);
                        }
                    }
                }
                // Returns true on every path, including when the base listener handled the error.
                return true;
            }
        };

        DataStore.getInstance().getTelnamesOffer(listener);
    }

    /**
     * Works like requestDomainOffer but writes a count instead of a tick, and its counter starts
     * at -1, which allows two retries. Trace for repeated empty lists: at -1 it retries and moves
     * to 0, at 0 it retries and moves to 1, and at 1 it sets the count blank. An empty payment
     * list therefore shows as blank, not as (0).
     */
    private void requestDomainPayments() {
        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(response != null && (response instanceof List<?>)){
                    List<?> tmpList = (List<?>)response;
                    List<TelnamesPayment> allpaymentsList = new ArrayList<TelnamesPayment>();
                    if(tmpList != null && tmpList.size() > 0 && (tmpList.get(0) instanceof TelnamesPayment)){
                        mRetryPaymentItems = DATA_IS_LOADED;
                        allpaymentsList = (List<TelnamesPayment>)response;
                        // The count is the full list size; for example, three payments show as
                        // (3). The photo view is invalidated so it redraws after the label
                        // changes.
                        mPaymentsCount.setText(formatCount(allpaymentsList.size()));
                        mPhotoImage.invalidate();
                        scheduleTimerToRefreshUi();
                    } else if(mRetryPaymentItems < MAX_RETRY){
                        mRetryPaymentItems++;
                        requestDomainPayments();
                    } else if (mRetryPaymentItems < DATA_IS_LOADED){
                        mPaymentsCount.setText(formatCount(-1));
                    }
                } else{
                    if(mRetryPaymentItems < MAX_RETRY){
                        mRetryPaymentItems++;
                        requestDomainPayments();
                    } else if (mRetryPaymentItems < DATA_IS_LOADED){
                        mPaymentsCount.setText(formatCount(-1));
                    }

                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    // Unlike the offer request, a non-empty String error here blanks the count and
                    // then still goes through the toast and retry steps below.
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        if(mRetryPaymentItems < DATA_IS_LOADED){
                            mPaymentsCount.setText(formatCount(-1));
                        }
                    }

                    // A toast needs the counter to be exactly 0. The first failure, at -1,
                    // therefore retries silently, and the second failure shows the toast.
                    if(mRetryPaymentItems == INIT_RETRY){
                        ToastErrorMessage();
                    }
                    if(mRetryPaymentItems < MAX_RETRY){
                        mRetryPaymentItems++;
                        requestDomainPayments();
                    } else if (mRetryPaymentItems < DATA_IS_LOADED){
                        mPaymentsCount.setText(formatCount(-1));
                    }
                }
                return true;
            }
        };

        DataStore.getInstance().getTelnamesPayments(listener);
    }

    /**
     * Converts the keyword list into MoreInformation items and ticks the section when the
     * conversion yields at least one item. Any List response, including an empty one or one with
     * other element types, reaches the scheduleTimerToRefreshUi call at the end of that branch.
     */
    private void requestDomainMoreInfo() {
        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(response != null && (response instanceof List<?>)){
                    List<?> tmpList = (List<?>)response;
                    List<PrimaryKeyword> keywordList = new ArrayList<PrimaryKeyword>();
                    if(tmpList != null && tmpList.size() > 0 && (tmpList.get(0) instanceof PrimaryKeyword)){
                        mRetryMoreInfo = DATA_IS_LOADED;
                        // The response is cast to ArrayList rather than List, so the store must
                        // deliver an ArrayList of keywords for this branch.
                        List<MoreInformation> moreList = MoreInformationHelper.createFrom((ArrayList<PrimaryKeyword>)response);
                        if(moreList != null && moreList.size() > 0){
                            UiUtils.showUiElement(mTickMoreInformation);
                        } else {
                            UiUtils.hideUiElement(mTickMoreInformation);
                        }
                    } else if(mRetryMoreInfo < MAX_RETRY){
                        mRetryMoreInfo++;
                        requestDomainMoreInfo();
                    } else if (mRetryMoreInfo < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickMoreInformation);
                    }
                    scheduleTimerToRefreshUi();
                }  else{
                    if(mRetryMoreInfo < MAX_RETRY){
                        mRetryMoreInfo++;
                        requestDomainMoreInfo();
                    } else if (mRetryMoreInfo < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickMoreInformation);
                    }
                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        if(mRetryMoreInfo < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickMoreInformation);
                        }
                    } else {
                        if(mRetryMoreInfo == INIT_RETRY){
                            ToastErrorMessage();
                        }
                        if(mRetryMoreInfo < MAX_RETRY){
                            mRetryMoreInfo++;
                            requestDomainMoreInfo();
                        } else if (mRetryMoreInfo < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickMoreInformation);
                        }
                    }
                }
                return true;
            }
        };

        // The second argument is passed as true on every call from this class.
        DataStore.getInstance().getMoreInformation(listener, true);
    }

    /**
     * Ticks the business profile section when the converted profile has text in any of its six
     * fields. The update flag is cleared on every success and on each failure the base listener
     * does not handle. A forced fetch requested by an edit is therefore used for one response
     * only.
     */
    private void requestDomainBusinessProfile() {
        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(mProfile!=null){
                    mProfile.updateBusinessProfile = false;
                }
                if(response != null && (response instanceof List<?>)){
                    mRetryBusinessProfile = DATA_IS_LOADED;
                    List<?> tmpList = (List<?>)response;
                    List<PrimaryKeyword> keywordList = new ArrayList<PrimaryKeyword>();
                    if(tmpList != null && tmpList.size() > 0 && (tmpList.get(0) instanceof PrimaryKeyword)){
                        // tickBusinessProfile decides the tick from the converted profile. A null
                        // result from the helper leaves the tick hidden.
                        BusinessProfile businessProfile = BusinessProfileHelper.createFrom((ArrayList<PrimaryKeyword>)response);
                        tickBusinessProfile(businessProfile);
                    }  else if(mRetryBusinessProfile < MAX_RETRY){
                        mRetryBusinessProfile++;
                        requestDomainBusinessProfile();
                    } else if (mRetryBusinessProfile < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickProfile);
                    }
                    scheduleTimerToRefreshUi();
                } else{
                    if(mRetryBusinessProfile < MAX_RETRY){
                        mRetryBusinessProfile++;
                        requestDomainBusinessProfile();
                    } else if (mRetryBusinessProfile < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickProfile);
                    }

                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    // The flag is cleared before the error is examined, so a failed forced fetch
                    // does not force the next one.
                    if(mProfile!=null){
                        mProfile.updateBusinessProfile = false;
                    }
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        if(mRetryBusinessProfile < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickProfile);
                        }
                    } else {
                        if(mRetryBusinessProfile == INIT_RETRY){
                            ToastErrorMessage();
                        }
                        if(mRetryBusinessProfile < MAX_RETRY){
                            mRetryBusinessProfile++;
                            requestDomainBusinessProfile();
                        } else if (mRetryBusinessProfile < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickProfile);
                        }
                    }
                }
                return true;
            }
        };

        // This is true only after onActivityResult received an edited business profile and before
        // a response clears the flag again.
        boolean forceServerFetch = mProfile!=null && mProfile.updateBusinessProfile;
        DataStore.getInstance().getBusinessProfile(listener, forceServerFetch);
    }

    /**
     * Shows the video tick when the store returns a non-empty list of DomainVideo. It follows the
     * same retry rules as requestDomainOffer: one retry from counter 0, then hide, and no change
     * once at DATA_IS_LOADED. Any List response schedules the delayed refresh.
     */
    private void requestDomainVideo() {
        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(response != null && (response instanceof List<?>)){
                    List<?> tmpList = (List<?>)response;
                    List<DomainVideo> videoList = new ArrayList<DomainVideo>();
                    if(tmpList != null && tmpList.size() > 0 && (tmpList.get(0) instanceof DomainVideo)){
                        mRetryVideo = DATA_IS_LOADED;
                        // The cast is to ArrayList, so the store must deliver an ArrayList for
                        // this branch.
                        videoList = (ArrayList<DomainVideo>)response;
                        if(videoList != null && videoList.size() > 0){
                            UiUtils.showUiElement(mTickVideo);
                        } else {
                            UiUtils.hideUiElement(mTickVideo);
                        }
                    } else if(mRetryVideo < MAX_RETRY){
                        mRetryVideo++;
                        requestDomainVideo();
                    } else if (mRetryVideo < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickVideo);
                    }
                    scheduleTimerToRefreshUi();
                }  else{
                    if(mRetryVideo < MAX_RETRY){
                        mRetryVideo++;
                        requestDomainVideo();
                    } else if (mRetryVideo < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickVideo);
                    }
                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        if(mRetryVideo < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickVideo);
                        }
                    } else {
                        if(mRetryVideo == INIT_RETRY){
                            ToastErrorMessage();
                        }
                        if(mRetryVideo < MAX_RETRY){
                            mRetryVideo++;
                            requestDomainVideo();
                        } else if (mRetryVideo < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickVideo);
                        }
                    }
                }
                return true;
            }
        };

        DataStore.getInstance().getDomainVideo(listener);
    }

    /**
     * Leaves the whole logo load to NetUtils, passing the view, the cache choice and mRetryLogo,
     * which this class keeps at 1.
     */
    public void populateLogoImage(boolean useCache) {
        NetUtils.asyncLoadDomainLogoRequest(this, mPhotoImage, useCache, mRetryLogo);
    }

    /**
     * Issued only from getActiveProfile's success. Shows the tick when the returned
     * DomainDescription has non-empty text. Any other response type retries once and then hides
     * the tick. Unlike the other requests, its failure path never shows a toast.
     */
    private void requestDomainDescription(){
    	BasicResponseListener listener = new BasicResponseListener(){
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(response != null && (response instanceof DomainDescription)){
                    mRetryDescription = DATA_IS_LOADED;
                    DomainDescription desc = (DomainDescription)response;
                    if(desc != null && !TextUtils.isEmpty(desc.getDiscription())){
                        UiUtils.showUiElement(mTickDescription);
                    } else {
                        UiUtils.hideUiElement(mTickDescription);
                    }
                    scheduleTimerToRefreshUi();
                } else{
                    if(mRetryDescription < MAX_RETRY){
                        mRetryDescription++;
                        requestDomainDescription();
                    } else if (mRetryDescription < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickDescription);
                    }
                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    // A non-empty String error hides the tick at once. Other errors retry once and
                    // then hide it, unless the description has already loaded.
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        if(mRetryDescription < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickDescription);
                        }
                    } else {
                        if(mRetryDescription < MAX_RETRY){
                            mRetryDescription++;
                            requestDomainDescription();
                        } else if (mRetryDescription < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickDescription);
                        }
                    }
                }
                return true;
            }
        };

        DataStore.getInstance().getDomainDescription(listener);
    }

    /**
     * Stores the address built from the keyword list in mProfile.businessAddress, where the
     * location and address editors' bundles read it. The section is ticked when that address is
     * not empty. The update flag is cleared on every success, so a forced fetch after an edit
     * applies to one response.
     */
    private void requestBusinessAddress() {
        ResponseListener listener = new BasicResponseListener(){
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(mProfile!=null){
                    mProfile.updateBusinessAddress = false;
                }
                if(response != null && (response instanceof List<?>)){
                    List<?> tmpList = (List<?>)response;
                    List<PrimaryKeyword> keywordList = new ArrayList<PrimaryKeyword>();
                    if(tmpList != null && tmpList.size() > 0 && (tmpList.get(0) instanceof PrimaryKeyword)){
                        mRetryBusinessAddress = DATA_IS_LOADED;
                        keywordList = (ArrayList<PrimaryKeyword>)response;
                        // This replaces any address kept from an editor result with the server's
                        // version.
                        mProfile.businessAddress = BusinessAddressHelper.createFrom(keywordList);
                        if(!mProfile.businessAddress.isEmpty()){
                            UiUtils.showUiElement(mTickAddress);
                        } else{
                            UiUtils.hideUiElement(mTickAddress);
                        }
                        scheduleTimerToRefreshUi();
                    } else if(mRetryBusinessAddress < MAX_RETRY){
                        mRetryBusinessAddress++;
                        requestBusinessAddress();
                    } else if (mRetryBusinessAddress < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickAddress);
                    }
                } else{
                    if(mRetryBusinessAddress < MAX_RETRY){
                        mRetryBusinessAddress++;
                        requestBusinessAddress();
                    } else if (mRetryBusinessAddress < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickAddress);
                    }

                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    if(mProfile!=null){
                        mProfile.updateBusinessAddress = false;
                    }
                    // On a failure the base listener does not handle, the stored address is
                    // replaced by an empty BusinessAddress. Editors opened afterwards then receive
                    // an empty address instead of the earlier one.
                    mProfile.businessAddress = new BusinessAddress();
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        if(mRetryBusinessAddress < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickAddress);
                        }
                    } else {
                        if(mRetryBusinessAddress == INIT_RETRY){
                            ToastErrorMessage();
                        }
                        if(mRetryBusinessAddress < MAX_RETRY){
                            mRetryBusinessAddress++;
                            requestBusinessAddress();
                        } else if (mRetryBusinessAddress < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickAddress);
                        }
                    }
                }
                // This is the only listener here that returns false when it handled the failure
                // itself, and true when the base listener handled it.
                return !showError;
            }
        };

        // This is true only after BusinessAddressActivity returned an address and before the next
        // response clears the flag.
        boolean forceServerFetch = mProfile!=null && mProfile.updateBusinessAddress;
        DataStore.getInstance().getBusinessAddress(listener, forceServerFetch);
    }

    /**
     * The map appears only when a location exists and its api id is positive. For example, a null
     * location or an api id of 0 hides both the map and its wrapper.
     */
    private void displayLocation() {
        if(mProfile.currentLocation != null && mProfile.currentLocation.getApiId() > 0) {
            showLocation();
        } else {
            hideLocation();
        }
    }

    protected void hideLocation() {
        mMapLocation.setVisibility(View.GONE);
        mMapLocationWrapper.setVisibility(View.GONE);
    }

    /**
     * The camera and marker are updated before the views become visible, so the map is not shown
     * with stale content.
     */
    protected void showLocation() {
        updateLocationOnMap();
        mMapLocation.setVisibility(View.VISIBLE);
        mMapLocationWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * The rows are added in this order; each one gets a click listener in
     * setLayoutOnClickListeners.
     */
    private void initLayoutItemList() {
        mLayoutItemList = new LinkedList<LinearLayout>();
        mLayoutItemList.add((LinearLayout)findViewById(R.id.title_item));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.description_item));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.photo_item));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.contact_information_item));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.location_item));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.business_address_item));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.business_profile_item));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.more_information_item));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.manage_domain_images));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.manage_offers));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.manage_videos));
        mLayoutItemList.add((LinearLayout)findViewById(R.id.manage_domain_paypal_items));
    }

    /**
     * Each row gets a listener bound to its own mapping. On click, onBuildBundle refills the
     * mapping's single Bundle from mProfile at that moment, so the editor sees the latest values.
     * A mapping with no builder, such as the contact row's, sends its Bundle unchanged. The Bundle
     * travels under the "bundle" extra, and the request code later selects the branch in
     * onActivityResult.
     */
    private void setLayoutOnClickListeners() {
        HashMap<Integer, IntentMapping> intentMap = getIntentMappings();
        for(LinearLayout layout: mLayoutItemList) {
            // Each of the twelve rows has an entry in getIntentMappings. A row missing from that
            // map would get a null mapping, and its click would throw.
            final int layoutId = layout.getId();
            final IntentMapping intentMapping = intentMap.get(layoutId);

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    intentMapping.onBuildBundle();

                    Intent intent = new Intent(intentMapping.packageContext, intentMapping.targetClass);
                    intent.putExtra("bundle", intentMapping.bundle);
                    startActivityForResult(intent, intentMapping.requestCode);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK results that carry extras are applied. A cancelled editor, or a result
        // without extras, leaves the profile and the ticks unchanged.
        if(resultCode == RESULT_OK) {
            Bundle extras = intent.getExtras();

            if(null != extras) {
                switch(requestCode) {
                    case TITLE_EDIT:
                        if(resultCode == RESULT_OK) {
                            // The edited title is kept in the profile, and the flag makes the next
                            // requestDomainTitle pass forceServerFetch as true.
                            mProfile.title = extras.getString("text");
                            if(mProfile!=null){
                                mProfile.updateTitle = true;
                            }
                            if(!TextUtils.isEmpty(mProfile.title)){
                                UiUtils.showUiElement(mTickTitle);
                            } else {
                                UiUtils.hideUiElement(mTickTitle);
                            }
                        }
                        break;

                    case DESCRIPTION_EDIT:
                        if(resultCode == RESULT_OK) {
                            // The description editor returns a DomainDescription parcel. The tick
                            // follows its text, and the flag forces the next description-related
                            // fetch.
                            mProfile.description = (DomainDescription)extras.getParcelable("domain_description");
                            if(mProfile!=null){
                                mProfile.updateDescription = true;
                            }
                            if(mProfile.description != null && !TextUtils.isEmpty(mProfile.description.getDiscription())){
                                UiUtils.showUiElement(mTickDescription);
                            } else {
                                UiUtils.hideUiElement(mTickDescription);
                            }
                        }
                        break;

                    case PHOTO_EDIT:
                        if(resultCode == RESULT_OK) {
                            // The picked image URI is turned into a bitmap through ImageUtils, and
                            // the logo is then reloaded with the cache allowed.
                            Uri uri = (Uri)extras.getParcelable("image_url");
                            mProfile.photo = ImageUtils.bitmapFromStream(uri, 8, mProfile.photo, this);

                            populateLogoImage(true);
                        }
                        break;

                    case LOCATION_EDIT:
                        if(resultCode == RESULT_OK) {
                            // The returned location is stored first, then getLocation asks the
                            // store again. Its success replaces the stored value and shows or
                            // hides the map.
                            mProfile.currentLocation = extras.getParcelable("current_location");
                            getLocation();
                        }

                        break;

                    case BUSINESS_ADDRESS_EDIT:
                        if(resultCode == RESULT_OK) {
                            // The flag makes the next requestBusinessAddress pass forceServerFetch
                            // as true. The tick follows the returned address until then.
                            mProfile.businessAddress = extras.getParcelable("business_address");
                            if(mProfile!=null){
                                mProfile.updateBusinessAddress = true;
                            }
                            if(mProfile.businessAddress != null && !mProfile.businessAddress.isEmpty()){
                                UiUtils.showUiElement(mTickAddress);
                            } else {
                                UiUtils.hideUiElement(mTickAddress);
                            }
                        }

                        break;

                    case BUSINESS_PROFILE_EDIT:
                        if(resultCode == RESULT_OK) {
                            // The same flag pattern applies: the next business profile request is
                            // forced, and the tick is recomputed from the returned profile.
                            mProfile.businessProfile = extras.getParcelable("business_profile");
                            if(mProfile!=null){
                                mProfile.updateBusinessProfile = true;
                            }
                            tickBusinessProfile(mProfile.businessProfile);
                        }

                        break;

                    case CONTACT_EDIT:
                    // These editors return nothing that is kept here. Their sections are refreshed
                    // by refreshData on the following onResume. The cases fall through to the
                    // default break.
                    case MORE_INFORMATION_EDIT:
                    case MANAGE_IMAGES_EDIT:
                    case MANAGE_PAYMENTS_EDIT:
                    case MANAGE_OFFER_EDIT:
                    case MANAGE_VIDEO_EDIT:
                        // Do nothing

                    default:
                        break;
                }

                // Runs for every applied result and re-derives the title tick and the map
                // visibility from mProfile.
                updateUi();
            }
        }
    }

    /**
     * Recomputes only the title tick and the map visibility from the profile. The other ticks are
     * set directly in their onActivityResult branches.
     */
    public void updateUi() {
        if(!TextUtils.isEmpty(mProfile.title)){
            UiUtils.showUiElement(mTickTitle);
        } else {
            UiUtils.hideUiElement(mTickTitle);
        }


        displayLocation();
    }

    /**
     * Builds one mapping per section row, keyed by the row's view id. The builders are anonymous
     * classes that read mProfile when a row is clicked, not when the map is built, so edits stored
     * since then are included. Rows whose builders are empty, and the contact row that has none,
     * open their editor with an empty Bundle.
     */
    private HashMap<Integer, IntentMapping> getIntentMappings() {
        HashMap<Integer, IntentMapping> intentMap = new HashMap<Integer, IntentMapping>();
        intentMap.put(R.id.title_item, IntentMapping.create(this, ProfileEditTextActivity.class, TITLE_EDIT)
                                                    .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                        @Override
                                                        public void buildBundle(Bundle bundle) {
                                                            // The title and description rows open the same
                                                            // ProfileEditTextActivity and differ only in the
                                                            // layout, section type, title and hint put here. The
                                                            // title editor's result comes back under "text",
                                                            // which is the key onActivityResult reads.
                                                            bundle.putString("text", mProfile.title);
                                                            bundle.putInt("resource", R.layout.activity_title_edit);
                                                            bundle.putInt("section_type", ProfileEditTextActivity.TYPE_TITLE);
                                                            bundle.putString("section_title", getResources().getString(R.string.title));
                                                            bundle.putString("section_hint", getResources().getString(R.string.hint_title));
                                                        }
                                                    }));

        intentMap.put(R.id.description_item, IntentMapping.create(this, ProfileEditTextActivity.class, DESCRIPTION_EDIT)
                                                        .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                            @Override
                                                            public void buildBundle(Bundle bundle) {
                                                                bundle.putParcelable("domain_description", mProfile.description);
                                                                bundle.putInt("resource", R.layout.activity_description_edit);
                                                                bundle.putInt("section_type", ProfileEditTextActivity.TYPE_DESCRIPTION);
                                                                bundle.putString("section_title", getResources().getString(R.string.description_title));
                                                                bundle.putString("section_hint", getResources().getString(R.string.hint_description));
                                                            }
                                                        }));

        intentMap.put(R.id.photo_item, IntentMapping.create(this, LogoSetupActivity.class, PHOTO_EDIT)
                                                    .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                        @Override
                                                        public void buildBundle(Bundle bundle) {
                                                        }
                                                    }));

        // No builder is set here, so onBuildBundle skips filling and ContactInformationActivity
        // receives the mapping's empty Bundle.
        intentMap.put(R.id.contact_information_item, IntentMapping.create(this, ContactInformationActivity.class, CONTACT_EDIT));
        intentMap.put(R.id.location_item, IntentMapping.create(this, LocationActivity.class, LOCATION_EDIT)
                                                        .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                            @Override
                                                            public void buildBundle(Bundle bundle) {
                                                                // The location editor gets both the current location
                                                                // and the business address; either may be null if
                                                                // nothing has loaded yet.
                                                                bundle.putParcelable("current_location", mProfile.currentLocation);
                                                                bundle.putParcelable("business_address", mProfile.businessAddress);
                                                            }
                                                        }));

        intentMap.put(R.id.business_address_item, IntentMapping.create(this, BusinessAddressActivity.class, BUSINESS_ADDRESS_EDIT)
                                                                .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                                    @Override
                                                                    public void buildBundle(Bundle bundle) {
                                                                        bundle.putParcelable("business_address", mProfile.businessAddress);
                                                                    }
                                                                }));

        intentMap.put(R.id.business_profile_item, IntentMapping.create(this, BusinessProfileActivity.class, BUSINESS_PROFILE_EDIT)
                                                                .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                                    @Override
                                                                    public void buildBundle(Bundle bundle) {
                                                                        bundle.putParcelable("business_profile", mProfile.businessProfile);
                                                                    }
                                                                }));

        intentMap.put(R.id.more_information_item, IntentMapping.create(this, MoreInformationActivity.class, MORE_INFORMATION_EDIT)
                                                                .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                                    @Override
                                                                    public void buildBundle(Bundle bundle) {}
                                                                }));

        intentMap.put(R.id.manage_domain_images, IntentMapping.create(this, DomainImagesActivity.class, MANAGE_IMAGES_EDIT)
                                                                .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                                    @Override
                                                                    public void buildBundle(Bundle bundle) {}
                                                                }));

        intentMap.put(R.id.manage_domain_paypal_items, IntentMapping.create(this, TelnamesPaymentItemsActivity.class, MANAGE_PAYMENTS_EDIT)
                                                                .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                                    @Override
                                                                    public void buildBundle(Bundle bundle) {}
                                                                }));

        intentMap.put(R.id.manage_offers, IntentMapping.create(this, TelnamesOfferAddEditActivity.class, MANAGE_OFFER_EDIT)
                                                                .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                                    @Override
                                                                    public void buildBundle(Bundle bundle) {}
                                                                }));

        intentMap.put(R.id.manage_videos, IntentMapping.create(this, DomainVideoAddEditActivity.class, MANAGE_VIDEO_EDIT)
                                                            .setBundleBuilder(new IntentMapping.BundleBuilder() {
                                                                @Override
                                                                public void buildBundle(Bundle bundle) {}
                                                            }));

        return intentMap;
    }

    /**
     * On a DomainProfile response, this stores the profile id as the current profile and then
     * requests the description, and it arms the delayed refresh. Any other response shows a toast
     * on the first attempt and retries once. It never sets DATA_IS_LOADED, so each refresh round
     * can retry it again until the next resume resets the counter.
     */
    private void getActiveProfile() {
        ContextResponseListener listener = new ContextResponseListener(this){
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(response != null && (response instanceof DomainProfile)){
                    DomainProfile activeProfile = (DomainProfile)response;
                    if(activeProfile != null){
                        scheduleTimerToRefreshUi();
                        // The id must be stored before requestDomainDescription runs, which makes
                        // this the only ordered pair of requests in a refresh.
                        TelnamesApp.setCurrentProfileId(activeProfile.getId());
                        requestDomainDescription();
                    } else {
                        if(mRetryActiveProfile < MAX_RETRY){
                            mRetryActiveProfile++;
                            getActiveProfile();
                        }
                    }
                } else{
                    if(mRetryActiveProfile == INIT_RETRY){
                        ToastErrorMessage();
                    }
                    if(mRetryActiveProfile < MAX_RETRY){
                        mRetryActiveProfile++;
                        getActiveProfile();
                    }
                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    // A non-empty String error is ignored here. Other errors show a toast on the
                    // first attempt and retry once.
                    if(!(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject))){
                        if(mRetryActiveProfile == INIT_RETRY){
                            ToastErrorMessage();
                        }
                        if(mRetryActiveProfile < MAX_RETRY){
                            mRetryActiveProfile++;
                            getActiveProfile();
                        }
                    }
                }
                return true;
            }
        };

        DataStore.getInstance().getActiveProfile(listener);
    }

    /**
     * Stores the returned RenterioLocation in mProfile and shows the map unless its api id is 0. A
     * response that is not a location retries once and otherwise changes nothing. A non-empty
     * String error hides the map; other errors show a toast on the first attempt and retry once.
     */
    private void getLocation() {
        BasicResponseListener listener = new BasicResponseListener(){
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(response != null && (response instanceof RenterioLocation)){
                    RenterioLocation location = (RenterioLocation)response;
                    mRetryLocation = DATA_IS_LOADED;
                    mProfile.currentLocation = location;
                    // The location is stored before showLocation reads it, so updateLocationOnMap
                    // always sees the new value.
                    if(mProfile.currentLocation.getApiId() == 0){
                        hideLocation();
                    } else {
                        showLocation();
                    }
                    scheduleTimerToRefreshUi();
                } else{
                    if(mRetryLocation < MAX_RETRY){
                        mRetryLocation++;
                        getLocation();
                    }
                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        hideLocation();
                    } else {
                        if(mRetryLocation == INIT_RETRY){
                            ToastErrorMessage();
                        }
                        if(mRetryLocation < MAX_RETRY){
                            mRetryLocation++;
                            getLocation();
                        }
                    }
                }
                return true;
            }
        };

        DataStore.getInstance().getLocation(listener);
    }

    /**
     * Clears earlier markers. Then, if the stored location has coordinates, it animates the camera
     * to them at zoom 10 and adds one pin titled with the current domain. Callers must make sure
     * currentLocation is non-null, as displayLocation and getLocation do before they call
     * showLocation.
     */
    private void updateLocationOnMap() {
        Location location = mProfile.currentLocation.getLocation();
        mGoogleMap.clear();

        if(location != null) {
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 10.0f);
            mGoogleMap.animateCamera(cameraUpdate);
            mGoogleMap.addMarker(new MarkerOptions()
                .position(point)
                .title(TelnamesApp.getCurrentDomain())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.renterio_pin)));
        }
    }

    /**
     * Ticks the title when the store returns a non-empty String. The update flag is cleared on
     * every success and on each failure the base listener does not handle, so a forced fetch after
     * a title edit is used for one response.
     */
    private void requestDomainTitle(){
    	BasicResponseListener listener = new BasicResponseListener(){
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(mProfile!=null){
                    mProfile.updateTitle = false;
                }
                mRetryTitle = DATA_IS_LOADED;
                if(response != null && (response instanceof String) && !TextUtils.isEmpty((String)response)){
                    UiUtils.showUiElement(mTickTitle);
                } else{
                    if(mRetryTitle < MAX_RETRY){
                        mRetryTitle++;
                        requestDomainTitle();
                    } else if (mRetryTitle < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickTitle);
                    }
                }
                scheduleTimerToRefreshUi();
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    if(mProfile!=null){
                        mProfile.updateTitle = false;
                    }
                    // A non-empty String error hides the tick and then still continues to the
                    // toast and retry steps below.
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        if(mRetryTitle < DATA_IS_LOADED){
                            UiUtils.hideUiElement(mTickTitle);
                        }
                    }
                    if(mRetryTitle == INIT_RETRY){
                        ToastErrorMessage();
                    }
                    if(mRetryTitle < MAX_RETRY){
                        mRetryTitle++;
                        requestDomainTitle();
                    } else if (mRetryTitle < DATA_IS_LOADED){
                        UiUtils.hideUiElement(mTickTitle);
                    }
                }
                return true;
            }
        };

        // This is true only after a title edit came back from the editor and before the next
        // response clears the flag.
        boolean forceServerFetch = mProfile!=null && mProfile.updateTitle;
        DataStore.getInstance().getDomainDisplayName(listener, forceServerFetch);
    }

    /**
     * Counts only the contacts that ContactHelper.getContactsWithKnownCategory keeps. For example,
     * five contacts of which two are kept show as (2). An empty or mistyped list retries once and
     * then blanks the count.
     */
    private void requestContactCount() {
        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(response != null && (response instanceof List<?>)){
                    List<?> tmpList = (List<?>)response;
                    List<Contact> contactList = new ArrayList<Contact>();
                    if(tmpList != null && tmpList.size() > 0 && (tmpList.get(0) instanceof Contact)){
                        mRetryContacts = DATA_IS_LOADED;
                        contactList = ContactHelper.getContactsWithKnownCategory((List<Contact>)response);
                        mContactCount.setText(formatCount(contactList.size()));
                        mPhotoImage.invalidate();
                        scheduleTimerToRefreshUi();
                    } else if(mRetryContacts < MAX_RETRY){
                        mRetryContacts++;
                        requestContactCount();
                    } else if (mRetryContacts < DATA_IS_LOADED){
                        mContactCount.setText(formatCount(-1));
                    }
                } else{
                    if(mRetryContacts < MAX_RETRY){
                        mRetryContacts++;
                        requestContactCount();
                    } else if (mRetryContacts < DATA_IS_LOADED){
                        mContactCount.setText(formatCount(-1));
                    }
                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        if(mRetryContacts < DATA_IS_LOADED){
                            mContactCount.setText(formatCount(-1));
                        }
                    }
                    // Like the payments request, a String error blanks the count and still goes
                    // through the toast and retry steps.
                    if(mRetryContacts == INIT_RETRY){
                        ToastErrorMessage();
                    }
                    if(mRetryContacts < MAX_RETRY){
                        mRetryContacts++;
                        requestContactCount();
                    } else if (mRetryContacts < DATA_IS_LOADED){
                        mContactCount.setText(formatCount(-1));
                    }
                }
                return true;
            }
        };

        DataStore.getInstance().getContactList(listener);
    }

    /**
     * The count shown is the size of the list returned by DomainImagesHelper.filterDomainImages,
     * not the raw response size. An empty list retries once and then blanks the count.
     */
    private void requestImagesCount() {
        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if(response != null && (response instanceof List<?>)){
                    List<?> tmpList = (List<?>)response;
                    List<DomainImage> allImages = new ArrayList<DomainImage>();
                    if(tmpList != null && tmpList.size() > 0 && (tmpList.get(0) instanceof DomainImage)){
                        mRetryGallary = DATA_IS_LOADED;
                        allImages = (List<DomainImage>)response;
                        DomainImagesHelper.filterDomainImagesGetAdvert(allImages);
                        allImages = DomainImagesHelper.filterDomainImages(allImages);
                        mImagesCount.setText(formatCount(allImages.size()));
                        scheduleTimerToRefreshUi();
                    } else if(mRetryGallary < MAX_RETRY){
                        mRetryGallary++;
                        requestImagesCount();
                    } else if (mRetryGallary < DATA_IS_LOADED){
                        mImagesCount.setText(formatCount(-1));
                    }
                } else{
                    if(mRetryGallary < MAX_RETRY){
                        mRetryGallary++;
                        requestImagesCount();
                    } else if (mRetryGallary < DATA_IS_LOADED){
                        mImagesCount.setText(formatCount(-1));
                    }
                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                boolean showError = true;
                if(super.onFailure(errorCode, errorObject)){
                    showError = false;
                }

                if(showError){
                    if(errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String)errorObject)){
                        if(mRetryGallary < DATA_IS_LOADED){
                            mImagesCount.setText(formatCount(-1));
                        }
                    }
                    if(mRetryGallary == INIT_RETRY){
                        ToastErrorMessage();
                    }
                    if(mRetryGallary < MAX_RETRY){
                        mRetryGallary++;
                        requestImagesCount();
                    } else if (mRetryGallary < DATA_IS_LOADED){
                        mImagesCount.setText(formatCount(-1));
                    }
                }
                return true;
            }
        };

        DataStore.getInstance().getDomainImages(listener);
    }

    private void repopulateDomainImage(List<Contact> contacts) {
        try {
            Contact contact = ContactHelper.getImageContact(contacts);
            if(contact != null && mPhotoImage.getImageURL() == null) {
                mPhotoImage.showLoading();
                if(TelnamesApp.DEBUG_MODE){
                	AppLog.d("image url " + contact.getValue());
                }
                String imageUrl = "https://" + contact.getValue();
                mPhotoImage.setTag(Integer.valueOf(contact.getApiId()));
                NetUtils.populateImageViewByUrl(this, mPhotoImage, imageUrl);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the tick first, then shows it when any one of the six keyword fields has text. A null
     * profile, or six empty or missing fields, leaves it hidden.
     */
    private void tickBusinessProfile(BusinessProfile businessProfile) {
        UiUtils.hideUiElement(mTickProfile);
        if(businessProfile != null && ((!TextUtils.isEmpty(businessProfile.values.get(KeywordField.PRODUCTS_AND_SERVICES))) ||
                (!TextUtils.isEmpty(businessProfile.values.get(KeywordField.SERVICE_AREAS))) ||
                (!TextUtils.isEmpty(businessProfile.values.get(KeywordField.PAYMENT_METHODS))) ||
                (!TextUtils.isEmpty(businessProfile.values.get(KeywordField.OPENING_HOURS))) ||
                (!TextUtils.isEmpty(businessProfile.values.get(KeywordField.ASSOCIATIONS))) ||
                (!TextUtils.isEmpty(businessProfile.values.get(KeywordField.BIOGRAPHY))))) {

                UiUtils.showUiElement(mTickProfile);
        }
    }

    /**
     * Shows the generic failure toast at most MAX_ERROR_TOASTS (2) times between resumes, counted
     * across all requests. A third failing section in the same round stays silent.
     */
    private void ToastErrorMessage() {
        if(mErrorToasted < MAX_ERROR_TOASTS){
            mErrorToasted++;
            ErrorDialog.toastMessage(this, R.string.messages_unable_to_perfom);
        }

    }

    /**
     * A negative count means unknown and gives an empty string. Otherwise the count is shown in
     * brackets; for example, 0 gives (0) and 12 gives (12).
     */
    private String formatCount(int count) {
        return count>=0? "(" + String.valueOf(count) + ")" : "";
    }

    /**
     * Holds what a row click needs to start its editor: the context, the target activity, the
     * request code, and a Bundle created once per mapping and reused on every click. Keys put by
     * an earlier click stay in that Bundle unless the builder overwrites them.
     */
    protected static class IntentMapping {
        public Context packageContext;
        public Class<? extends Activity> targetClass;
        public int requestCode;
        public Bundle bundle;
        public BundleBuilder bundleBuilder;

        /**
         * Callback that fills the mapping's Bundle just before the editor starts, so it can read
         * state that changed after the mapping was created.
         */
        public interface BundleBuilder {
            public void buildBundle(Bundle bundle);
        }

        public IntentMapping(Context packageContext, Class<? extends Activity> targetClass, int requestCode) {
            this.packageContext = packageContext;
            this.targetClass = targetClass;
            this.requestCode = requestCode;
            this.bundle = new Bundle();
        }

        public static IntentMapping create(Context packageContext, Class<? extends Activity> targetClass, int requestCode) {
            return new IntentMapping(packageContext, targetClass, requestCode);
        }

        /**
         * With no builder set, the Bundle is left as it is. The method returns this so the call
         * can be chained.
         */
        public IntentMapping onBuildBundle() {
            if(bundleBuilder != null) {
                bundleBuilder.buildBundle(bundle);
            }

            return this;
        }

        /**
         * Returns this so that create(...).setBundleBuilder(...) fits into a single map entry in
         * getIntentMappings.
         */
        public IntentMapping setBundleBuilder(BundleBuilder bundleBuilder) {
            this.bundleBuilder = bundleBuilder;
            return this;
        }
    }
}
