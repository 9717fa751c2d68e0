/*
 * Hosts a single-field text editor whose layout, title, hint and starting text come from a
 * "bundle" extra in the launching intent, and hands the edited text back to the caller as a
 * result. onCreate reads the bundle, inflates the given layout, fills the field and adds accept
 * and delete buttons to the action bar. Pressing accept returns non-empty text with RESULT_OK,
 * while delete does nothing unless a subclass overrides deleteActionPressed.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.renterio.telnames.lib.RenterioActionBarActivity;
import com.cyvafen.tel.R;

import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

public class EditTextActivity extends RenterioActionBarActivity {

    /**
     * Result code a subclass can return for a deletion; 2 is above RESULT_FIRST_USER (1), so it
     * does not clash with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static int RESULT_DELETED = 2;

    protected EditText mEditText;
    protected int mLayoutResource;
    protected String mTitle = "";
    protected String mHint = "";
    protected String mOriginalText = "";
    private ActionBarItem mAcceptAction;
    private ActionBarItem mDeleteAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureCalledFromIntent();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        initLayoutResource(bundle);
        // With no bundle, initLayoutResource has already called finish; returning here skips
        // setContentView, so mEditText stays null and no action bar buttons are added.
        if (bundle == null) {
            return;
        }
        setContentView(mLayoutResource);
        mEditText = (EditText) findViewById(R.id.edit_text);
        populateEditText(bundle);
        setTitle(mTitle);
        addActionBarButtons();
    }

    private void initLayoutResource(Bundle data) {
        if (data != null) {
            mLayoutResource = data.getInt("resource");
            mTitle = data.getString("section_title");
            mHint = data.getString("section_hint");
        } else {
            this.finish();
        }
    }

    private void populateEditText(Bundle data) {
        if (data != null) {
            mOriginalText = data.getString("text");
            mEditText.setText(mOriginalText);
            // A null or empty section_hint falls back to the hint_description string.
            mEditText
                    .setHint(TextUtils.isEmpty(mHint) ? getString(R.string.hint_description) : mHint);
        }
    }

    private void addActionBarButtons() {
        mAcceptAction = this.getActionBar_2().newActionBarItem(NormalActionBarItem.class)
                .setDrawable(R.drawable.btn_action_bar_accept);
        mDeleteAction = this.getActionBar_2().newActionBarItem(NormalActionBarItem.class)
                .setDrawable(R.drawable.btn_action_bar_delete);
        updateActionBar();
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_bar_accept_item:
                acceptActionPressed();
                break;
            case R.id.action_bar_delete_item:
                deleteActionPressed();
                break;
            default:
                result = super.onHandleActionBarItemClick(item, position);
                break;
        }

        return result;
    }

    protected void deleteActionPressed() {
        // No-op by default; subclasses may override
    }

    protected void hideDeleteAction() {
        getActionBar_2().removeItem(mDeleteAction);
    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();
        // Both items are removed before being re-added, so repeated calls never duplicate them and
        // they always end up accept first, then delete; this also brings back a delete item that
        // hideDeleteAction removed.
        getActionBar_2().removeItem(mDeleteAction);
        getActionBar_2().removeItem(mAcceptAction);
        addActionBarItem(mAcceptAction, R.id.action_bar_accept_item);
        addActionBarItem(mDeleteAction, R.id.action_bar_delete_item);
    }

    protected void acceptActionPressed() {
        final String text = mEditText.getText().toString();

        // Whitespace-only text counts as non-empty and is returned as typed; truly empty text
        // keeps the screen open and puts an error on the field.
        if (!TextUtils.isEmpty(text)) {
            Intent intent = new Intent();
            intent.putExtra("text", text);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            mEditText.setError(getResources().getString(R.string.error_empty_value));
        }
    }

}
