/*
 * Draws a bitmap scaled to fit the view while keeping its aspect ratio, centred on the short axis,
 * with rounded corners. The corner radius comes from the radius XML attribute or setRadius. onDraw
 * computes the fitted size and centring offset, shrinks the radius when the gap is small, and
 * hands the scaled bitmap to ImageUtils for rounding. Drawables that are not a BitmapDrawable fall
 * back to the plain ImageView drawing.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renterio.telnames.utils.ImageUtils;
import com.cyvafen.tel.R;

/**
 * widget that creates a rounded corner bitmap out of a bitmap passed to it
 */
public class RoundedImageView extends ImageView {
    private final static int DEFAULT_CORNER_RADIUS = 10;
    /**
     * Each RoundedImageView keeps its own radius, set from XML or through setRadius.
     */
    private int mCornerRadius = 10;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundedImageView);

        // Reads the radius attribute in pixels and uses DEFAULT_CORNER_RADIUS when the XML does
        // not set it.
        mCornerRadius = a.getDimensionPixelSize(
                R.styleable.RoundedImageView_radius, DEFAULT_CORNER_RADIUS);

        a.recycle();
    }

    public void setRadius(int radius) {
        mCornerRadius = radius;
    }

    public int getRadius() {
        return mCornerRadius;
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a BitmapDrawable is rounded here; any other drawable type is drawn by ImageView.
        if (!(getDrawable() instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable == null) {
            return;
        }

        // Before layout the view has no size, so nothing can be scaled or drawn.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        Bitmap fullSizeBitmap = drawable.getBitmap();
        if (fullSizeBitmap == null) {
            return;
        }

        // Variables
        int orgWidth = this.getMeasuredWidth();
        int orgHeight = this.getMeasuredHeight();
        int scaledWidth = this.getMeasuredWidth();
        int scaledHeight = this.getMeasuredHeight();
        int imageWidth = fullSizeBitmap.getWidth();
        int imageHeight = fullSizeBitmap.getHeight();
        float offsetYCoordinate = 0;
        float offsetXCoordinate = 0;
        boolean strictCorners = false;
        int cornerRadius;

        // A zero or negative radius from XML or setRadius falls back to the default of 10.
        if ((mCornerRadius > 0)) {
            cornerRadius = mCornerRadius;
        } else {
            cornerRadius = DEFAULT_CORNER_RADIUS;
        }

        Bitmap mScaledBitmap;

        // When the bitmap already matches the measured size, it is used without scaling and both
        // offsets stay 0.
        if ((scaledWidth == imageWidth) && (scaledHeight == imageHeight)) {
            // re-use the bitmap if possible
            mScaledBitmap = fullSizeBitmap;
        } else {
            // Calculate aspect
            float holderRatioWidth = (float) orgHeight / (float) orgWidth;
            float holderRatioHeight = (float) orgWidth / (float) orgHeight;

            // These two steps shrink the image to fit inside the view, height first and then
            // width, keeping its ratio with integer division. Example: a 400x200 bitmap in a
            // 100x200 view stays 400x200 after the height step and becomes 100x50 after the width
            // step.
            if (imageHeight >= scaledHeight) {
                int temp = imageWidth * scaledHeight;
                imageWidth = temp / imageHeight;
                imageHeight = scaledHeight;
            }
            if (imageWidth >= scaledWidth) {
                int temp = imageHeight * scaledWidth;
                imageHeight = temp / imageWidth;
                imageWidth = scaledWidth;
            }

            // The image is wider in proportion than the view, so it fills the width. In the
            // example 100 > 50*0.5, so scaledHeight becomes 50 and offsetY becomes (200-50)/2 =
            // 75.
            if (imageWidth > 0 && imageWidth > imageHeight * holderRatioHeight) {
                // Fit to the width, scale the height and center vertically
                float ratio = (float) scaledWidth / (float) imageWidth;

                int finalHeight = (int) (imageHeight * ratio);
                if (finalHeight > 0) {
                    scaledHeight = finalHeight;
                }

                if (orgHeight - scaledHeight >= 0) {
                    offsetYCoordinate = (orgHeight - scaledHeight) / 2.0F;
                }
                // A small gap reduces the radius by the offset, truncated back to int. For
                // example, an offset of 4.5 turns a radius of 10 into 5. A gap larger than the
                // radius sets strictCorners instead and keeps the radius.
                if (offsetYCoordinate > 0 && offsetYCoordinate < cornerRadius) {
                    cornerRadius -= offsetYCoordinate;
                } else if (offsetYCoordinate > cornerRadius) {
                    strictCorners = true;
                }

            } else if (imageHeight > 0 && imageHeight >= imageWidth * holderRatioWidth) {
                // Fit to the height, scale the width and center horizontally
                float ratio = (float) scaledHeight / (float) imageHeight;

                int finalWidth = (int) (imageWidth * ratio);
                if (finalWidth > 0) {
                    scaledWidth = finalWidth;
                }

                if (orgWidth - scaledWidth >= 0) {
                    offsetXCoordinate = (orgWidth - scaledWidth) / 2.0F;
                }
                if (offsetXCoordinate > 0 && offsetXCoordinate < cornerRadius) {
                    cornerRadius -= offsetXCoordinate;
                } else if (offsetXCoordinate > cornerRadius) {
                    strictCorners = true;
                }
            }
            mScaledBitmap = Bitmap.createScaledBitmap(fullSizeBitmap, scaledWidth, scaledHeight, true);
        }

        // Calculate the corner for the new bitmap
        Bitmap roundBitmap = ImageUtils.getRoundedCornerBitmap(this.getContext(), mScaledBitmap, cornerRadius,
                scaledWidth, scaledHeight, strictCorners, strictCorners,
                strictCorners, strictCorners);

        // The offsets centre the rounded bitmap inside the view; at most one of them is non-zero.
        canvas.drawBitmap(roundBitmap, offsetXCoordinate, offsetYCoordinate, null);
    }
}
