/*
 * Base screen with accept and delete buttons in the action bar; subclasses call
 * addActionBarButtons and override the two pressed hooks. Clicks are routed by the ids the buttons
 * get when updateActionBar adds them, and any other item goes to the parent handler.
 */
package com.renterio.telnames.lib;

import android.os.Bundle;

import com.cyvafen.tel.R;

import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

public class StoreDeleteActivity extends RenterioActionBarActivity {
    private ActionBarItem mAcceptAction;
    private ActionBarItem mDeleteAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Method to be overridden to add the behavior for the accept/store/tick action button
     */
    protected void acceptActionPressed() {

    }

    /**
     * Method to be overridden to add the delete functionality for the action bar button
     */
    protected void deleteActionPressed() {
    }

    /**
     * The items only get the ids matched in onHandleActionBarItemClick through addActionBarItem in
     * updateActionBar, so this ends by calling it.
     */
    protected void addActionBarButtons() {
        mAcceptAction = getActionBar_2()
                .newActionBarItem(NormalActionBarItem.class)
                .setDrawable(R.drawable.btn_action_bar_accept);

        mDeleteAction = getActionBar_2()
                .newActionBarItem(NormalActionBarItem.class)
                .setDrawable(R.drawable.btn_action_bar_delete);

        updateActionBar();
    }


    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        boolean retValue = false;
        switch (item.getItemId()) {
            case R.id.action_bar_add_item:
                acceptActionPressed();
                retValue = true;
                break;

            case R.id.action_bar_delete_item:
                deleteActionPressed();
                retValue = true;
                break;

            default:
                // Items other than the two buttons, such as those the parent sets up, fall through
                // to the parent.
                retValue = super.onHandleActionBarItemClick(item, position);
                break;
        }
        return retValue;
    }

    /**
     * Cause the delete action to be hidden
     */
    public void hideDeleteAction() {
        // Removal lasts only until the next updateActionBar, which adds both buttons back.
        if (mDeleteAction != null)
            getActionBar_2().removeItem(mDeleteAction);
    }

    /**
     * Cause the accept action to be hidden
     */
    public void hideAcceptAction() {
        if (mAcceptAction != null)
            getActionBar_2().removeItem(mAcceptAction);
    }


    @Override
    public void updateActionBar() {
        super.updateActionBar();

        // Both items are removed before being added back, in delete-then-accept order, so any
        // earlier hide is undone.
        getActionBar_2().removeItem(mDeleteAction);
        getActionBar_2().removeItem(mAcceptAction);
        addActionBarItem(mDeleteAction, R.id.action_bar_delete_item);
        addActionBarItem(mAcceptAction, R.id.action_bar_add_item);

    }
}
