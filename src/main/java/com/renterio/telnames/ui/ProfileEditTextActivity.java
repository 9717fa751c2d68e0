/*
 * Edits one text value of the domain profile: either its description or its display name, chosen
 * by the "section_type" int in the intent's "bundle" extra. onCreate requests the current value
 * from DataStore, and a listener fills the edit field when it arrives. On accept, the text is sent
 * back through DataStore with a listener that finishes with RESULT_OK on success. That result
 * returns the text plus any DomainDescription received. mToBeEdited carries the loaded description
 * object into the save, and mInitialized controls when failures put an error on the field.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.model.DomainDescription;
import com.cyvafen.tel.R;

public class ProfileEditTextActivity extends EditTextActivity {
    public static final int TYPE_UNKOWN = -1;
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_DESCRIPTION = 1;


    // Description object returned by the data store
    private Object mToBeEdited;


    /**
     * Keeps TYPE_UNKOWN when no bundle arrives; then setTextValue loads nothing and
     * acceptActionPressed sends nothing.
     */
    private int mType = TYPE_UNKOWN;

    /**
     * Becomes true after the first response of either kind. Before that, a String failure message
     * is not shown on the field.
     */
    private boolean mInitialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitialized = false;

        Bundle bundle = getIntent().getBundleExtra("bundle");
        getTypeFromBundle(bundle);
        // The load is asynchronous; the field gets its value only when the listener's onSuccess
        // runs.
        setTextValue();
        hideDeleteAction();

    }

    private void setTextValue() {


        if (mType == TYPE_DESCRIPTION) {
            DataStore.getInstance().getDomainDescription(getResponseListener());

        } else if (mType == TYPE_TITLE) {
            DataStore.getInstance().getDomainDisplayName(getResponseListener(), false);
        }

    }

    @Override
    protected void acceptActionPressed() {
        String text = mEditText.getText().toString();

        if (!TextUtils.isEmpty(text)) {
            if (mType == TYPE_DESCRIPTION) {
                DomainDescription description = new DomainDescription();
                // Reusing the loaded DomainDescription keeps its other fields, including its API
                // id, for the update. A new object is used only if nothing was loaded.
                if (mToBeEdited != null) {
                    description = (DomainDescription) mToBeEdited;
                }
                description.setDescription(text);
                DataStore.getInstance().setDomainDescription(getResponseListenerWithReturn(), description);


            } else if (mType == TYPE_TITLE) {
                DataStore.getInstance().setDomainDisplayName(getResponseListenerWithReturn(), text);
            }

        } else {
            // An empty description is a delete request. It is sent only when the loaded record has
            // a positive API id.
            if (mType == TYPE_DESCRIPTION) {
                DomainDescription description = new DomainDescription();
                if (mToBeEdited != null) {
                    description = (DomainDescription) mToBeEdited;
                }
                description.setDescription(text);
                if (description.getApiId() > 0) {
                    //delete
                    DataStore.getInstance().deleteDomainDescription(getResponseListenerWithReturn(), description);

                } else {
                    // With no stored record there is nothing to delete, so only an inline
                    // empty-value error is shown.
                    mEditText.setError(getResources().getString(R.string.error_empty_value));

                }


            } else if (mType == TYPE_TITLE) {
                // An empty display name is still sent as the new name.
                DataStore.getInstance().setDomainDisplayName(getResponseListenerWithReturn(), text);
            }

        }

    }


    private void getTypeFromBundle(Bundle bundle) {
        if (bundle != null) {
            mType = bundle.getInt("section_type");
        } else {
            // Without a bundle the activity finishes, but onCreate still runs to the end with
            // mType left at TYPE_UNKOWN.
            finish();
        }

    }

    private void parseAndSetText(Object value) {
        // The cast requires a non-description response to be a String or null.
        mEditText.setText((String) value);
    }


    private ResponseListener getResponseListenerWithReturn() {
        return getResponseListener(true);
    }

    private ResponseListener getResponseListener() {
        return getResponseListener(false);
    }


    /**
     * Loads use shouldReturn false and saves use true. A save's response is also written into the
     * field before the screen closes.
     */
    private ResponseListener getResponseListener(final boolean shouldReturn) {
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                // A DomainDescription response is kept in mToBeEdited so acceptActionPressed and
                // returnToParentScreen can reuse it.
                if (response instanceof DomainDescription) {
                    mToBeEdited = response;
                    parseAndSetText(((DomainDescription) response).getDiscription());

                } else {
                    parseAndSetText(response);
                }
                mInitialized = true;
                if (shouldReturn) {
                    returnToParentScreen();
                }

            }


            public boolean onFailure(int errorCode, Object errorObject, RestCall method) {
                boolean handled = super.onFailure(errorCode, errorObject, method);
                if (!handled) {
                    // Before the first response, a String failure is not shown. A non-String or
                    // empty failure always shows the generic empty-value error. Either way, the
                    // listener then counts as initialized.
                    if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
                        if (mInitialized)
                            mEditText.setError(errorObject.toString());
                    } else {
                        mEditText.setError(getResources().getString(R.string.error_empty_value));
                    }

                    mInitialized = true;
                }
                return true;
            }

        };
        return listener;

    }

    private void returnToParentScreen() {
        Intent intent = new Intent();
        intent.putExtra("text", mEditText.getText().toString());
        // The dashboard reads the edited description under "domain_description".
        if (mToBeEdited != null) {
            intent.putExtra("domain_description", (DomainDescription) mToBeEdited);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

}
