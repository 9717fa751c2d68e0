/*
 * Shows the user's contact entries in a list, opens EditContactInfoActivity to add or edit one,
 * and lets the user reorder entries by drag and drop. Data comes from DataStore through
 * requestFromNet, whose listener splits the response into known- and unknown-category contacts.
 * Only the known ones go into the adapter; the unknown ones are kept aside so a reorder request
 * can still include them. A RESULT_OK return from the add or edit screen, and a successful
 * reorder, each trigger a forced reload. updateActionBar runs after each successful load and
 * chooses, from the adapter's item count, which of the two action bar buttons are shown.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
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

/**
 * ContactInformationActivity fetches contact-information from the Telnames REST-API
 * and allows to rearrange it using Drag'n'Drop.
 */
public class ContactInformationActivity extends RenterioActionBarListActivity {

    /**
     * Text above the list: toggleDraggingState switches it between the tap and drag hints, and
     * updateActionBar hides it when the list is empty.
     */
    private TextView mListHeader;
    /**
     * Both buttons are created once in addActionBarButtons. updateActionBar attaches them to the
     * bar and gives them the ids that onHandleActionBarItemClick switches on.
     */
    private ActionBarItem mRearrangeAction;
    private ActionBarItem mAddAction;
    private ListAdapter<Contact> mContactAdapter;
    /**
     * Contacts whose category ContactHelper reports as unknown. They never reach the adapter, but
     * sendContactReorderRequest appends their ids after the visible ones.
     */
    List<Contact> mUnknownContacts;
    /**
     * Contacts with a known category; this is the list handed to the adapter on each successful
     * load.
     */
    List<Contact> mKnownContacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_information);

        setTitle(R.string.contact_information_title);

        // Both start as empty lists, so sendContactReorderRequest can read mUnknownContacts.size()
        // before any response has arrived.
        mUnknownContacts = new LinkedList<Contact>();
        mKnownContacts = new LinkedList<Contact>();
        mListHeader = (TextView) findViewById(R.id.contacts_list_message);

        TouchListView listView = (TouchListView) getListView();
        // The adapter and mListHeader must exist before addActionBarButtons runs, because
        // updateActionBar reads the adapter's count and sets the header's visibility.
        mContactAdapter = new ListAdapter<Contact>(this, listView, new ContactsListController(this, R.layout.list_contact_item));
        mContactAdapter.setOnItemClickListener(editContactItem);
        setListAdapter(mContactAdapter);

        // A drop only moves items inside the adapter; the new order is sent when dragging is
        // switched off.
        listView.setDropListener(mOnDrop);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The buttons come first: a stored copy answers at once and updates them.
        addActionBarButtons();

        // The first load passes false to getContactListForced, while the reloads after an add,
        // edit or reorder pass true.
        requestFromNet(false);
    }

    private void requestFromNet(boolean isForced) {
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);

                if (response != null && response instanceof List) {
                    // todo: check if list is List<Contact> using runtime-type information
                    List tmpList = (List) response;
                    List<Contact> allContacts = new ArrayList<Contact>();
                    // Only a non-empty list whose first element is a Contact is used. An empty
                    // list, or one whose first element is not a Contact, is replaced by an empty
                    // ArrayList before the split.
                    if (tmpList.size() > 0 && (tmpList.get(0) instanceof Contact)) {
                        allContacts = (List<Contact>) response;
                    }
                    mUnknownContacts = ContactHelper.getContactsWithUnknownCategory(allContacts);
                    mKnownContacts = ContactHelper.getContactsWithKnownCategory(allContacts);
                    // The adapter holds mKnownContacts only, so its count, used by updateActionBar
                    // and the reorder request, excludes unknown-category contacts.
                    mContactAdapter.setItemList(mKnownContacts);

                    updateActionBar();
                } else {
                    // A null or non-List response shows a toast and leaves the current lists and
                    // buttons as they were.
                    ErrorDialog.toastMessage(ContactInformationActivity.this, R.string.messages_unable_to_perfom);
                }
            }

            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                if (TelnamesApp.DEBUG_MODE) {
                    AppLog.d("ResponseListener::requestFromNet onFailure");
                }
                // The two-argument super.onFailure gets the first chance at the error. Only when
                // it returns false does this toast, preferring a non-empty String error object
                // over the generic message. The method returns true on every path.
                if (!super.onFailure(errorCode, errorObject)) {
                    String msg = getResources().getString(R.string.messages_unable_to_perfom);
                    if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
                        ErrorDialog.toastMessage(ContactInformationActivity.this, errorObject.toString());
                    } else {
                        ErrorDialog.toastMessage(ContactInformationActivity.this, msg);
                    }
                }
                return true;
            }
        };
        DataStore.getInstance().getContactListForced(listener, isForced);
    }


    private void startAddContactInfoActivity() {
        if (TelnamesApp.DEBUG_MODE) {
            AppLog.d("add contact info activity");
        }
        Intent intent = new Intent(this, EditContactInfoActivity.class);
        // Request code 1 lets onActivityResult tell an add apart from an edit, which uses 2.
        intent.putExtra("type", EditContactInfoActivity.ACTION_ADD);

        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK with extras does anything; any other result leaves the list as it is.
        if (resultCode == RESULT_OK) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                switch (requestCode) {
                    case 1:
                        if (resultCode == RESULT_OK) {
                            Contact item = extras.getParcelable("item");
                            if (item != null) {
                                // The returned item is shown at once, then the forced reload below
                                // replaces the whole list with what DataStore returns.
                                mContactAdapter.addItem(item);
                                mContactAdapter.notifyDataSetChanged();
                            }

                            requestFromNet(true);
                        }

                        break;

                    case 2:
                        if (resultCode == RESULT_OK) {
                            Contact contact = extras.getParcelable("item");
                            // A forced reload brings the edited entry into the list.
                            requestFromNet(true);
                        }
                        break;
                }
            }
        }
    }

    protected View.OnClickListener editContactItem = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row's tag is the controller's ViewHolder, whose position indexes the adapter.
            // The tapped contact goes along as the "item" extra under request code 2.
            ContactsListController.ViewHolder holder = (ContactsListController.ViewHolder) v.getTag();

            Contact item = mContactAdapter.getItem(holder.position);

            Intent intent = new Intent(ContactInformationActivity.this, EditContactInfoActivity.class);
            intent.putExtra("type", EditContactInfoActivity.ACTION_EDIT);
            intent.putExtra("item", item);

            startActivityForResult(intent, 2);
        }
    };

    private void addActionBarButtons() {
        mRearrangeAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class)
                .setDrawable(R.drawable.btn_action_bar_rearrange);

        mAddAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class)
                .setDrawable(R.drawable.btn_action_bar_add);

        // The items are only created here; updateActionBar decides which of them are attached.
        updateActionBar();
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // The ids compared here are the ones updateActionBar assigns through addActionBarItem.
        switch (item.getItemId()) {
            case R.id.add_contact_information_item:
                startAddContactInfoActivity();
                break;

            case R.id.rearrange_items:
                toggleDraggingState();
                break;

            default:
                return super.onHandleActionBarItemClick(item, position);
        }

        return true;
    }

    private void toggleDraggingState() {
        // Switching dragging off is what commits the order: the adapter's current order is sent,
        // and the tap hint replaces the drag hint.
        if (mContactAdapter.isDraggingEnabled()) {
            mContactAdapter.disableDragging();
            sendContactReorderRequest();
            mListHeader.setText(R.string.tap_contact_items);
        } else {
            mContactAdapter.enableDragging();
            mListHeader.setText(R.string.drag_drop_contact_items);
        }
    }

    private void sendContactReorderRequest() {

        // The array is sized for every visible contact plus every unknown one. For example, 3
        // known and 2 unknown contacts give 5 slots: indexes 0 to 2 hold the known ones in display
        // order and 3 to 4 the unknown ones.
        Integer[] apiIds = new Integer[mContactAdapter.getCount() + mUnknownContacts.size()];

        int index = 0;

        for (Contact contact : mContactAdapter.getItemList())
            apiIds[index++] = contact.getApiId();

        // we must add the unknown-type contacts on top of the list of our current adapter-objects
        // otherwise, they will disappear    
        for (Contact contact : mUnknownContacts) {
            if (contact != null) {
                apiIds[index++] = contact.getApiId();
            }
        }
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                // A forced reload after saving shows the order as DataStore now returns it.
                requestFromNet(true);
            }
            @Override
            public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
                if (TelnamesApp.DEBUG_MODE) {
                    AppLog.d("ResponseListener::requestFromNet onFailure");
                }
                if (!super.onFailure(errorCode, errorObject)) {
                    String msg = getResources().getString(R.string.messages_unable_to_perfom);
                           if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
                        ErrorDialog.toastMessage(ContactInformationActivity.this, errorObject.toString());
                    } else {
                        ErrorDialog.toastMessage(ContactInformationActivity.this, msg);
                    }
                    // If super.onFailure leaves the error unhandled, the list is reloaded without
                    // forcing, so the dragged order still in the adapter is replaced by what that
                    // load returns.
                    requestFromNet(false);
                }
                return true;
            }
        };

        DataStore.getInstance().saveOrderContacts(listener,
                apiIds);

    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();

        // This counts known-category contacts only, since the adapter never holds the unknown
        // ones.
        int count = mContactAdapter.getCount();

        // remove all items and re-add the ones we actually need
        getActionBar_2().removeItem(mRearrangeAction);
        getActionBar_2().removeItem(mAddAction);

        // With entries, rearranging is offered, and the add button appears only below 20 entries:
        // 19 contacts show both buttons, 20 show only rearrange. With no entries, the header is
        // hidden and only the add button is shown, since there is nothing to drag.
        if (count > 0) {
            mListHeader.setVisibility(View.VISIBLE);

            addActionBarItem(mRearrangeAction, R.id.rearrange_items);

            if (count < 20) {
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

    private final TouchListView.DropListener mOnDrop = new TouchListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // The item is removed before it is inserted, so to is applied to the list without the
            // moved item. Nothing is saved until dragging is switched off.
            Contact contactItem = mContactAdapter.getItem(from);

            mContactAdapter.remove(contactItem);
            mContactAdapter.insert(contactItem, to);
        }
    };

}
