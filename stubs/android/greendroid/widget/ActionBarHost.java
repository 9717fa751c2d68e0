/*
 * Stand-in for GreenDroid's ActionBarHost (library not served): a vertical layout, inflated from
 * XML, holding the ActionBar (id gd_action_bar) above the FrameLayout for the activity's views
 * (id gd_action_bar_content_view).
 */
package greendroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyvafen.tel.R;

public class ActionBarHost extends LinearLayout {

    private ActionBar mActionBar;
    private FrameLayout mContentView;

    public ActionBarHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Nothing is checked here, unlike GreenDroid, which throws when the bar or the content
        // view is not found.
        mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        mContentView = (FrameLayout) findViewById(R.id.gd_action_bar_content_view);
    }

    public ActionBar getActionBar() {
        return mActionBar;
    }

    public FrameLayout getContentView() {
        return mContentView;
    }
}
