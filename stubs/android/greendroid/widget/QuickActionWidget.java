/*
 * Stand-in for GreenDroid's QuickActionWidget (library not served): a popup of quick actions shown
 * under an anchor view; picking one tells the listener its position and closes the popup.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class QuickActionWidget extends PopupWindow {

    public interface OnQuickActionClickListener {
        void onQuickActionClicked(QuickActionWidget widget, int position);
    }

    private OnQuickActionClickListener mOnQuickActionClickListener;

    public QuickActionWidget(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.rgb(58, 58, 58)));
    }

    public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
        mOnQuickActionClickListener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    protected void onQuickActionClicked(int position) {
        if (mOnQuickActionClickListener != null) {
            mOnQuickActionClickListener.onQuickActionClicked(this, position);
        }
        // Always dismisses after a pick, unlike GreenDroid, where setDismissOnClick(false) keeps
        // the popup open.
        dismiss();
    }
}
