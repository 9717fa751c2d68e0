/*
 * Shows a tutorial as pages in a ViewFlipper that the user moves through with horizontal flings,
 * and closes it with a button that returns RESULT_OK to the caller. onCreate inflates the layout,
 * wires the close button, then calls populateUi to route the flipper's touch events into a
 * GestureDetector. The inner listener's onFling picks a direction and calls showNextPage or
 * showPreviousPage. Each of those sets a new in and out animation pair from PagerHelper before
 * flipping.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.renterio.telnames.utils.PagerHelper;
import com.cyvafen.tel.R;

/**
 * Shows tutorial screens gallery.
 *
 */
public class AboutScreenActivity extends Activity implements
		View.OnClickListener {

	private GestureDetector gestureDetector;

	private ViewFlipper mTutorialPages;

	private Button mCloseButton;

	// ===========================================================
	// Activity Life Cycle
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_screen);

		mCloseButton = (Button) findViewById(R.id.about_tutorial_close);
		mCloseButton.setOnClickListener(this);

		mTutorialPages = (ViewFlipper) findViewById(R.id.about_tutorial_flipper);
		// populateUi needs mTutorialPages assigned first, because it sets the touch listener on
		// that view.
		populateUi();
	}

	// ===========================================================
	// Initialization Methods
	// ===========================================================

	private void populateUi() {
		gestureDetector = new GestureDetector(new TutorialGestureDetector());

		// Handle swipe gestures.
		mTutorialPages.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Negates the detector's answer, so the listener consumes an event only when the
				// detector did not handle it.
				return !gestureDetector.onTouchEvent(event);
			}
		});
	}

	// ===========================================================
	// @Override Base Listeners
	// ===========================================================

	@Override
	public void onClick(View view) {
		// Compares by reference, so only the button instance found in onCreate closes the screen.
		if (view == mCloseButton) {
			returnToParentScreen();
		}
	}

	private void showPreviousPage() {
		// Animations are set before every flip, so changing direction replaces the previous pair.
		mTutorialPages.setInAnimation(PagerHelper.inFromLeftAnimation());
		mTutorialPages.setOutAnimation(PagerHelper.outToRightAnimation());
		mTutorialPages.showPrevious();
	}

	private void showNextPage() {
		mTutorialPages.setInAnimation(PagerHelper.inFromRightAnimation());
		mTutorialPages.setOutAnimation(PagerHelper.outToLeftAnimation());
		mTutorialPages.showNext();
	}

	// ===========================================================
	// Helper Methods
	// ===========================================================

	private void returnToParentScreen() {
		// The Intent carries no extras, so the caller learns only RESULT_OK.
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	// ===========================================================
	// Inner Classes
	// ===========================================================

	/**
	 * Recognizes left/right fling and activates showNextPage/ showPreviousPage,
	 * respectively.
	 */
	public class TutorialGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * These limits are raw pixel and pixel-per-second values, not scaled by screen density.
		 */
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling that drifts more than 250 vertically is ignored as not horizontal; for
			// example, going from y=100 to y=400 is a drift of 300.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// Finger moved left: e1.x=500 and e2.x=300 give 200 > 120, so with a speed over
				// 200 the next page shows.
				showNextPage();

			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// The mirror case: the finger moved right by more than 120 with enough speed.
				showPreviousPage();
			}
			// SimpleOnGestureListener's onFling returns false, so this returns false even after a
			// page flip.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
