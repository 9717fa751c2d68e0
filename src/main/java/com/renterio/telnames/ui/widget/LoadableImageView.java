/*
 * Compound LinearLayout that shows either a progress indicator with an optional loading message or
 * a rounded image. The corner radius and the loading message come from styled attributes. The
 * child views are looked up in onFinishInflate, so every other method depends on it having run;
 * the one-argument constructor calls it itself. Every image change and onDraw re-apply the
 * configured radius to the RoundedImageView. mImageURL records where the current bitmap came from,
 * and it is cleared when a bitmap is set without a URL.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvafen.tel.R;

public class LoadableImageView extends LinearLayout {

    /**
     * Fallback used when the attribute is absent; getDimensionPixelSize treats it as pixels.
     */
    private static final int DEFAULT_CORNER_RADIUS = 10;
    private final int mCornerRadius;
    private final String mLoadingMessage;
    private RoundedImageView mImageView;
    private View mProgressBar;
    private TextView mLoadingTextView;
    private String mImageURL;
    
    public LoadableImageView(final Context context) {
    	this(context, null);
    	// A view created in code gets no inflation callback, so onFinishInflate is called here to
    	// look up the children.
    	onFinishInflate();
    }
    
    public LoadableImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray ta = context.obtainStyledAttributes(attrs,  R.styleable.LoadableImageView);
		// index 0: corner radius, index 1: loading message
		mCornerRadius = ta.getDimensionPixelSize(0, DEFAULT_CORNER_RADIUS);
		// null when the attribute is unset; showLoading then hides the message view.
		mLoadingMessage  = ta.getString(1);
		LayoutInflater.from(context).inflate(R.layout.widget_loadable_image_view, this);
	}
    
    @Override
    protected void onDraw(final Canvas canvas) {
    	super.onDraw(canvas);
    	//Restore the configured radius if it was changed
    	if (mImageView != null && mImageView.getRadius() != mCornerRadius) {
    		// Called only when the image view's radius differs from mCornerRadius, so most draws
    		// skip it.
    		setCornerRadius(mCornerRadius);
    	}
    }
    
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mProgressBar = findViewById(R.id.photo_loading_progress);
		mImageView = (RoundedImageView) findViewById(R.id.photo_image);
		mLoadingTextView = (TextView) findViewById(R.id.loading_message);
		setCornerRadius(mCornerRadius);
		mLoadingTextView.setText(mLoadingMessage);
	}
	
	public void showLoading() {
		mLoadingTextView.setText(mLoadingMessage);
		mProgressBar.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.GONE);
		// An empty or null message hides the text view instead of leaving an empty line.
		mLoadingTextView.setVisibility(TextUtils.isEmpty(mLoadingMessage) ? View.GONE : View.VISIBLE);
	}

	public void setImageDrawable(final Bitmap bitmap) {
		// Cleared so getImageURL does not report the source of a previous image.
		mImageURL = null;
		mImageView.setImageDrawable(new BitmapDrawable(bitmap));
		mImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		setCornerRadius(mCornerRadius);
	}
	
	public void setImageDrawable(final Bitmap bitmap, final String imageUrl) {
		mImageURL = imageUrl;
		mImageView.setImageDrawable(new BitmapDrawable(bitmap));
		mImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		setCornerRadius(mCornerRadius);
	}
	
	public void resetToEmpty() {
		// The placeholder replaces the image but leaves mImageURL unchanged.
		mImageView.setImageDrawable(getResources().getDrawable(R.drawable.photo_placeholder));
		mImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		setCornerRadius(mCornerRadius);
	}
	
	public String getImageURL() {
		return mImageURL;
	}
	
	public void setImageURL(final String imageUrl) {
		mImageURL = imageUrl;
	}

	/**
	 * Only the image view is invalidated, and only after onFinishInflate has set mImageView.
	 */
	public void setCornerRadius(int corners) {
		mImageView.setRadius(corners);
		mImageView.invalidate();
	}
}
