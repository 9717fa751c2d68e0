/*
 * Shows a grid of gallery image URLs fetched from the server, lets the user browse one image at a
 * time, and returns the picked one. requestFromNet loads the list into mGallaryItems and the grid
 * adapter. Tapping a grid cell switches the ViewFlipper to the single-image view, where the
 * previous and next buttons step mSelectedItemIndex and the set button hands the current URL back.
 * The back key returns from the single-image view to the grid before leaving the screen.
 * storeBackgroundImage and resetBackgroundColour chain two server calls, setting the image and
 * then resetting the background colour to black, before returning the same result.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.ImageCache;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.model.DesignColourType;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.GridAdapter;
import com.renterio.telnames.ui.widget.LoadableImageView;
import com.renterio.telnames.ui.widget.TelnamesGallaryGridController;
import com.renterio.telnames.utils.NetUtils;
import com.cyvafen.tel.R;

import java.util.ArrayList;

public class DesignTelnamesGallaryActivity extends StoreDeleteActivity implements View.OnClickListener {

	private Button mBtnPreviousImage;
	private Button mBtnSetSelectedImage;
	private Button mBtnNextImage;
	
	/**
	 * Child 0 holds the grid and child 1 the single-image view, matching VIEWS_GALLARY and
	 * VIEWS_BROWSE_GALLARY.
	 */
	private ViewFlipper mMainFlipper;

	private GridView mTelnamesGalleryGrid;
	private LoadableImageView mGallarySelectedImage;

	private GridAdapter<String> mTelnamesGallaryAdapter;

	private static final int VIEWS_GALLARY = 0;

	private static final int VIEWS_BROWSE_GALLARY = 1;
	
	/**
	 * Set only by a successful load; the browsing methods index into it, so they depend on that
	 * load having happened.
	 */
	private ArrayList<String> mGallaryItems;
	private String mSelectedImage;
	
	/**
	 * Position of the image shown in the browse view, written both by grid taps and by the step
	 * buttons.
	 */
	private int mSelectedItemIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_design_telnames_gallary);
		setTitle(R.string.gallery);

		addActionBarButtons();
		hideDeleteAction();
		hideAcceptAction();
		
		initializeUIElements();		
		requestFromNet();
		
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Clears the image cache's fast cache, passing this activity, as the screen goes away.
		ImageCache.getInstance().clearFastCache(this);
	}
	
	private void requestFromNet() {

		final String targetUrl = "http://manage.example/g3/dashboard/xml/gallery.xml";

		/*
		 * Load the gallery items
		 */
		ResponseListener responseHandler = new ContextResponseListener(this) {

			@Override
			public void onSuccess(Object response) {

				super.onSuccess(response);

				// Anything other than a list, including null, is treated as a failed load and only
				// toasted, and the grid is left as it was.
				if (response != null && response instanceof ArrayList) {
					mGallaryItems = (ArrayList) response;
					populateUi(mGallaryItems);
				} else {
					ErrorDialog.toastMessage(DesignTelnamesGallaryActivity.this, R.string.messages_unable_to_perfom);
				}
			}

			@Override
			public boolean onFailure(int errorCode, Object errorObject, RestCall originalCall) {
				
				boolean handled = true;
				
				// The base listener decides first whether it has handled the failure.
				handled = super.onFailure(errorCode, errorObject);
				
				if(!handled){
					String msg = getResources().getString(R.string.messages_unable_to_perfom);
					if(errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String)errorObject)){
						ErrorDialog.toastMessage(DesignTelnamesGallaryActivity.this, errorObject.toString());						
					}else{
						ErrorDialog.toastMessage(DesignTelnamesGallaryActivity.this, msg);
					}
					
					// On an unhandled failure the grid gets an empty list while mGallaryItems
					// stays unset. False is returned, so the failure still counts as unhandled.
					populateUi(new ArrayList<String>());//populate the UI with an empty list
					handled = false;
				}
				return handled;
			}
		};
		
		DataStore.getInstance().getTelnamesGalleryByURL(responseHandler, targetUrl);
	}

	/**
	 * 
	 * @param gallaryItems
	 *            The items to update the ui with.
	 */
	protected void populateUi(ArrayList<String> gallaryItems) {

		// The adapter receives the list object itself, so after a successful load mGallaryItems
		// and the grid share the same items.
		mTelnamesGallaryAdapter.setItemList(gallaryItems);
	}

	private void initializeUIElements() {
		mMainFlipper = (ViewFlipper) findViewById(R.id.telname_gallary_flipper);
		mTelnamesGalleryGrid = (GridView) findViewById(R.id.telnames_gallary);
		this.mTelnamesGallaryAdapter = new GridAdapter<String>(this, this.mTelnamesGalleryGrid, new TelnamesGallaryGridController(this,
				R.layout.grid_telnames_gallery_item));

		mTelnamesGalleryGrid.setAdapter(mTelnamesGallaryAdapter);
		mTelnamesGallaryAdapter.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each cell's tag is the controller's ViewHolder, whose position gives the list
				// index of the tapped image.
				TelnamesGallaryGridController.ViewHolder viewHolder = (TelnamesGallaryGridController.ViewHolder) view.getTag();
				mSelectedItemIndex = viewHolder.position;

				showSelectedItem(mSelectedItemIndex);
				
			}
		});

		this.mGallarySelectedImage = (LoadableImageView) findViewById(R.id.gallary_single_item_image_loader);
		this.mGallarySelectedImage.resetToEmpty();

		mBtnPreviousImage = (Button) findViewById(R.id.gallary_item_previous_button);
		mBtnSetSelectedImage = (Button) findViewById(R.id.gallary_item_set_bg_button);
		mBtnNextImage = (Button) findViewById(R.id.gallary_item_next_button);

		mBtnPreviousImage.setOnClickListener(this);
		mBtnSetSelectedImage.setOnClickListener(this);
		mBtnNextImage.setOnClickListener(this);
		
		showGallary();
	}
	
	@Override
	public void onClick(View v){
		if(v == mBtnPreviousImage){	
			// Stepping stops at both ends: at index 0 the previous button does nothing, and with 3
			// items, index 2 is the last one the next button can reach.
			if(mSelectedItemIndex >0){
				mSelectedItemIndex = mSelectedItemIndex - 1;
				showSelectedItem(mSelectedItemIndex);
			}
			
		}else if(v == (mBtnSetSelectedImage)){
			// Re-reads the URL for the current index before returning it.
			mSelectedImage = mGallaryItems.get(mSelectedItemIndex);
			returnToParentScreen();
		}else if(v== mBtnNextImage){
			if(mSelectedItemIndex+1 <  mGallaryItems.size()){
				mSelectedItemIndex = mSelectedItemIndex + 1;
				showSelectedItem(mSelectedItemIndex);
			}
		}
	}

	
	protected void showSelectedItem(int selectedItemIndex){
		// Switches to the single-image view and loads the image through the cache path of
		// populatePhotoImage.
		mMainFlipper.setDisplayedChild(VIEWS_BROWSE_GALLARY);
		mSelectedItemIndex = selectedItemIndex;
		mSelectedImage = mGallaryItems.get(mSelectedItemIndex);

		populatePhotoImage(mGallarySelectedImage, mSelectedImage, true);
		
	}	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In the grid view the key goes to the default handling; in the browse view it only
			// flips back to the grid and is consumed.
			switch (mMainFlipper.getDisplayedChild()) {
			case VIEWS_GALLARY:
				return super.onKeyDown(keyCode, event);
			case VIEWS_BROWSE_GALLARY:
				showGallary();
				break;
			}
			handled = true;

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	private void showGallary(){
		
		mMainFlipper.setDisplayedChild(VIEWS_GALLARY);
	}
	
	/**
	 * Returns whatever image is currently selected, which is null if none has been browsed yet.
	 */
	@Override
	protected void acceptActionPressed() {
		returnToParentScreen();
	}

	/**
	 * Hands the chosen URL back under selected_image with RESULT_OK and closes the screen.
	 */
	private void returnToParentScreen() {
		Intent data = new Intent();
		data.putExtra("selected_image", mSelectedImage);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * First step of setting a gallery image as the domain background: on success it goes on to
	 * resetBackgroundColour, and on failure it stays on this screen.
	 */
	protected void storeBackgroundImage(String backgroundUrl) {
		
		ResponseListener loginResponseHandler = new ContextResponseListener(this) {

			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				//we must now reset the backgroundColour
				resetBackgroundColour();
				
			}

			@Override
			public boolean onFailure(int errorCode, Object errorObject, RestCall originalCall) {					

				if(!super.onFailure(errorCode, errorObject, originalCall)){
					String msg = getResources().getString(R.string.messages_unable_to_perfom);
					if(errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String)errorObject)){
						ErrorDialog.toastMessage(com.renterio.telnames.ui.DesignTelnamesGallaryActivity.this, errorObject.toString());						
					}else{
						ErrorDialog.toastMessage(com.renterio.telnames.ui.DesignTelnamesGallaryActivity.this, msg);
					}
				}

				return true;
			}

		};
		DataStore.getInstance().setBackgroundImage(loginResponseHandler, TelnamesApp.getCurrentDomain(), backgroundUrl);
		
	}

	public void resetBackgroundColour(){

		ResponseListener loginResponseHandler = new ContextResponseListener(this) {

			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				returnToParentScreen();
			}
			
			@Override
			public boolean onFailure(int errorCode, Object errorObject, RestCall originalCall) {					
				if(!super.onFailure(errorCode, errorObject, originalCall)){
					String msg = getResources().getString(R.string.messages_unable_to_perfom);	
					if(errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String)errorObject)){
						ErrorDialog.toastMessage(com.renterio.telnames.ui.DesignTelnamesGallaryActivity.this, errorObject.toString());						
					}else{
						ErrorDialog.toastMessage(com.renterio.telnames.ui.DesignTelnamesGallaryActivity.this, msg);
					}
				}

				return true;
			}

		};
		// The background colour is set to black for the current domain, and the screen returns
		// only once this succeeds.
		DataStore.getInstance().changeBackgroundColour(loginResponseHandler, DesignColourType.DESIGN_BACKGROUND_COLOUR, TelnamesApp.getCurrentDomain(),"#000000");

	}
	
	/**
	 * 
	 * @param photoView
	 *            the imageview to populate
	 * @param photoUrl
	 *            the photoUrl
	 * @param useCache
	 *            whether to populate the image through the cache.
	 *            If false: requests the image asynchronously.
	 * 
	 */
	public void populatePhotoImage(LoadableImageView photoView, String photoUrl, boolean useCache) {
		
		// An empty or null URL clears the view instead of making a request; otherwise useCache
		// chooses between the cached loader and an asynchronous request.
		if(TextUtils.isEmpty(photoUrl)){
			photoView.resetToEmpty();
		}else{
			if (!useCache) {
				NetUtils.asyncDomainImageRequestByUrl(photoView, photoUrl, useCache);		
			} else {
				NetUtils.populateImageViewByUrl(this, photoView, photoUrl);
			}

		}
	}
}
