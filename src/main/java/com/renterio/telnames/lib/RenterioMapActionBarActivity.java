/*
 * Wraps every screen's content in a shared root layout that holds a content frame, a home button,
 * a title view and an optional custom bar, and requires that content to contain a GreenDroid
 * ActionBarHost. onCreate inflates the root layout. Each setContentView overload puts the content
 * into the frame and installs the root, and the resulting onContentChanged finds the host, wires
 * its listener, then applies the title and visibility from the launching intent. If no content has
 * been set by onPostCreate, ensureLayout installs a default layout chosen by the action bar type.
 * An optional broadcast receiver is registered in onResume and unregistered in onPause.
 */
package com.renterio.telnames.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.NavigationHelper;
import com.cyvafen.tel.R;

import greendroid.app.GDApplication;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarHost;
import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickActionWidget;

public class RenterioMapActionBarActivity extends Activity implements IRenterioActionBarActivity {

    /**
     * Fixed at construction; createLayout uses it to pick the default layout when no content was
     * set.
     */
    private final ActionBar.Type mActionBarType;

    /**
     * Frame inside mRootLayout that receives the content; it is null until onCreate runs, so the
     * setContentView overloads must not be called before that.
     */
    protected FrameLayout mContentViewHolder;

    /**
     * Stays null until onPreContentChanged finds it in the installed content; verifyLayout treats
     * null as having no layout yet.
     */
    private ActionBarHost mActionBarHost;
    /**
     * Must be assigned before onResume to be registered, and must not change between onResume and
     * onPause, because unregisterReceiver throws IllegalArgumentException for a receiver that
     * isn't registered.
     */
    protected BroadcastReceiver mReceiver = null;
    private View mRootLayout;
    /**
     * Set only in onPostCreate, so onShowGrid depends on that having run.
     */
    private QuickActionWidget mGrid;
    private ImageButton mHomeButton;
    private TextView mTitleView;

    /**
     * May be null if the root layout has no view with this id; hideActionBar and showActionBar
     * check for that.
     */
    private FrameLayout mRenterioActionBar;

    public RenterioMapActionBarActivity() {
        this(ActionBar.Type.Normal);
    }

    /**
     * Package-private, so only classes in this package can choose a type other than Normal.
     */
    RenterioMapActionBarActivity(ActionBar.Type actionBarType) {
        mActionBarType = actionBarType;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Installs the layout before the base class restores saved view state, so the views it
        // restores into exist.
        ensureLayout();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRootLayout = getLayoutInflater().inflate(R.layout.view_content_frame_new, null);

        mContentViewHolder = (FrameLayout) mRootLayout.findViewById(R.id.gd_action_bar_content_view);

        mHomeButton = (ImageButton) mRootLayout.findViewById(R.id.gd_action_bar_home_item);
        mTitleView = (TextView) mRootLayout.findViewById(R.id.gd_action_bar_title);

        mRenterioActionBar = (FrameLayout) mRootLayout.findViewById(R.id.renterio_action_bar);

        hideHomeButton();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A subclass that already called setContentView in onCreate has a host by now, so this
        // fills in the default layout only when it didn't.
        ensureLayout();

        mGrid = NavigationHelper.getNavigationGrid(this);
    }

    public ActionBar.Type getActionBarType() {
        return mActionBarType;
    }

    @Override
    public int createLayout() {
        int layoutResId;
        // Example: Dashboard gives gd_content_dashboard, Empty gives gd_content_empty, and Normal
        // or any other type gives gd_content_normal.
        switch (mActionBarType) {
            case Dashboard:
                layoutResId = R.layout.gd_content_dashboard;
                break;

            case Empty:
                layoutResId = R.layout.gd_content_empty;
                break;

            default:
                layoutResId = R.layout.gd_content_normal;
                break;
        }

        return layoutResId;
    }

    /**
     * setContentView ends in onContentChanged, which sets mActionBarHost, so later calls see a
     * layout and do nothing.
     */
    protected void ensureLayout() {
        if (!verifyLayout()) {
            setContentView(createLayout());
        }
    }

    protected boolean verifyLayout() {
        return mActionBarHost != null;
    }

    @Override
    public GDApplication getGDApplication() {
        return (GDApplication) getApplication();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Pre must come first: onPostContentChanged calls getActionBar_2, which needs
        // mActionBarHost.
        onPreContentChanged();
        onPostContentChanged();
    }

    @Override
    public void onPreContentChanged() {
        // Every action bar method dereferences mActionBarHost, so content without the host is
        // rejected here rather than failing later.
        mActionBarHost = (ActionBarHost) findViewById(R.id.gd_action_bar_host);
        if (mActionBarHost == null) {
            throw new RuntimeException("Your content must have an ActionBarHost whose id attribute is R.id.gd_action_bar_host");
        }

        // mActionBarHost was just set, so the ensureLayout inside getActionBar_2 does nothing and
        // cannot re-enter setContentView.
        getActionBar_2().setOnActionBarListener(NavigationHelper.getActionBarListener(getActionBar_2(), mHomeButton, this));

    }

    @Override
    public void onPostContentChanged() {
        // decide which title and visibility should be used depending on the intent

        boolean actionBarTitleDefined = false;
        Intent intent = getIntent();
        if (intent != null) {
            // This title goes through setTitle(CharSequence), which updates only the GreenDroid
            // bar, not mTitleView.
            String title = intent.getStringExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE");
            if (title != null) {
                setTitle(title);
                actionBarTitleDefined = true;
            }
        }

        if (!actionBarTitleDefined) {
            // fall back to the activity label from the manifest
            try {
                PackageManager pm = getPackageManager();
                ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(), 0);
                // A labelRes of 0 means the manifest gives no label resource, and the current
                // title is left as is; otherwise setTitle(int) updates both the GreenDroid bar and
                // mTitleView.
                if (activityInfo.labelRes != 0) {
                    setTitle(activityInfo.labelRes);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
        }

        // A missing extra or a missing intent both leave the bar VISIBLE; any other int in the
        // extra, such as View.GONE, is passed through unchanged.
        int visibility = intent != null
                ? intent.getIntExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY", View.VISIBLE)
                : View.VISIBLE;
        getActionBar_2().setVisibility(visibility);

    }

    @Override
    public void setTitle(CharSequence title) {
        // Does not call super, so this overload changes neither the window title nor mTitleView.
        getActionBar_2().setTitle(title);
    }

    @Override
    public ActionBar getActionBar_2() {
        // May install the default layout as a side effect if no content has been set yet.
        ensureLayout();
        return mActionBarHost.getActionBar();
    }

    @Override
    public ActionBarItem addActionBarItem(ActionBarItem item) {
        return getActionBar_2().addItem(item);
    }

    @Override
    public ActionBarItem addActionBarItem(ActionBarItem item, int itemId) {
        return getActionBar_2().addItem(item, itemId);
    }

    @Override
    public ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType) {
        return getActionBar_2().addItem(actionBarItemType);
    }

    @Override
    public ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType, int itemId) {
        return getActionBar_2().addItem(actionBarItemType, itemId);
    }

    @Override
    public FrameLayout getContentView() {
        ensureLayout();
        return mActionBarHost.getContentView();
    }

    /**
     * Each of these overloads first clears the frame inside the ActionBarHost, not
     * mContentViewHolder, so only the new content remains there.
     */
    public void setActionBarContentView(int resID) {
        FrameLayout contentView = getContentView();
        contentView.removeAllViews();
        LayoutInflater.from(this).inflate(resID, contentView);
    }

    public void setActionBarContentView(View view, ViewGroup.LayoutParams params) {
        FrameLayout contentView = getContentView();
        contentView.removeAllViews();
        contentView.addView(view, params);
    }

    public void setActionBarContentView(View view) {
        FrameLayout contentView = getContentView();
        contentView.removeAllViews();
        contentView.addView(view);
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Returns false for every item; subclasses override it to react to clicks.
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates into the holder without clearing it, so a second call adds to what is already
        // there; installing mRootLayout then triggers onContentChanged.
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
        // Mirrors onResume: the receiver is unregistered only if it was set, and therefore
        // registered, when the activity resumed.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReceiver != null) {
            // Only broadcasts with this action reach the receiver.
            final IntentFilter intentFilter = new IntentFilter("com.renterio.telnames.ACTION_DATA_READY");
            registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * finish() does not stop the caller's remaining code, so a subclass should call this early in
     * onCreate and return if the activity is finishing.
     */
    protected void ensureCalledFromIntent() {
        if (getIntent() == null) {
            if (TelnamesApp.DEBUG_MODE) {
                AppLog.d("RenterioActivity finish(), not called from intent");
            }
            finish();
        }
    }

    protected void initBroadcastReceiver() {
        // Only creates the receiver; onResume registers it, so this must run before onResume to
        // take effect.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TelnamesApp.DEBUG_MODE) {
                    Log.d(getClass().getName(), " broadcast received ");
                }
                onReceiveBroadcast(context, intent);

            }
        };
    }

    /**
     * The default only logs in debug mode; subclasses that call initBroadcastReceiver override
     * this to handle the data.
     */
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (TelnamesApp.DEBUG_MODE) {
            AppLog.e(RenterioActionBarActivity.class.getSimpleName(), "Should not be handle here");
        }
    }

    public void hideActionBar() {
        // getActionBar_2 may install the default layout first if none is set.
        getActionBar_2().setVisibility(View.GONE);
        // The root layout may lack renterio_action_bar. Then only the GreenDroid bar is hidden.
        if (mRenterioActionBar != null) {
            mRenterioActionBar.setVisibility(View.GONE);
        }
    }

    public void showActionBar() {
        getActionBar_2().setVisibility(View.VISIBLE);
        if (mRenterioActionBar != null) {
            mRenterioActionBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Activity.setTitle(int) resolves the text and calls setTitle(CharSequence), so this also
        // updates the GreenDroid bar before mTitleView.
        super.setTitle(titleId);
        if (mTitleView != null) {
            mTitleView.setText(titleId);
        }
    }

    @Override
    public void onShowGrid(View v) {
        mGrid.show(v);
    }

    public void hideHomeButton() {
        // Called at the end of onCreate, so the home button starts hidden; it is null when the
        // root layout has no such view.
        if (mHomeButton != null) {
            mHomeButton.setVisibility(View.GONE);
        }
    }
}
