package com.renterio.telnames.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.NavigationHelper;
import com.cyvafen.tel.R;

import greendroid.app.GDActivity;
import greendroid.widget.QuickActionWidget;

/**
 * Basic activity for use with the quick action grid
 */
public class RenterioActionBarActivity extends GDActivity implements IRenterioActionBarActivity, ActionBarChangeListener {

    /**
     * Set by initBroadcastReceiver. When non-null it is registered in onResume and unregistered in
     * onPause.
     */
    protected BroadcastReceiver mReceiver = null;


    //New Layout Content
    protected FrameLayout mContentViewHolder;
    private ImageButton mHomeButton;
    private TextView mTitleView;
    private QuickActionWidget mGrid;
    private FrameLayout mRenterioActionBar;
    private View mRootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Root layout that wraps every content view. It is inflated with no parent and becomes the
        // activity's content in setContentView.
        mRootLayout = getLayoutInflater().inflate(R.layout.view_content_frame_new, null);

        mContentViewHolder = (FrameLayout) mRootLayout.findViewById(R.id.gd_action_bar_content_view);
        mHomeButton = (ImageButton) mRootLayout.findViewById(R.id.gd_action_bar_home_item);
        mTitleView = (TextView) mRootLayout.findViewById(R.id.gd_action_bar_title);
        mRenterioActionBar = (FrameLayout) mRootLayout.findViewById(R.id.renterio_action_bar);
        mGrid = NavigationHelper.getNavigationGrid(this);

        hideHomeButton();//it gets added when needed, instead of by default
    }

    @Override
    public void setContentView(int layoutResID) {
        // The content goes inside the holder and the wrapping root is set as content, so the
        // Renterio action bar stays around any layout. A further call adds to the holder rather than
        // replacing what is there.
        getLayoutInflater().inflate(layoutResID, mContentViewHolder);
        super.setContentView(mRootLayout);
    }

    @Override
    public void setContentView(View view) {
        mContentViewHolder.addView(view);
        super.setContentView(mRootLayout);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentViewHolder.addView(view, params);
        super.setContentView(mRootLayout);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the receiver runs only while the activity is
        // resumed. initBroadcastReceiver must run before onResume, or this unregister throws
        // IllegalArgumentException for a receiver never registered.
        if (this.mReceiver != null)
            this.unregisterReceiver(mReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.mReceiver != null) {
            // Only this action reaches the receiver.
            IntentFilter intentFilter = new IntentFilter("com.renterio.telnames.ACTION_DATA_READY");
            registerReceiver(this.mReceiver, intentFilter);

        }
    }

    /**
     * Finishes the activity when it has no launching intent.
     */
    protected void ensureCalledFromIntent(){

        if(getIntent() == null){

            if (TelnamesApp.DEBUG_MODE) {
                AppLog.e("RenterioActivity finish(), not called from intent");
            }
            finish();          }
    }

    protected void initBroadcastReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.d(RenterioActionBarActivity.class.getSimpleName(), getClass().getName() + " broadcast received ");
                // Subclasses override onReceiveBroadcast instead of creating their own receiver.
                onReceiveBroadcast(context, intent);
            }
        };
    }

    @Override
    public void onShowGrid(View v) {
        mGrid.show(v);
    }

    @Override
    public void onPreContentChanged() {
        super.onPreContentChanged();
        // Attaches the navigation listener before content changes, using the home button found in
        // onCreate.
        getActionBar_2().setOnActionBarListener(NavigationHelper.getActionBarListener(getActionBar_2(), mHomeButton, this));
    }


    // TODO add runnable and implement if class closes too fast on resume when data is unavailable
    //or must unregister reciever in all child classes
    protected void onReceiveBroadcast(Context context, Intent intent) {

    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // The null check covers calls made before onCreate has found the title view.
        if (mTitleView != null) {
            mTitleView.setText(titleId);
        }
    }

    public void setTitle(String title) {
        super.setTitle(title);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * Hides the action bar and the renterio action bar
     */
    public void hideActionBar() {
        // Hides both bars. The Renterio bar may be missing from the layout, hence the check.
        getActionBar_2().setVisibility(View.GONE);
        if (mRenterioActionBar != null)
            mRenterioActionBar.setVisibility(View.GONE);
    }

    /**
     * Show the Action Bar
     */
    public void showActionBar() {
        getActionBar_2().setVisibility(View.VISIBLE);
        if (mRenterioActionBar != null)
            mRenterioActionBar.setVisibility(View.VISIBLE);
    }

    public void hideHomeButton() {
        if (mHomeButton != null)
            mHomeButton.setVisibility(View.GONE);
    }


    @Override
    public void updateActionBar() {

    }
}
