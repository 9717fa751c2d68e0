/*
 * Stand-in for GreenDroid's ActionBar (library not served): a horizontal bar that makes its own home
 * button (id gd_action_bar_home_item) and title (id gd_action_bar_title), followed by the items
 * added, in order. Clicking an item calls the listener with the item's position among the items,
 * the home button with -1. An item's view takes the id the item was added with.
 */
package greendroid.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvafen.tel.R;

public class ActionBar extends LinearLayout {

    /**
     * This stub declares the type but never reads it, so the bar always starts with a home button
     * and a title. In GreenDroid, the bar's type changes what it shows first.
     */
    public enum Type {
        Normal, Dashboard, Empty
    }

    public interface OnActionBarListener {
        /**
         * This stub has no HOME_ITEM constant. The -1 that the home button sends matches
         * GreenDroid's OnActionBarListener.HOME_ITEM.
         */
        void onActionBarItemClicked(int position);
    }

    private final TextView mTitleView;
    private final List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
    private OnActionBarListener mOnActionBarListener;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * density));
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(43, 74, 111));
        }

        ImageButton homeButton = new ImageButton(context);
        homeButton.setId(R.id.gd_action_bar_home_item);
        homeButton.setImageResource(android.R.drawable.ic_menu_more);
        homeButton.setBackground(null);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(-1);
            }
        });
        addView(homeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        mTitleView = new TextView(context);
        mTitleView.setId(R.id.gd_action_bar_title);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnActionBarListener(OnActionBarListener listener) {
        mOnActionBarListener = listener;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * A new item, not yet in the bar.
     */
    public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
        try {
            return klass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create the action bar item " + klass.getName(), e);
        }
    }

    /**
     * Appends the item after those already in the bar; an item already in the bar stays where it is.
     */
    public ActionBarItem addItem(final ActionBarItem item) {
        View itemView = item.getItemView(getContext());
        itemView.setId(item.mItemId);
        if (!mItems.contains(item)) {
            mItems.add(item);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClick(mItems.indexOf(item));
                }
            });
            addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return item;
    }

    public ActionBarItem addItem(ActionBarItem item, int itemId) {
        item.mItemId = itemId;
        return addItem(item);
    }

    public ActionBarItem addItem(ActionBarItem.Type actionBarItemType) {
        return addItem(actionBarItemType, View.NO_ID);
    }

    public ActionBarItem addItem(ActionBarItem.Type actionBarItemType, int itemId) {
        return addItem(newActionBarItem(NormalActionBarItem.class).setDrawable(actionBarItemType.mDrawableId), itemId);
    }

    /**
     * Does nothing for an item that is not in the bar.
     */
    public void removeItem(ActionBarItem item) {
        if (item != null && mItems.remove(item)) {
            removeView(item.getItemView(getContext()));
        }
    }

    public ActionBarItem getItem(int position) {
        return mItems.get(position);
    }

    private void notifyClick(int position) {
        if (mOnActionBarListener != null) {
            mOnActionBarListener.onActionBarItemClicked(position);
        }
    }
}
