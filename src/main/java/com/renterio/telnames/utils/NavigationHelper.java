/*
 * Builds listeners for the greendroid quick-action grid and action bar. The grid listener only
 * logs the clicked position, and only in debug mode. The action bar listener sends the home item
 * to the activity's onShowGrid. Every other item is looked up by position and passed to
 * onHandleActionBarItemClick.
 */
package com.renterio.telnames.utils;

import android.content.Context;
import android.view.View;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.lib.IRenterioActionBarActivity;

import greendroid.widget.ActionBar;
import greendroid.widget.QuickActionGrid;
import greendroid.widget.QuickActionWidget;

public class NavigationHelper {
    public static QuickActionGrid getNavigationGrid(Context aContext) {
        final QuickActionGrid quickActionGrid = new QuickActionGrid(aContext);
        quickActionGrid.setOnQuickActionClickListener(getQuickActionClickListener(aContext));

        return quickActionGrid;
    }

    public static QuickActionWidget.OnQuickActionClickListener getQuickActionClickListener(Context aContext) {
        return new QuickActionWidget.OnQuickActionClickListener() {
            @Override
            public void onQuickActionClicked(QuickActionWidget widget, int position) {
            	if (TelnamesApp.DEBUG_MODE) {
            	    AppLog.d("Item " + position + " clicked");
            	}
            }
        };
    }

    /**
     * The action bar, home button and activity are captured here and used each time an item is
     * clicked.
     */
    public static ActionBar.OnActionBarListener getActionBarListener(final ActionBar actionBar, final View homeButton, final IRenterioActionBarActivity activity) {
        return new ActionBar.OnActionBarListener() {
            @Override
            public void onActionBarItemClicked(int position) {
                // -1 is the home item of the action bar
                if (position == -1) {
                    activity.onShowGrid(homeButton);
                } else {
                    // The item is fetched from the same action bar by its position, so the
                    // position must refer to an item already added to it.
                    if (!activity.onHandleActionBarItemClick(actionBar.getItem(position), position)) {
                    }
                }
            }
        };
    }
}
