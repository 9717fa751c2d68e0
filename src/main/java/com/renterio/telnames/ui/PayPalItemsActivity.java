/*
 * Shows a reorderable list of Contact records and opens EditContactInfoActivity to add or edit
 * one. onCreate places a ListAdapter with a ContactsListController on a TouchListView and loads
 * contacts through DataStore. Each load uses ContactHelper to split the result into contacts of
 * known and unknown category, and only the known ones go into the adapter. Tapping a row or the
 * add button starts the editor for a result, and an OK result triggers a forced reload. The
 * rearrange button toggles drag mode; switching it off saves the new order, known contacts first
 * and unknown ones after, and then reloads.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.RenterioActionBarListActivity;
import com.renterio.telnames.model.Contact;
import com.renterio.telnames.model.ContactHelper;
import com.renterio.telnames.ui.widget.ContactsListController;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.ListAdapter;
import com.renterio.telnames.ui.widget.TouchListView;
import com.renterio.telnames.utils.AppLog;
import com.cyvafen.tel.R;

import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PayPalItemsActivity extends RenterioActionBarListActivity {

    /**
     * Holds only known-category contacts. Its count decides which action bar items updateActionBar
     * shows.
     */
    private ListAdapter<Contact> mContactAdapter;


    /**
     * Created once in addActionBarButtons, then removed and re-added by updateActionBar on every
     * refresh.
     */
    private ActionBarItem mRearrangeAction;

    private ActionBarItem mAddAction;

    private TextView mListHeader;

    /**
     * Unknown-category contacts never reach the adapter, but they are still appended after the
     * visible ones when a new order is saved.
     */
    List<Contact> mUnknownContacts;
    List<Contact> mKnownContacts;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_information);
        setTitle(R.string.contact_information_title);
        mUnknownContacts = new LinkedList<Contact>();
        mKnownContacts = new LinkedList<Contact>();
        mListHeader = (TextView) findViewById(R.id.contacts_list_message);
        TouchListView list = (TouchListView) getListView();
        mContactAdapter = new ListAdapter<Contact>(this, list, new ContactsListController(this, R.layout.list_contact_item));
        mContactAdapter.setOnItemClickListener(editContactItem);
        setListAdapter(mContactAdapter);
        list.setDropListener(mOnDrop);
        addActionBarButtons();
        // The first load is not forced. Reloads after an edit, an add or a successful reorder pass
        // true to getContactListForced.
        requestFromNet(false);
    }

    /**
     * Moves the dropped item within the adapter only; the order is saved when dragging is switched
     * off. Example: dropping index 0 at index 2 of [A,B,C,D] first removes A, giving [B,C,D], then
     * inserts it at 2, giving [B,C,A,D].
     */
    private final TouchListView.DropListener mOnDrop =
            new TouchListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    Contact contactItem = mContactAdapter.getItem(from);
                    mContactAdapter.remove(contactItem);
                    mContactAdapter.insert(contactItem, to);
                }
            };

    //Load the contact list and refresh the adapter
    private void requestFromNet(boolean forced) {
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object responseObject) {
                super.onSuccess(responseObject);
                // Any response that is not a List is treated as a failure and shown as a toast.
                if (responseObject != null && responseObject instanceof List) {
                    List<?> tmpList = (List<?>) responseObject;
                    List<Contact> data = new ArrayList<Contact>();
                    // Only the first element is type-checked. An empty list, or one whose first
                    // element is not a Contact, leaves data empty. That clears the adapter, and
                    // updateActionBar then shows only the add button.
                    if (tmpList.size() > 0 && (tmpList.get(0) instanceof Contact)) {
                        data = (List<Contact>) responseObject;
                    }
                    mUnknownContacts = ContactHelper.getContactsWithUnknownCategory(data);
                    mKnownContacts = ContactHelper.getContactsWithKnownCategory(data);
                    mContactAdapter.setItemList(mKnownContacts);
                    // The action bar is refreshed after each load because the rearrange and add
                    // buttons depend on the item count.
                    updateActionBar();
                } else {
                    ErrorDialog.toastMessage(PayPalItemsActivity.this, R.string.messages_unable_to_perfom);
                }


            }


            public boolean onFailure(int errorCode, Object errorObject, RestCall method) {

                if (TelnamesApp.DEBUG_MODE) {
                    AppLog.d("ResponseListener::requestFromNet onFailure");
                }
                boolean handled = super.onFailure(errorCode, errorObject);
                // An unhandled failure toasts the error String when it is non-empty, and otherwise
                // a generic message. The list keeps its previous contents.
                if (!handled) {

                    String msg = getResources().getString(R.string.messages_unable_to_perfom);

                    if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
                        ErrorDialog.toastMessage(PayPalItemsActivity.this, errorObject.toString());
                    } else {
                        ErrorDialog.toastMessage(PayPalItemsActivity.this, msg);
                    }

                }
                return true;
            }


        };


        DataStore.getInstance().getContactListForced(listener, forced);

    }

    /**
     * Each row's tag is a ContactsListController.ViewHolder. Its position indexes the adapter to
     * find the tapped contact, which is sent as "item" with request code 2.
     */
    protected View.OnClickListener editContactItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContactsListController.ViewHolder viewHolder = (ContactsListController.ViewHolder) v.getTag();
            Contact item = mContactAdapter.getItem(viewHolder.position);
            Intent intent = new Intent(PayPalItemsActivity.this, EditContactInfoActivity.class);
            intent.putExtra("type", EditContactInfoActivity.ACTION_EDIT);
            intent.putExtra("item", item);
            startActivityForResult(intent, 2);
        }
    };


    //Start activity for adding Contact Information
    private void startAddContactInfoActivity() {
        if (TelnamesApp.DEBUG_MODE) {
            AppLog.d("add contact info activity");
        }
        Intent intent = new Intent(PayPalItemsActivity.this, EditContactInfoActivity.class);
        intent.putExtra("type", EditContactInfoActivity.ACTION_ADD);
        // Request code 1 marks an add and 2 marks an edit; onActivityResult branches on these
        // codes.
        startActivityForResult(intent, 1);

    }


    //Check the results of sub-activities and refresh the list
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        // Results other than RESULT_OK, and results whose intent has no extras, are ignored, so no
        // reload happens.
        if (resultCode == RESULT_OK) {
            Bundle b = intent.getExtras();
            if (b != null) {
                switch (requestCode) {
                    case 1:
                        if (resultCode == RESULT_OK) {

                            // After an add, the returned contact is shown at once, and the forced
                            // reload then replaces the list with the result from DataStore.
                            Contact contact = (Contact) b.getParcelable("item");
                            if (contact != null) {
                                mContactAdapter.addItem(contact);
                                mContactAdapter.notifyDataSetChanged();
                            }
                            requestFromNet(true);
                        }
                        break;
                    case 2:
                        // After an edit, only the forced reload updates the list.
                        if (resultCode == RESULT_OK) {
                            Contact contact = (Contact) b.getParcelable("item");
                            requestFromNet(true);
                        }
                        break;
                    default:
                        break;
                }

            }

        }
    }

    //Adding action bar buttons
    private void addActionBarButtons() {
        // Both items are created here, but updateActionBar decides where and whether they appear.
        mRearrangeAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.btn_action_bar_rearrange);
        mAddAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.btn_action_bar_add);
        updateActionBar();
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        boolean actionHandled = true;
        // These ids are the ones passed to addActionBarItem in updateActionBar. Any other id goes
        // to the base class.
        switch (item.getItemId()) {
            case R.id.add_contact_information_item:
                startAddContactInfoActivity();
                break;
            case R.id.rearrange_items:
                toggleDraggingState();
                break;
            default:
                actionHandled = super.onHandleActionBarItemClick(item, position);
        }

        return actionHandled;
    }

    //Toggle dragging of list items
    private void toggleDraggingState() {
        // Leaving drag mode is what saves the order. Entering it only enables dragging and changes
        // the header hint.
        if (mContactAdapter.isDraggingEnabled()) {
            mContactAdapter.disableDragging();
            sendContactReorderRequest();
            mListHeader.setText(R.string.tap_contact_items);
        } else {
            mContactAdapter.enableDragging();
            mListHeader.setText(R.string.drag_drop_contact_items);
        }

    }

    //Saving new order on the server
    private void sendContactReorderRequest() {
        // The array is sized for every adapter item plus every unknown contact. Example: 3 known
        // and 2 unknown contacts give length 5, with the known ids at 0 to 2 in on-screen order
        // and the unknown ids at 3 and 4.
        int i = 0;

        Integer[] sortedIds = new Integer[mContactAdapter.getCount() + mUnknownContacts.size()];
        for (Contact item : mContactAdapter.getItemList()) {
            sortedIds[i++] = item.getApiId();
        }
        for (Contact item : mUnknownContacts) {
            if (item != null) {
                sortedIds[i++] = item.getApiId();
            }
        }

        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object responseObject) {
                super.onSuccess(responseObject);

                // A successful save triggers a forced reload, so the list shows the stored order.
                requestFromNet(true);

            }


            public boolean onFailure(int errorCode, Object errorObject, RestCall method) {

                if (TelnamesApp.DEBUG_MODE) {
                    AppLog.d("ResponseListener::requestFromNet onFailure");
                }
                boolean handled = super.onFailure(errorCode, errorObject);
                if (!handled) {

                    String msg = getResources().getString(R.string.messages_unable_to_perfom);

                    if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
                        ErrorDialog.toastMessage(PayPalItemsActivity.this, errorObject.toString());
                    } else {
                        ErrorDialog.toastMessage(PayPalItemsActivity.this, msg);
                    }

                    // After an unhandled failed save, the list reloads without forcing, which
                    // replaces the dragged order on screen with whatever getContactListForced
                    // returns.
                    requestFromNet(false);
                }
                return true;
            }


        };


        DataStore.getInstance().saveOrderContacts(listener, sortedIds);

    }

    //Refresh items in the action bar
    @Override
    public void updateActionBar() {
        super.updateActionBar();
        int itemsCount = mContactAdapter.getCount();

        // Both items are removed first so neither is added twice. With at least one contact, the
        // header and rearrange button appear, and the add button appears only while there are
        // fewer than 20 contacts. With no contacts, only the add button is shown and the header is
        // hidden.
        getActionBar_2().removeItem(mRearrangeAction);
        getActionBar_2().removeItem(mAddAction);
        if (itemsCount > 0) {
            mListHeader.setVisibility(View.VISIBLE);
            addActionBarItem(mRearrangeAction, R.id.rearrange_items);

            if (itemsCount < 20) {
                addActionBarItem(mAddAction, R.id.add_contact_information_item);
            } else {
                getActionBar_2().removeItem(mAddAction);
            }

        } else {
            mListHeader.setVisibility(View.GONE);
            addActionBarItem(mAddAction, R.id.add_contact_information_item);
            getActionBar_2().removeItem(mRearrangeAction);
        }

    }


}
