/*
 * Stand-in for mColorPicker's ColorPickerView (library not served): the user picks a colour by
 * touching or dragging on a saturation/value square, a hue bar on its right and, when shown, an
 * alpha bar below. The listener hears every change; setColor(color, true) calls it at once. With
 * the alpha bar hidden the colours picked by touch are opaque.
 */
package afzkl.development.mColorPicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int TRACK_NONE = 0;
    private static final int TRACK_SAT_VAL = 1;
    private static final int TRACK_HUE = 2;
    private static final int TRACK_ALPHA = 3;

    private OnColorChangedListener mListener;
    private int mColor = Color.BLACK;
    private float mHue;
    private float mSat;
    private float mVal;
    private int mAlpha = 0xFF;
    private boolean mAlphaSliderVisible;
    private int mSliderTrackerColor = Color.rgb(28, 28, 28);
    private int mBorderColor = Color.rgb(110, 110, 110);
    private int mTracking = TRACK_NONE;

    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mSatValRect = new RectF();
    private final RectF mHueRect = new RectF();
    private final RectF mAlphaRect = new RectF();

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setColor(int color, boolean callback) {
        mColor = color;
        mAlpha = Color.alpha(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHue = hsv[0];
        mSat = hsv[1];
        mVal = hsv[2];
        invalidate();
        if (callback && mListener != null) {
            mListener.onColorChanged(mColor);
        }
    }

    public int getColor() {
        return mColor;
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlphaSliderVisible = visible;
        requestLayout();
        invalidate();
    }

    public void setSliderTrackerColor(int color) {
        mSliderTrackerColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    private float barSize() {
        return 30 * mDensity;
    }

    private float spacing() {
        return 10 * mDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (300 * mDensity) : MeasureSpec.getSize(widthMeasureSpec);
        // a square saturation/value panel
        float height = width - barSize() - spacing();
        if (mAlphaSliderVisible) {
            height += spacing() + barSize() * 2 / 3;
        }
        setMeasuredDimension(width, resolveSize((int) height, heightMeasureSpec));
    }

    private void layoutPanels() {
        float inset = 2 * mDensity;
        float bottom = getHeight() - inset;
        if (mAlphaSliderVisible) {
            mAlphaRect.set(inset, bottom - barSize() * 2 / 3, getWidth() - inset, bottom);
            bottom = mAlphaRect.top - spacing();
        }
        mHueRect.set(getWidth() - inset - barSize(), inset, getWidth() - inset, bottom);
        mSatValRect.set(inset, inset, mHueRect.left - spacing(), bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutPanels();
        float border = Math.max(1, mDensity);

        drawBorder(canvas, mSatValRect, border);
        int hueColor = Color.HSVToColor(new float[] {mHue, 1f, 1f});
        Shader valShader = new LinearGradient(0, mSatValRect.top, 0, mSatValRect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader satShader = new LinearGradient(mSatValRect.left, 0, mSatValRect.right, 0,
                Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        mPaint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(mSatValRect, mPaint);
        mPaint.setShader(null);

        drawBorder(canvas, mHueRect, border);
        // hue 360 (red) at the top down to hue 0 (red again)
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[] {(360 - i * 60) % 360, 1f, 1f});
        }
        mPaint.setShader(new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(mHueRect, mPaint);
        mPaint.setShader(null);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(mSliderTrackerColor);
        float satValX = mSatValRect.left + mSat * mSatValRect.width();
        float satValY = mSatValRect.top + (1 - mVal) * mSatValRect.height();
        canvas.drawCircle(satValX, satValY, 6 * mDensity, mPaint);
        float hueY = mHueRect.top + (1 - mHue / 360) * mHueRect.height();
        canvas.drawRect(mHueRect.left - border, hueY - 2 * mDensity, mHueRect.right + border, hueY + 2 * mDensity, mPaint);
        mPaint.setStyle(Paint.Style.FILL);

        if (mAlphaSliderVisible) {
            drawBorder(canvas, mAlphaRect, border);
            int opaque = mColor | 0xFF000000;
            // The alpha bar is a plain gradient here; the library draws it over a checkerboard
            // pattern.
            mPaint.setShader(new LinearGradient(mAlphaRect.left, 0, mAlphaRect.right, 0,
                    opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
            canvas.drawRect(mAlphaRect, mPaint);
            mPaint.setShader(null);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mSliderTrackerColor);
            float alphaX = mAlphaRect.left + mAlpha / 255f * mAlphaRect.width();
            canvas.drawRect(alphaX - 2 * mDensity, mAlphaRect.top - border, alphaX + 2 * mDensity, mAlphaRect.bottom + border, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
    }

    private void drawBorder(Canvas canvas, RectF rect, float border) {
        mPaint.setColor(mBorderColor);
        canvas.drawRect(rect.left - border, rect.top - border, rect.right + border, rect.bottom + border, mPaint);
    }

    /**
     * Only touch is handled here; the library's view also handles trackball events to move its
     * trackers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                layoutPanels();
                if (mSatValRect.contains(x, y)) {
                    mTracking = TRACK_SAT_VAL;
                } else if (mHueRect.contains(x, y)) {
                    mTracking = TRACK_HUE;
                } else if (mAlphaSliderVisible && mAlphaRect.contains(x, y)) {
                    mTracking = TRACK_ALPHA;
                } else {
                    mTracking = TRACK_NONE;
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                mTracking = TRACK_NONE;
                return true;
        }

        if (mTracking == TRACK_SAT_VAL) {
            mSat = fraction(x, mSatValRect.left, mSatValRect.width());
            mVal = 1 - fraction(y, mSatValRect.top, mSatValRect.height());
        } else if (mTracking == TRACK_HUE) {
            mHue = Math.min(359.9f, 360 * (1 - fraction(y, mHueRect.top, mHueRect.height())));
        } else if (mTracking == TRACK_ALPHA) {
            mAlpha = Math.round(255 * fraction(x, mAlphaRect.left, mAlphaRect.width()));
        } else {
            return false;
        }
        mColor = Color.HSVToColor(mAlphaSliderVisible ? mAlpha : 0xFF, new float[] {mHue, mSat, mVal});
        invalidate();
        if (mListener != null) {
            mListener.onColorChanged(mColor);
        }
        return true;
    }

    private static float fraction(float value, float start, float length) {
        return length <= 0 ? 0 : Math.max(0, Math.min(1, (value - start) / length));
    }
}
