/*
 * Stand-in for GreenDroid's ActionBarItem (library not served): an item of the ActionBar, with the
 * drawable it shows and the id given when it is added to the bar. ActionBar.newActionBarItem
 * creates items; the bar makes the item's view when it is first added.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ActionBarItem {

    /**
     * Ready-made items for ActionBar.addItem(Type), each with a framework icon.
     */
    public enum Type {
        /**
         * This stub has six types only, each with a framework icon. GreenDroid's Type has many
         * more, such as Refresh and Compose, each drawn with its own icons.
         */
        Add(android.R.drawable.ic_menu_add),
        Edit(android.R.drawable.ic_menu_edit),
        Trashcan(android.R.drawable.ic_menu_delete),
        Share(android.R.drawable.ic_menu_share),
        Search(android.R.drawable.ic_menu_search),
        Settings(android.R.drawable.ic_menu_preferences);

        final int mDrawableId;

        Type(int drawableId) {
            mDrawableId = drawableId;
        }
    }

    int mItemId = View.NO_ID;
    int mDrawableId;
    private View mItemView;

    public ActionBarItem setDrawable(int drawableId) {
        mDrawableId = drawableId;
        if (mItemView instanceof ImageView) {
            ((ImageView) mItemView).setImageResource(drawableId);
        }
        return this;
    }

    public int getItemId() {
        return mItemId;
    }

    View getItemView(Context context) {
        if (mItemView == null) {
            mItemView = createItemView(context);
        }
        return mItemView;
    }

    /**
     * The view the bar shows for this item.
     */
    protected abstract View createItemView(Context context);
}
