/*
 * Stand-in for GreenDroid's NormalActionBarItem (library not served): the plain action bar item, a
 * button showing the item's drawable.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

public class NormalActionBarItem extends ActionBarItem {

    @Override
    protected View createItemView(Context context) {
        ImageButton button = new ImageButton(context);
        button.setBackground(null);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        if (mDrawableId != 0) {
            button.setImageResource(mDrawableId);
        }
        return button;
    }
}
