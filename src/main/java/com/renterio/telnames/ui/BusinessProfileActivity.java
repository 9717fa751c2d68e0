/*
 * Shows a business profile as six tappable sections, each with a tick that is visible only while
 * the profile holds a non-empty value for that section's field. onCreate builds the section map,
 * wires a click listener per section from it, hides every tick, then fills the profile from the
 * launching intent and refreshes it from DataStore. Tapping a section opens the text editor with
 * the field's ordinal as request code, and onActivityResult turns its result into an add, save or
 * delete request. setBusinessProfile is the one place that stores the profile and redraws the
 * ticks, and the back key hands the current profile back to the caller.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.RenterioActionBarActivity;
import com.renterio.telnames.model.BusinessProfile;
import com.renterio.telnames.model.BusinessProfileHelper;
import com.renterio.telnames.model.KeywordField;
import com.renterio.telnames.model.PrimaryKeyword;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BusinessProfileActivity extends RenterioActionBarActivity {

    /**
     * Current profile, replaced by setBusinessProfile, changed in place by onActivityResult and by
     * a successful delete, and returned on back; the click handler and onActivityResult read its
     * values map directly.
     */
    private BusinessProfile mBusinessProfile;

    /**
     * Pairs a section container with the title read from its first text view and its hint text,
     * both of which are passed to the editor when the section is tapped.
     */
    private class LayoutHolder {
        public LinearLayout layout;
        public String title;
        public String hint;

        public LayoutHolder(LinearLayout layout, String title, String hint) {
            this.layout = layout;
            this.title = title;
            this.hint = hint;
        }
    }

    private ImageView mTickProducts;
    private ImageView mTickAreas;
    private ImageView mTickOpeningHours;
    private ImageView mTickPaymentMethods;
    private ImageView mTickAssocations;
    private ImageView mTickBiography;

    /**
     * EnumMap, so iteration follows the declaration order of KeywordField; it is filled by
     * initSectionMap and must be complete before initOnClickListeners walks it, or sections get no
     * click handler.
     */
    private final Map<KeywordField, LayoutHolder> mSectionMap = new EnumMap<KeywordField, LayoutHolder>(KeywordField.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureCalledFromIntent();
        setContentView(R.layout.activity_business_profile);
        setTitle(R.string.business_profile);
        // Must follow setContentView, because it looks up the section views, and must precede
        // initOnClickListeners, which only covers fields already in the map.
        initSectionMap();
        initOnClickListeners();
        // Tick views have to be found before populateBusinessProfile, since setBusinessProfile
        // shows or hides them.
        initUiElements();
        // finish() here only schedules closing, so the network refresh on the next line still
        // starts when no bundle was passed.
        populateBusinessProfile();
        requestFromNet();
    }

    /**
     * Every tick starts hidden; setBusinessProfile later shows the ones whose field has text.
     */
    private void initUiElements() {
        mTickProducts = (ImageView) findViewById(R.id.product_services_tick);
        UiUtils.hideUiElement(mTickProducts);
        mTickAreas = (ImageView) findViewById(R.id.service_areas_tick);
        UiUtils.hideUiElement(mTickAreas);
        mTickOpeningHours = (ImageView) findViewById(R.id.opening_hours_tick);
        UiUtils.hideUiElement(mTickOpeningHours);
        mTickPaymentMethods = (ImageView) findViewById(R.id.payment_methods_tick);
        UiUtils.hideUiElement(mTickPaymentMethods);
        mTickAssocations = (ImageView) findViewById(R.id.associations_tick);
        UiUtils.hideUiElement(mTickAssocations);
        mTickBiography = (ImageView) findViewById(R.id.biography_tick);
        UiUtils.hideUiElement(mTickBiography);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller always
        // receives the latest profile, edited or not, under "business_profile".
        Intent intent = new Intent();
        intent.putExtra("business_profile", mBusinessProfile);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void requestFromNet() {
        // start request
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                // Only a List is accepted; a null or other response shows the generic failure
                // toast and leaves the profile unchanged.
                if ((response != null) && (response instanceof List<?>)) {
                    List<PrimaryKeyword> keywordList = null;
                    List<?> tmpList = (List<?>) response;
                    keywordList = new ArrayList<PrimaryKeyword>();
                    // Only the first element's type is checked: an empty list, or one whose first
                    // item is not a PrimaryKeyword, leaves keywordList empty, so createFrom builds
                    // a profile from no keywords.
                    if ((tmpList.size()>0) && (tmpList.get(0) instanceof PrimaryKeyword)) {
                        keywordList =  (ArrayList<PrimaryKeyword>) response;
                    }
                    BusinessProfile businessProfile = BusinessProfileHelper.createFrom(keywordList);
                    setBusinessProfile(businessProfile);
                } else {
                    ErrorDialog.toastMessage(BusinessProfileActivity.this, R.string.messages_unable_to_perfom);
                }
            }

            @Override
            public boolean onFailure(int errorCode, final Object errorObject,
                                     final RestCall restCall) {
                // When the base listener handles the error, true is returned at once. Otherwise a
                // non-empty String error object is shown as is, any other error shows the generic
                // message, and false is returned.
                if (super.onFailure(errorCode, errorObject)) {
                    return true;
                } else {
                    String msg = getResources().getString(
                            R.string.messages_unable_to_perfom);
                    if ((errorObject != null) && (errorObject instanceof String) && (!TextUtils.isEmpty((String) errorObject))) {
                        ErrorDialog.toastMessage(BusinessProfileActivity.this, errorObject.toString());
                    } else {
                        ErrorDialog.toastMessage(BusinessProfileActivity.this, msg);
                    }
                }
                return false;
            }
        };
        DataStore.getInstance().getBusinessProfile(listener, false);
    }

    /**
     * Each tick is shown only when the profile is non-null and its field's value is non-empty. A
     * null profile hides all six, and so does one whose values are all empty or missing.
     */
    protected void setBusinessProfile(BusinessProfile businessProfile) {
        mBusinessProfile = businessProfile;
        if ((mBusinessProfile != null) && (!TextUtils.isEmpty(mBusinessProfile.values.get(KeywordField.PRODUCTS_AND_SERVICES)))) {
            UiUtils.showUiElement(mTickProducts);
        } else {
            UiUtils.hideUiElement(mTickProducts);
        }
        if ((mBusinessProfile != null) && (!TextUtils.isEmpty(mBusinessProfile.values.get(KeywordField.SERVICE_AREAS)))) {
            UiUtils.showUiElement(mTickAreas);
        } else {
            UiUtils.hideUiElement(mTickAreas);
        }
        if ((mBusinessProfile != null) && (!TextUtils.isEmpty(mBusinessProfile.values.get(KeywordField.OPENING_HOURS)))) {
            UiUtils.showUiElement(mTickOpeningHours);
        } else {
            UiUtils.hideUiElement(mTickOpeningHours);
        }
        if ((mBusinessProfile != null) && (!TextUtils.isEmpty(mBusinessProfile.values.get(KeywordField.PAYMENT_METHODS)))) {
            UiUtils.showUiElement(mTickPaymentMethods);
        } else {
            UiUtils.hideUiElement(mTickPaymentMethods);
        }
        if ((mBusinessProfile != null) && (!TextUtils.isEmpty(mBusinessProfile.values.get(KeywordField.ASSOCIATIONS)))) {
            UiUtils.showUiElement(mTickAssocations);
        } else {
            UiUtils.hideUiElement(mTickAssocations);
        }
        if ((mBusinessProfile != null) && (!TextUtils.isEmpty(mBusinessProfile.values.get(KeywordField.BIOGRAPHY)))) {
            UiUtils.showUiElement(mTickBiography);
        } else {
            UiUtils.hideUiElement(mTickBiography);
        }
    }

    private void populateBusinessProfile() {
        // The caller passes the profile as a parcelable named "business_profile" inside a Bundle
        // extra named "bundle"; without that bundle the screen closes.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle!=null) {
            setBusinessProfile((BusinessProfile)(bundle.getParcelable("business_profile")));
        } else {
            finish();
        }
    }

    private void initSectionMap() {
        // Only these six fields get a section, listener, title and hint; any other KeywordField is
        // never shown or edited here.
        Map<KeywordField, Integer> layoutResourceMap = new EnumMap<KeywordField, Integer>(KeywordField.class);
        layoutResourceMap.put(KeywordField.PRODUCTS_AND_SERVICES, R.id.section_product_services);
        layoutResourceMap.put(KeywordField.SERVICE_AREAS, R.id.section_service_areas);
        layoutResourceMap.put(KeywordField.BIOGRAPHY, R.id.section_biography);
        layoutResourceMap.put(KeywordField.OPENING_HOURS, R.id.section_opening_hours);
        layoutResourceMap.put(KeywordField.PAYMENT_METHODS, R.id.section_payment_methods);
        layoutResourceMap.put(KeywordField.ASSOCIATIONS, R.id.section_associations);

        LinearLayout layout;

        for (Map.Entry<KeywordField, Integer> inputEntry : layoutResourceMap.entrySet()) {
            layout = (LinearLayout) findViewById(inputEntry.getValue());
            // The title is taken from the layout's own first text view, so it follows whatever
            // text the layout resource holds.
            String sectionTitle = extractChildString(layout);
            LayoutHolder holder = new LayoutHolder(layout, sectionTitle, getHintText(inputEntry.getKey()));
            mSectionMap.put(inputEntry.getKey(), holder);
        }
    }

    /**
     * Returns the empty string for any field outside the six cases, so the editor then gets a
     * blank hint.
     */
    private String getHintText(KeywordField key) {
        String retValue = "";
        switch (key) {
            case PRODUCTS_AND_SERVICES:
                retValue = getString(R.string.hint_product_services);
                break;
            case SERVICE_AREAS:
                retValue = getString(R.string.hint_areas_of_service);
                break;
            case BIOGRAPHY:
                retValue = getString(R.string.hint_biography);
                break;
            case OPENING_HOURS:
                retValue = getString(R.string.hint_openning_hours);
                break;
            case PAYMENT_METHODS:
                retValue = getString(R.string.hint_payment_methods);
                break;
            case ASSOCIATIONS:
                retValue = getString(R.string.hint_associations);
                break;
            default:
                break;
        }
        return retValue;
    }

    /**
     * Expects the layout's first child to be a LinearLayout whose first child is a TextView. A
     * null layout, a different view type or non-String text throws inside the try and yields the
     * empty string after a debug log.
     */
    private String extractChildString(LinearLayout layout) {
        String extracted="";
        try {
            if (layout.getChildCount()>0) {
                LinearLayout sublayout = (LinearLayout)layout.getChildAt(0);
                if (sublayout.getChildCount()>0) {
                    extracted = (String) ((TextView) sublayout.getChildAt(0)).getText();
                }
            }
        } catch (Exception e) {
            AppLog.d("string extraction failed");
        }
        return extracted;
    }

    private void initOnClickListeners() {
        // The entry is captured by the listener, and the field's value is read when the click
        // happens, so the editor always opens with the current text rather than the text at setup.
        for (final Map.Entry<KeywordField, LayoutHolder> entry : mSectionMap.entrySet()) {
            entry.getValue().layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeywordField key = entry.getKey();
                    LayoutHolder holder = entry.getValue();
                    Intent intent = new Intent(BusinessProfileActivity.this, BusinessProfileEditTextActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("resource", R.layout.activity_business_profile_edit);
                    String text = mBusinessProfile.values.get(key);
                    bundle.putString("text", text);
                    // The field is sent as "original_object" so that the editor can return it with
                    // a delete result.
                    bundle.putSerializable("original_object", key);
                    bundle.putString("section_title", holder.title);
                    bundle.putString("section_hint", holder.hint);
                    intent.putExtra("bundle", bundle);
                    // The field's ordinal is the request code, so onActivityResult can map the
                    // result back to its field; for example, a field declared fourth in
                    // KeywordField uses request code 3.
                    startActivityForResult(intent, key.ordinal());
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The intent is read only for RESULT_OK and RESULT_DELETED, so a cancelled editor changes
        // nothing.
        if (resultCode == RESULT_OK) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The loop selects the field whose ordinal equals the request code; the returned
                // "text" then replaces the local value before the server answers.
                for (KeywordField field : KeywordField.values() ) {
                    if (requestCode == field.ordinal()) {
                        String value = extras.getString("text");
                        String mapValue = mBusinessProfile.values.get(field);
                        // An existing non-empty value leads to a save, while a missing or empty
                        // one leads to an add. For example, entering opening hours into an empty
                        // section calls addBusinessProfileEntry with is_new true.
                        if (!TextUtils.isEmpty(mapValue)) {
                            mBusinessProfile.values.put(field, value);
                            requestSave(field, value, false);
                        } else {
                            mBusinessProfile.values.put(field, value);
                            requestSave(field, value, true);
                        }
                    }
                }
            }
        } else if (resultCode == EditTextActivity.RESULT_DELETED) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                KeywordField field = (KeywordField) extras.getSerializable("original_object");
                requestDelete(field);
            }
        }
    }

    /**
     * is_new chooses between adding and updating the entry. On success the ticks are redrawn from
     * the local map, which onActivityResult has already updated.
     */
    private void requestSave(final KeywordField field, String value, boolean is_new) {
        // start request
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                AppLog.d("business profile field:" + field.toString() + " saved");
                setBusinessProfile(mBusinessProfile);
            }

            @Override
            public boolean onFailure(int errorCode, final Object errorObject,
                                     final RestCall restCall) {
                if (super.onFailure(errorCode, errorObject, restCall)) {
                    return true;
                } else {
                    String msg = getResources().getString(
                            R.string.messages_unable_to_perfom);
                    if ((errorObject != null) && (errorObject instanceof String) && (!TextUtils.isEmpty((String) errorObject))) {
                        ErrorDialog.toastMessage(BusinessProfileActivity.this, errorObject.toString());
                    } else {
                        ErrorDialog.toastMessage(BusinessProfileActivity.this, msg);
                    }
                }
                return false;
            }
        };
        if (is_new) {
            DataStore.getInstance().addBusinessProfileEntry(listener, field, value);
        } else {
            DataStore.getInstance().saveBusinessProfileEntry(listener, field, value);
        }
    }

    /**
     * The field is removed from the local map only in onSuccess, so a failed delete keeps the old
     * value and its tick.
     */
    private void requestDelete(final KeywordField field) {
        // start request
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                AppLog.d("business profile field:" + field.toString() + " deleted");
                mBusinessProfile.values.remove(field);
                setBusinessProfile(mBusinessProfile);
            }

            @Override
            public boolean onFailure(int errorCode, final Object errorObject,
                                     final RestCall restCall) {
                if (super.onFailure(errorCode, errorObject, restCall)) {
                    return true;
                } else {
                    String msg = getResources().getString(
                            R.string.messages_unable_to_perfom);
                    if ((errorObject != null) && (errorObject instanceof String) && (!TextUtils.isEmpty((String) errorObject))) {
                        ErrorDialog.toastMessage(BusinessProfileActivity.this, errorObject.toString());
                    } else {
                        ErrorDialog.toastMessage(BusinessProfileActivity.this, msg);
                    }
                }
                return false;
            }
        };
        DataStore.getInstance().deleteBusinessProfileEntry(listener, field);
    }
}
