/*
 * Abstract base that creates and binds grid cell views for a GridAdapter. Subclasses implement
 * newView, typically by inflating mItemLayoutResourceId with mInflater, and bindView, which fills
 * the view for a position. They reach the data through mAdapter, which the adapter's constructor
 * sets. The slide-in and slide-out listeners turn off mShouldMakeGrabberAnimation once the
 * animation for the last position ends, so the flag stays on for a single pass over the items.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public abstract class GridController<T> {
	protected GridAdapter<T> mAdapter;
	protected int mItemLayoutResourceId;
	protected LayoutInflater mInflater;
	protected Context mContext;
	
	protected Animation mSlideInAnimation;
	protected Animation mSlideOutAnimation;
	protected Animation mFadeOutAnimation;
	protected Animation mFadeInAnimation;
	
	/**
	 * Turned on or off through setEnableAnimation and turned off by the animation listeners at the
	 * last position.
	 */
	protected boolean mShouldMakeGrabberAnimation = false;
	
	public GridController(final Context context, final int layoutResId) {
		mContext = context;
		// The inflater comes from the constructor's Context, which may differ from the Context
		// later passed to newView.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemLayoutResourceId = layoutResId;
	}
	
	public void setAdapter(final GridAdapter<T> adapter) {
		mAdapter = adapter;
	}
	
	public abstract void bindView(View convertView, Context context,int position);
	public abstract View newView(Context context, ViewGroup parent);

	
	public void setEnableAnimation(final boolean state) {
		mShouldMakeGrabberAnimation = state;
	}
	
	public Drawable getDrawable(final int id) {
		final Resources resources = mContext.getResources();
		return resources.getDrawable(id);
	}
	
	protected Animation.AnimationListener getSlideInAnimationListener(final int position) {
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(final Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(final Animation animation) {
				// Only the last position turns the flag off. For example, with 5 items the
				// listener for position 4 does.
				if (position == mAdapter.getCount() - 1) {
					setEnableAnimation(false);
				}
			}
		};
	}
	
	protected Animation.AnimationListener getSlideOutAnimationListener(final View grabber, final int position) {
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(final Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(final Animation animation) {
				// GONE, rather than INVISIBLE, also frees the grabber's layout space once it has
				// slid out.
				grabber.setVisibility(View.GONE);
				if (position == mAdapter.getCount() - 1) {
					setEnableAnimation(false);
				}
			}
		};
	}
}
