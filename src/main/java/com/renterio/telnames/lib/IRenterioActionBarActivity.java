package com.renterio.telnames.lib;

import android.view.View;

import greendroid.app.ActionBarActivity;

/**
 * Interface for the renterio action bar to add the on press action for the home button
 */
public interface IRenterioActionBarActivity extends ActionBarActivity {

    /**
     * Shows the navigation grid anchored at the pressed view.
     */
    public void onShowGrid(final View v);

}
