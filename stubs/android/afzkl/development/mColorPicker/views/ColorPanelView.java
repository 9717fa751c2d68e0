/*
 * Stand-in for mColorPicker's ColorPanelView (library not served): shows its colour as a filled
 * rectangle inside a 1dp border.
 */
package afzkl.development.mColorPicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {

    private int mColor = Color.BLACK;
    private int mBorderColor = Color.rgb(110, 110, 110);
    private final Paint mPaint = new Paint();

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = Math.max(1, getResources().getDisplayMetrics().density);
        mPaint.setColor(mBorderColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(mColor);
        // A translucent colour here blends with the border fill beneath it; the library's panel
        // draws a checkerboard behind it instead.
        canvas.drawRect(border, border, getWidth() - border, getHeight() - border, mPaint);
    }
}
