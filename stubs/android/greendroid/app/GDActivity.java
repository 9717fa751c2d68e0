/*
 * Stand-in for GreenDroid's GDActivity (library not served): an Activity whose content holds an
 * ActionBarHost (id gd_action_bar_host). Each time content is set the host is looked up, then the
 * bar gets its title (the GD_ACTION_BAR_TITLE extra, else the manifest label) and visibility (the
 * GD_ACTION_BAR_VISIBILITY extra). onCreate sets no content; if none is set by onPostCreate,
 * createLayout() is set.
 */
package greendroid.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvafen.tel.R;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarHost;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity implements ActionBarActivity {

    private ActionBarHost mActionBarHost;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ensureLayout();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ensureLayout();
    }

    @Override
    public int createLayout() {
        return R.layout.gd_content_normal;
    }

    protected void ensureLayout() {
        if (mActionBarHost == null) {
            setContentView(createLayout());
        }
    }

    @Override
    public GDApplication getGDApplication() {
        return (GDApplication) getApplication();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        onPreContentChanged();
        onPostContentChanged();
    }

    @Override
    public void onPreContentChanged() {
        mActionBarHost = (ActionBarHost) findViewById(R.id.gd_action_bar_host);
        if (mActionBarHost == null) {
            throw new RuntimeException("Your content must have an ActionBarHost whose id attribute is R.id.gd_action_bar_host");
        }
    }

    @Override
    public void onPostContentChanged() {
        boolean titleSet = false;
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE");
            if (title != null) {
                setTitle(title);
                titleSet = true;
            }
        }
        if (!titleSet) {
            try {
                ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), 0);
                if (activityInfo.labelRes != 0) {
                    setTitle(activityInfo.labelRes);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // no label: the title stays as it is
            }
        }
        int visibility = intent != null
                ? intent.getIntExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY", View.VISIBLE)
                : View.VISIBLE;
        getActionBar_2().setVisibility(visibility);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getActionBar_2().setTitle(title);
    }

    @Override
    public ActionBar getActionBar_2() {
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

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }
}
