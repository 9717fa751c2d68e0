/*
 * Stand-in for GreenDroid's ActionBarActivity (library not served): what an activity whose content
 * sits in an ActionBarHost offers. The bar accessor is getActionBar_2(), since
 * Activity.getActionBar() already exists with another return type.
 */
package greendroid.app;

import android.widget.FrameLayout;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public interface ActionBarActivity {

    /**
     * The layout set as content when none holding an ActionBarHost was set.
     */
    int createLayout();

    GDApplication getGDApplication();

    /**
     * Runs when the content changes, before onPostContentChanged; finds the ActionBarHost.
     */
    void onPreContentChanged();

    /**
     * Runs when the content changes, after onPreContentChanged; sets up the bar.
     */
    void onPostContentChanged();

    ActionBar getActionBar_2();

    ActionBarItem addActionBarItem(ActionBarItem item);

    ActionBarItem addActionBarItem(ActionBarItem item, int itemId);

    ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType);

    ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType, int itemId);

    /**
     * The frame of the ActionBarHost that holds the activity's own views.
     */
    FrameLayout getContentView();

    /**
     * Called with the clicked item and its position in the bar; returns whether it was handled.
     */
    boolean onHandleActionBarItemClick(ActionBarItem item, int position);
}
