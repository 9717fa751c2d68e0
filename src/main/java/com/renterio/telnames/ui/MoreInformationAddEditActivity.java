/*
 * Screen that adds, edits or deletes one MoreInformation record. onCreate reads an integer "type"
 * extra to choose add or edit mode, then fills the title and content fields from the chosen item.
 * The accept action copies both fields into that item and sends it to the DataStore singleton as
 * an add or a save, depending on mState. The delete action asks for confirmation first and then
 * sends a delete. Every request uses a ContextResponseListener whose success path sets RESULT_OK
 * and finishes, so the calling screen learns of a change only through the activity result.
 */
package com.renterio.telnames.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.model.MoreInformation;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.utils.AppLog;
import com.cyvafen.tel.R;

public class MoreInformationAddEditActivity extends StoreDeleteActivity {
    /**
     * Values of the "type" intent extra. Callers pass ACTION_EDIT together with a parcelable
     * "item". Any other value, including a missing extra, falls back to add mode.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_EDIT = 2;
    public static final int MANAGE_PAGES_EDIT_PAGE = 1;


    // Current state of the activity
    private static final int STATE_EDIT = 0; // editing an existing item
    private static final int STATE_ADD = 1; // adding a new item

    /**
     * Holds STATE_ADD or STATE_EDIT as set by getTypeFromBundle. acceptActionPressed reads it to
     * choose between addMoreInformation and saveMoreInformation.
     */
    private int mState;

    private TextView mItemTitle;

    private TextView mItemDescription;

    // Retrieved from the intent in edit mode
    private MoreInformation mMoreInfoItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_information_add_edit);
        mItemTitle = (TextView) findViewById(R.id.more_info_title);
        mItemDescription = (TextView) findViewById(R.id.more_info_content);
        setTitle(R.string.more_info);
        // The action bar buttons are added before the mode is chosen, and add mode then hides the
        // delete action.
        super.addActionBarButtons();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        getTypeFromBundle(bundle);

        // Every branch of getTypeFromBundle sets mMoreInfoItem, so in add mode these calls show
        // the values of a newly constructed MoreInformation. The title field shows getTitleToView
        // rather than the raw title.
        mItemTitle.setText(mMoreInfoItem.getTitleToView());
        mItemDescription.setText(mMoreInfoItem.getInformation());

    }

    private void getTypeFromBundle(Bundle bundle) {
        // A missing "type" extra defaults to ACTION_ADD, so an intent without it opens an empty
        // add form.
        int type = getIntent().getIntExtra("type", ACTION_ADD);

        if (type == ACTION_EDIT) {

            if (TelnamesApp.DEBUG_MODE) {
                AppLog.i("Edit mode");
            }
            mState = STATE_EDIT;
            // In edit mode this parcelled object is the one later saved or deleted.
            mMoreInfoItem = (MoreInformation) getIntent().getParcelableExtra("item");
            setTitle(R.string.more_info_edit);

        } else if (type == ACTION_ADD) {
            if (TelnamesApp.DEBUG_MODE) {
                AppLog.i("Add mode");
            }
            mState = STATE_ADD;
            mMoreInfoItem = new MoreInformation();
            setTitle(R.string.more_info_add);
            // A new record has nothing to delete, so the delete action is hidden.
            hideDeleteAction();
        } else {
            if (TelnamesApp.DEBUG_MODE) {
                AppLog.i("Unexpceted action: Default state add mode");
            }
            // Any unknown type value is handled exactly like ACTION_ADD.
            mState = STATE_ADD;
            mMoreInfoItem = new MoreInformation();
            setTitle(R.string.more_info_add);
            hideDeleteAction();
        }

    }

    @Override
    protected void acceptActionPressed() {
        // Both fields are copied into the item before validation, so even a rejected attempt
        // leaves the typed text in mMoreInfoItem.
        mMoreInfoItem.setTitle(mItemTitle.getText().toString());

        mMoreInfoItem.setInformation(mItemDescription.getText().toString());

        // Only the description is required. An empty title is still sent, and any rejection comes
        // back through onFailure.
        if (!TextUtils.isEmpty(mMoreInfoItem.getInformation())) {
            ResponseListener listener = new ContextResponseListener(this) {
                @Override
                public void onSuccess(Object responseObject) {
                    super.onSuccess(responseObject);
                    returnToParentScreen();
                }

                // If the base listener does not handle the failure, the message is shown as an
                // error on the title field. It uses the error object itself when it is a String,
                // and otherwise a generic empty-value text. Returning true marks the failure as
                // dealt with in every case, and the screen stays open.
                public boolean onFailure(int errorCode, Object errorObject, RestCall method) {
                    boolean handled = super.onFailure(errorCode, errorObject, method);
                    if (!handled) {
                        if (errorObject != null && errorObject instanceof String) {
                            mItemTitle.setError(errorObject.toString());

                        } else {
                            mItemTitle.setError(getResources().getString(R.string.error_empty_value));
                        }

                    }
                    return true;
                }

            };
            // STATE_ADD creates a new record; STATE_EDIT updates the one passed in.
            if (mState == STATE_ADD) {
                DataStore.getInstance().addMoreInformation(listener, mMoreInfoItem);
            } else {
                DataStore.getInstance().saveMoreInformation(listener, mMoreInfoItem);
            }

        } else {
            // An empty description is reported twice, as a toast and as an inline error on the
            // description field, and nothing is sent.
            ErrorDialog.toastMessage(this, getResources().getString(R.string.error_more_information_empty_description));
            mItemDescription.setError(getResources().getString(R.string.error_more_information_empty_description));
        }

    }

    /**
     * The result intent carries no extras, so callers only learn that something changed.
     */
    private void returnToParentScreen() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void deleteActionPressed() {
        AppLog.d("MoreInformationListController delete");

        // Nothing is sent until the user confirms in the dialog built below. The listener passed
        // as the last argument of buildDeleteOkCancel is null.
        DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                ResponseListener listener = new ContextResponseListener(MoreInformationAddEditActivity.this) {
                    @Override
                    public void onSuccess(Object response) {
                        super.onSuccess(response);

                        returnToParentScreen();

                    }

                    // An unhandled failure becomes a toast. It shows the error String when that is
                    // non-empty, and otherwise the generic unable-to-perform message. The screen
                    // stays open.
                    public boolean onFailure(int errorCode, Object errorObject, RestCall method) {
                        boolean handled = super.onFailure(errorCode, errorObject, method);
                        if (!handled) {
                            String msg = getResources().getString(R.string.messages_unable_to_perfom);

                            if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
                                ErrorDialog.toastMessage(MoreInformationAddEditActivity.this, errorObject.toString());
                            } else {
                                ErrorDialog.toastMessage(MoreInformationAddEditActivity.this, msg);
                            }

                        }

                        return true;
                    }
                };

                DataStore.getInstance().deleteMoreInformation(listener, mMoreInfoItem);
            }
        };
        AlertDialog dialog = ErrorDialog.buildDeleteOkCancel(this, R.string.message_dialog_delete_more_information_record,
                android.R.drawable.ic_dialog_alert, onPositiveClickListener, null);
        dialog.show();
    }
}
