/*
 * Lets the user pick a background or icon colour for the current domain, sends it to the server
 * and returns the picked colour to the caller. The launching intent supplies the starting colour
 * and a target flag. init turns these into a target type and a starting state, and
 * initializeUIElements wires the picker, whose change callback advances mColourSelectedState.
 * Accept only sends the colour once that state shows a real selection. A successful background
 * change is followed by deleting the background image, and returnToParentScreen hands the result
 * back only after that chain succeeds.
 */
package com.renterio.telnames.ui;

import afzkl.development.mColorPicker.views.ColorPanelView;
import afzkl.development.mColorPicker.views.ColorPickerView;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.model.DesignColourType;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.cyvafen.tel.R;

public class DesignSelectColourActivity extends StoreDeleteActivity {

	private static int STATE_NO_COLOUR_SELECTED = 0;
	private static int STATE_COLOUR_PANEL_INITIALIZED = 1;
	private static int STATE_COLOUR_SELECTED = 2;

	public static int TARGET_COLOUR_BACKGROUND = 0;
	public static int TARGET_COLOUR_ICON = 1;

	/**
	 * Moves from STATE_NO_COLOUR_SELECTED to STATE_COLOUR_PANEL_INITIALIZED to
	 * STATE_COLOUR_SELECTED as picker callbacks arrive; acceptActionPressed only sends a colour in
	 * the last state.
	 */
	private int mColourSelectedState = STATE_NO_COLOUR_SELECTED;
	private int mSelectedColourOld;
	private int mSelectedColourNew;

	/**
	 * Stays null when the intent carries no extras; otherwise init sets it from the colour_type
	 * extra.
	 */
	private DesignColourType mTargetColour;
	
	private TextView mNewColorMessage;
	private ColorPickerView mColorPickerView;
	private ColorPanelView mNewColorPanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_design_select_colour);
		setTitle(R.string.background_colour);

		addActionBarButtons();
		hideDeleteAction();

		init();
	}

	private void init() {
		getWindow().setFormat(PixelFormat.RGBA_8888);

		int initalyArgPassedColour = Color.BLACK;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing selected_colour extra reads as 0, which counts as no colour below; a
			// missing colour_type also reads as 0 and so selects the background target.
			initalyArgPassedColour = extras.getInt("selected_colour");
			int colourTarget = extras.getInt("colour_type");
			if (colourTarget == TARGET_COLOUR_ICON) {
				mTargetColour = DesignColourType.DESIGN_ICON_COLOUR;
				setTitle(R.string.icon_colour);
			} else {
				mTargetColour = DesignColourType.DESIGN_BACKGROUND_COLOUR;
				setTitle(R.string.background_colour);
			}
		}

		// Only a passed value of exactly 0 means nothing was chosen before. For example,
		// 0xFF336699 starts in STATE_COLOUR_SELECTED, while 0 starts in STATE_NO_COLOUR_SELECTED
		// with black shown. Color.BLACK is non-zero, so with no extras the state also starts as
		// selected.
		mColourSelectedState = initalyArgPassedColour != 0 ? STATE_COLOUR_SELECTED : STATE_NO_COLOUR_SELECTED;

		initalyArgPassedColour = mColourSelectedState == STATE_NO_COLOUR_SELECTED ? Color.BLACK : initalyArgPassedColour;

		mSelectedColourOld = initalyArgPassedColour;

		initializeUIElements();

	}

	private void initializeUIElements() {
		
		this.mColorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
		this.mNewColorPanel = (ColorPanelView) findViewById(R.id.new_color_panel);
		this.mNewColorMessage = (TextView) findViewById(R.id.new_color_message);

		mColorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

			@Override
			public void onColorChanged(int color) {

				if (mColourSelectedState == STATE_NO_COLOUR_SELECTED) {
					// the first callback only initializes the panel, it is not a user selection
					mNewColorMessage.setText(R.string.design_no_colour);
					mNewColorPanel.setVisibility(View.INVISIBLE);
					mNewColorPanel.setColor(color);
					mColourSelectedState = STATE_COLOUR_PANEL_INITIALIZED;
				} else {
					mNewColorMessage.setText(R.string.selected_colour);
					mNewColorPanel.setColor(color);
					mNewColorPanel.setVisibility(View.VISIBLE);
					mColourSelectedState = STATE_COLOUR_SELECTED;

				}
				
			}
		});

		// Seeds the picker with the starting colour, passing true so the listener above receives
		// this initial colour, which drives the first state step.
		mColorPickerView.setColor(mSelectedColourOld, true);
		mColorPickerView.setAlphaSliderVisible(false);
		
		mColorPickerView.setSliderTrackerColor(0xFFCECECE);
		mColorPickerView.setBorderColor(0xFF7E7E7E);
		mColorPickerView.invalidate();
		// The panel border copies the picker's border, so both use the grey set just above.
		mNewColorPanel.setBorderColor(mColorPickerView.getBorderColor());
	}

	@Override
	protected void acceptActionPressed() {
		
		if (mColourSelectedState == STATE_COLOUR_SELECTED) {
			// The colour is read from the picker at accept time rather than from the callback, and
			// it is kept so returnToParentScreen can send it back.
			this.mSelectedColourNew = mColorPickerView.getColor();
			// the hex string includes the alpha channel, which is stripped off here
			String colour = Integer.toHexString(mSelectedColourNew);
			// For 0xFF3366CC, toHexString gives ff3366cc; the first two hex digits are alpha, so
			// the value sent becomes #3366CC after the upper-casing at the call.
			if(colour != null && colour.length() > 6){
				colour = "#"+colour.substring(2);
			}else{
				// shorter values only get the # prefix
				colour = "#"+colour;
			}
			/*
			 * Change the colour and handle the response
			 */
			ResponseListener loginResponseHandler = new ContextResponseListener(this) {

				@Override
				public void onSuccess(Object response) {
					super.onSuccess(response);
					// setting the background colour also removes the background image
					if(mTargetColour == DesignColourType.DESIGN_BACKGROUND_COLOUR){
						deleteBackgroundImage();
					}else{
						returnToParentScreen();
					}
					
				}
				
				@Override
				public boolean onFailure(int errorCode, Object errorObject, RestCall originalCall) {					

					// The shared listener gets the first chance to handle the failure. Only when
					// it declines does this show the server's error text if that is a non-empty
					// string, or else the generic message. The failure is reported as handled
					// either way.
					if(!super.onFailure(errorCode, errorObject, originalCall)){
						String msg = getResources().getString(R.string.messages_unable_to_perfom);
						if(errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String)errorObject)){
							ErrorDialog.toastMessage(com.renterio.telnames.ui.DesignSelectColourActivity.this, errorObject.toString());						
						}else{
							ErrorDialog.toastMessage(com.renterio.telnames.ui.DesignSelectColourActivity.this, msg);
						}
					}
					return true;
				}

			};
			// The same call updates either colour, chosen by mTargetColour, for the domain
			// currently held by the app.
			DataStore.getInstance().changeBackgroundColour(loginResponseHandler, mTargetColour, TelnamesApp.getCurrentDomain(), colour.toUpperCase());
			
		} else {
			// Reached when the picker has not changed since the panel was initialized.
			ErrorDialog.showError(this, R.string.error_no_colour_selected);
		}
	}
	
	/**
	 * Second step of a background colour change: it clears the domain's background image and only
	 * then finishes the screen, so a failure here leaves the activity open after the colour has
	 * already changed.
	 */
	protected void deleteBackgroundImage() {
		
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
						ErrorDialog.toastMessage(com.renterio.telnames.ui.DesignSelectColourActivity.this, errorObject.toString());						
					}else{
						ErrorDialog.toastMessage(com.renterio.telnames.ui.DesignSelectColourActivity.this, msg);
					}
				}

				return true;
			}

		};
		DataStore.getInstance().deleteBackgroundImage(loginResponseHandler, TelnamesApp.getCurrentDomain());
	}

	/**
	 * Returns the colour and its target to the caller with RESULT_OK and closes the screen.
	 */
	private void returnToParentScreen() {
		Intent data = new Intent();
		data.putExtra("selected_colour", this.mSelectedColourNew);
		data.putExtra("colour_type", mTargetColour);
		setResult(RESULT_OK, data);
		finish();
	}

}
