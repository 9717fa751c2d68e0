/*
 * Android screen for adding, editing or deleting one contact record: the user picks a category
 * from a spinner, fills either a free-text address field or a phone field with a country-prefix
 * picker, and the result is sent to the DataStore singleton. Which of the two content fields is
 * live is decided only by the visibility of the address section, which updateUiBasedOnContactType
 * sets and which getContentValue, setContentValue, acceptActionPressed and the spinner listener
 * all read. The spinner listener records the selected position that getSelectedRecordType later
 * resolves to a category, so the category type is always taken from that stored position. On a
 * successful add, edit or delete, the activity finishes with RESULT_OK and the contact under the
 * "item" extra.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.model.Contact;
import com.renterio.telnames.model.ContactRecordCategory;
import com.renterio.telnames.model.Country;
import com.renterio.telnames.text.validate.ValidatorChain;
import com.renterio.telnames.text.validate.validator.NotEmptyValidator;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.RenterioEditText;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.ContactValidatorConfigurator;
import com.renterio.telnames.utils.CountriesHelper;
import com.cyvafen.tel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Overrides acceptActionPressed and deleteActionPressed from StoreDeleteActivity and uses its
 * addActionBarButtons and hideDeleteAction.
 */
public class EditContactInfoActivity extends StoreDeleteActivity {
    private Spinner mCategoryTypeDropDown;
    private RenterioEditText mDescriptionEditText;
    private RenterioEditText mAddressContentEditText;
    private RenterioEditText mPhoneContentEditText;
    private TextView mContentEditLabel;
    private TextView mTxtCountryName;
    private TextView mTxtCountryPrefix;
    private LinearLayout mAddressesSectionLayout;
    private LinearLayout mPhoneNumbersSectionLayout;
    private LinearLayout mCountryCodesButton;
    /**
     * Category codes by spinner position; each must be the exact name of a
     * ContactRecordCategory.Type constant, because getSelectedRecordType passes it to valueOf.
     */
    private String[] mCategoryCodes;
    /**
     * Last position reported by the spinner listener; stays 0 until the first selection callback
     * arrives.
     */
    private int mSelectedDropDownItemPosition = 0;
    private Contact mContactItem;

    /**
     * Switches to ACTION_EDIT only when the intent extra "type" equals ACTION_EDIT; otherwise
     * saving adds a new contact.
     */
    private int mCurrentActivityState = ACTION_ADD;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_EDIT = 2;

    private static final String CONTACT_DETAIL_ICON = "icon";
    private static final String CONTACT_CATEGORY_CODE = "category_code";
    private static final String CONTACT_DETAIL_NAME = "name";
    /**
     * Static, so it is shared by every instance of this activity in the process, and it is filled
     * only while empty.
     */
    private static HashMap<String, String> sCategoryCodeMap = new HashMap<String, String>();
    CountriesHelper mCountriesHelper = new CountriesHelper();
    /**
     * Index into mCountriesHelper.getCountryList(); -1 means no single country is chosen, and the
     * dialog then shows no checked row.
     */
    private int mSelectedCountryIndex = -1;
    /**
     * Hint texts by spinner position, used for the content label and the hint of the visible
     * field.
     */
    private String[] mCategoryHints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ensureCalledFromIntent();
        // Layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_edit_contact_info);
        setTitle(R.string.add_contact_information);
        // Parses the country list before anything reads getCountryList, including
        // setPhoneContentAndSelectCountry in edit mode.
        initCountries();
        mCategoryTypeDropDown = (Spinner) findViewById(R.id.type_drop_down);
        mDescriptionEditText = (RenterioEditText) findViewById(R.id.description_text);
        mAddressContentEditText = (RenterioEditText) findViewById(R.id.address_content_text);
        mPhoneContentEditText = (RenterioEditText) findViewById(R.id.phone_content_text);
        mContentEditLabel = (TextView) findViewById(R.id.content_label);
        mTxtCountryName = (TextView) findViewById(R.id.edit_contact_info_countries_country_name);
        mTxtCountryPrefix = (TextView) findViewById(R.id.edit_contact_info_countries_country_prefix);
        mAddressesSectionLayout = (LinearLayout) findViewById(R.id.edit_contact_info_addresses);
        mPhoneNumbersSectionLayout = (LinearLayout) findViewById(R.id.edit_contact_info_phone_numbers);
        mCountryCodesButton = (LinearLayout) findViewById(R.id.edit_contact_info_countries_button);
        mCountryCodesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCountriesPrefixList();
            }
        });
        // Codes and hints have to be loaded before initUi, because initSpinner throws when
        // mCategoryCodes is null and the spinner listener indexes mCategoryHints.
        mCategoryCodes = getResources().getStringArray(R.array.categories_codes);
        mCategoryHints = getResources().getStringArray(R.array.categories_hints);
        // set up UI elements with validations, spinners etc
        initUi();

        // With no extras neither branch runs, so the delete action stays visible and the mode
        // stays ACTION_ADD.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 for a missing key, so a missing type takes the add branch just like
            // ACTION_ADD.
            int type = bundle.getInt("type");
            if (type == ACTION_EDIT) {
                mCurrentActivityState = ACTION_EDIT;
                setTitle(R.string.edit_contact_information);
                mContactItem = bundle.getParcelable("item");
                mDescriptionEditText.setText(mContactItem.getLongLabel());
                // The stored value goes into both fields, so whichever section ends up visible
                // already shows it.
                mAddressContentEditText.setText(mContactItem.getValue());
                setPhoneContentAndSelectCountry(mContactItem.getValue());
                // Selecting the spinner position triggers the listener later, which stores the
                // position and sets the hint; the explicit visibility update below applies
                // immediately.
                mCategoryTypeDropDown.setSelection(findSelectedCategory(mContactItem));
                updateUiBasedOnContactType(mContactItem.getCategory());
            } else {
                updateUiBasedOnContactType(ContactRecordCategory.Type.MOBILE);
                hideDeleteAction();
            }
        }
    }

    /**
     * Scans the input string and finds its country prefix code and sets
     * the value in phone prefix edit and drop down.
     * 
     * If there are multiple countries with same prefix code, the prefix of
     * the first country is shown without selecting a country
     */
    private void setPhoneContentAndSelectCountry(String value) {
        // Only values starting with "+" are matched against country prefixes; for example "0123"
        // skips matching, is written as is, and leaves the index at -1 from initCountries.
        if (!TextUtils.isEmpty(value) && value.startsWith("+")) {
            ArrayList<CountriesHelper.SelectedCountry> selectedCountries = mCountriesHelper.findCountryIndexByPrefix(value);
            // Exactly one matching country selects it in the list and shows its name and prefix;
            // if that match has a negative index, nothing is written, not even the phone text.
            if (selectedCountries.size() == 1) {
                mSelectedCountryIndex = selectedCountries.get(0).getIndex();
                if (mSelectedCountryIndex >= 0) {
                    Country country = mCountriesHelper.getCountryList().get(mSelectedCountryIndex);
                    mPhoneContentEditText.setText(value);
                    mTxtCountryName.setText(country.getCountryName());
                    mTxtCountryPrefix.setText(country.getCountryPrefix());
                }
            } else if (selectedCountries.size() > 1) {
                mSelectedCountryIndex = -1; // no unique index found, not selecting index in the list
                Country country = selectedCountries.get(0).getCountry(); // pick first country
                mPhoneContentEditText.setText(value);
                mTxtCountryName.setText(R.string.edit_contact_infor_country_prefix);
                mTxtCountryPrefix.setText(country.getCountryPrefix());
            } else {
                mPhoneContentEditText.setText(value);
                mSelectedCountryIndex = -1;
                mTxtCountryName.setText(R.string.edit_contact_infor_country_prefix);
                mTxtCountryPrefix.setText("");
            }
        }
        else {
            mPhoneContentEditText.setText(value);
        }
    }

    private void initCountries() {
        // Runs once per onCreate; it resets the selection so no country is preselected until a
        // stored number matches.
        mCountriesHelper.parseCountriesXml();
        mSelectedCountryIndex = -1;
    }

    /**
     * Dialog positions match indexes in getCountryList because the adapter wraps that same list,
     * so mSelectedCountryIndex means the same thing here and in setPhoneContentAndSelectCountry.
     */
    protected void showCountriesPrefixList() {
        final SpinnerAdapter adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                mCountriesHelper.getCountryList());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.country);
        builder.setSingleChoiceItems(adapter, mSelectedCountryIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Picking a country only updates the stored index and the two labels; the phone
                // text is left for acceptActionPressed to prefix.
                mSelectedCountryIndex = item;
                Country selectedItem = adapter.getItem(item);
                mTxtCountryName.setText(selectedItem.getCountryName());
                mTxtCountryPrefix.setText(selectedItem.getCountryPrefix());
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Phone-like types show the phone section with its country picker; every other type, an
     * unlisted one or null shows the address section instead.
     */
    private void updateUiBasedOnContactType(ContactRecordCategory.Type contactType) {
        if (contactType != null) {
            switch (contactType) {
            case EMAIL:
            case FACEBOOK:
            case FTP:
            case GOOGLE_PLUS:
            case LINKEDIN:
            case SECURE_WEB:
            case SKYPE:
            case TEL_LINK:
            case TWITTER:
            case WEB_LINK:
            case UNKNOWN:
            case WEB_PAGE:
                mAddressesSectionLayout.setVisibility(View.VISIBLE);
                mPhoneNumbersSectionLayout.setVisibility(View.GONE);
                break;
            case FAX:
            case MOBILE:
            case PHONE:
            case SMS:
                mAddressesSectionLayout.setVisibility(View.GONE);
                mPhoneNumbersSectionLayout.setVisibility(View.VISIBLE);
                break;
            default:
                mAddressesSectionLayout.setVisibility(View.VISIBLE);
                mPhoneNumbersSectionLayout.setVisibility(View.GONE);
            }
        } else {
            mAddressesSectionLayout.setVisibility(View.VISIBLE);
            mPhoneNumbersSectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search comparing each code with the enum name; returns position 0 when no code
     * matches.
     */
    private int findSelectedCategory(Contact contact) {
        int result = 0;
        ContactRecordCategory.Type category = contact.getCategory();
        for (int index = 0; index < mCategoryCodes.length; index++) {
            if (mCategoryCodes[index].equals(category.toString())) {
                result = index;
                break;
            }
        }
        return result;
    }

    /**
     * Order matters: the spinner needs mCategoryCodes and mCategoryHints, which onCreate loads
     * before calling this.
     */
    private void initUi() {
        setupDescriptionValidator();
        initSpinner();
        super.addActionBarButtons();
    }

    private void setupDescriptionValidator() {
        // The description only has to be non-empty; content validators are chosen per category at
        // save time.
        ValidatorChain chain = new ValidatorChain();
        NotEmptyValidator validator = new NotEmptyValidator();
        validator.setErrorMessage("Description should not be empty");
        chain.addValidator(validator);
        mDescriptionEditText.setValidatorChain(chain);
    }

    private void initSpinner() {
        Resources resources = getResources();

        String[] categoryNames = resources.getStringArray(R.array.categories_names);
        TypedArray categoryIcons = resources.obtainTypedArray(R.array.categories_drawables);

        // The name, icon and code arrays are parallel by position, so a length mismatch is a
        // resource error and fails at startup.
        if (mCategoryCodes == null) {
            throw new RuntimeException("mCategoryCodes not initialized");
        } else if (categoryNames.length != categoryIcons.length()) {
            throw new RuntimeException("category name and icon count doesnt match");
        } else if (categoryNames.length != mCategoryCodes.length) {
            throw new RuntimeException("category name and code count doesnt match");
        }

        // Runs before the adapter is built; the map is independent of the spinner items.
        initCategoryCodeMap(categoryNames, mCategoryCodes);
        ArrayList<HashMap<String, Object>> spinnerItemList = getSpinnerItemList(categoryNames, categoryIcons,
                mCategoryCodes);

        // The adapter binds only the name and icon keys to views; the category code key stays in
        // each row map for getSelectedRecordType.
        SimpleAdapter spinnerAdapter = new SimpleAdapter(this, spinnerItemList, R.layout.view_contacts_spinner_item,
                new String[] { CONTACT_DETAIL_NAME, CONTACT_DETAIL_ICON }, new int[] { R.id.contacts_title,
                        R.id.contacts_icon });

        mCategoryTypeDropDown.setAdapter(spinnerAdapter);
        mCategoryTypeDropDown.setOnItemSelectedListener(new CategoryTypeDropDownSelectedListener());
    }

    /**
     * Get the list of items to be shown in the drop down spinner
     */
    private ArrayList<HashMap<String, Object>> getSpinnerItemList(String[] categoryNames, TypedArray categoryIcons,
            String[] categoryCodes) {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < categoryNames.length; i++) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put(CONTACT_DETAIL_NAME, categoryNames[i]);
            // getResourceId returns -1 when the entry at i is not a resource reference.
            int iconResourceId = categoryIcons.getResourceId(i, -1);
            entry.put(CONTACT_DETAIL_ICON, iconResourceId);
            entry.put(CONTACT_CATEGORY_CODE, categoryCodes[i]);
            items.add(entry);
        }
        return items;
    }

    private void initCategoryCodeMap(String[] categoryNames, String[] categoryCodes) {
        // Filled only on the first call in the process, so later instances keep the names and
        // codes loaded the first time.
        if (sCategoryCodeMap.isEmpty()) {
            for (int i = 0; i < categoryNames.length; i++) {
                sCategoryCodeMap.put(categoryNames[i], categoryCodes[i]);
            }
        }
    }

    /**
     * In add mode a new Contact is created here, so mContactItem stays null until the first valid
     * save.
     */
    private void collectContactInfoValues(ContactRecordCategory.Type selectedRecordType) {
        if (mContactItem == null) {
            mContactItem = new Contact();
            mContactItem.setGlobal(true); // global by default
        }
        mContactItem.setLongLabel(mDescriptionEditText.getText().toString());
        String contentValue = getContentValue();
        if (selectedRecordType == ContactRecordCategory.Type.TEL_LINK) {
            // TEL_LINK values must end with a dot; for example "example" is stored as "example.",
            // while "example." is left unchanged.
            if (contentValue.charAt(contentValue.length() - 1) != '.') {
                contentValue = contentValue + ".";
            }
        }
        else if (selectedRecordType == ContactRecordCategory.Type.WEB_PAGE) {
            if (!TextUtils.isEmpty(contentValue)) {
                if (contentValue.toLowerCase().startsWith("http://")) {
                    setContentValue(contentValue.substring(7));
                    contentValue = getContentValue();
                }
            }
        }
        else if (selectedRecordType == ContactRecordCategory.Type.SECURE_WEB) {
            if (!TextUtils.isEmpty(contentValue)) {
                if (contentValue.toLowerCase().startsWith("https://")) {
                    setContentValue(contentValue.substring(8));
                    contentValue = getContentValue();
                }
            }
        }        
        else if (selectedRecordType == ContactRecordCategory.Type.FTP) {
            if (!TextUtils.isEmpty(contentValue)) {
                if (contentValue.toLowerCase().startsWith("ftp://")) {
                    setContentValue(contentValue.substring(6));
                    contentValue = getContentValue();
                }
            }
        }
        mContactItem.setValue(contentValue);
        mContactItem.setCategory(selectedRecordType);
    }

    private String getContentValue() {
        // The visible section decides the source, so a value typed in the hidden field is ignored.
        if (mAddressesSectionLayout.getVisibility() == View.VISIBLE) {
            return mAddressContentEditText.getText().toString();
        } else {
            return mPhoneContentEditText.getText().toString();
        }
    }

    private void setContentValue(String s) {
        // Writes to the same field that getContentValue reads, keeping the two in step.
        if (mAddressesSectionLayout.getVisibility() == View.VISIBLE) {
            mAddressContentEditText.setText(s);
        } else {
            mPhoneContentEditText.setText(s);
        }
    }
    
    private ContactRecordCategory.Type getSelectedRecordType() {
        // Reads the row map stored for the last recorded position; valueOf throws
        // IllegalArgumentException if the code is not a Type constant name.
        String categoryCode = (String) ((HashMap<String, Object>) mCategoryTypeDropDown
                .getItemAtPosition(mSelectedDropDownItemPosition)).get(CONTACT_CATEGORY_CODE);
        ContactRecordCategory.Type selectedRecordType = ContactRecordCategory.Type.valueOf(categoryCode);
        return selectedRecordType;
    }

    /**
     * Handler for clicking the accept button on the action bar
     */
    @Override
    protected void acceptActionPressed() {
        ContactRecordCategory.Type selectedRecordType = getSelectedRecordType();
        // Validators depend on the category, so they are rebuilt on every save.
        ValidatorChain chainForCategory = ContactValidatorConfigurator.createValidatorFor(selectedRecordType);
        final RenterioEditText editText;
        if (mAddressesSectionLayout.getVisibility() == View.VISIBLE) {
            editText = mAddressContentEditText;
        } else {
            editText = mPhoneContentEditText;
            // The phone field gets the category validators first so that isValid can decide
            // whether the number needs rewriting.
            editText.setValidatorChain(chainForCategory);
            // The rewrite runs only when the number is invalid and the prefix text holds a
            // non-digit such as a leading plus; an empty prefix counts as digits only, so nothing
            // is rewritten.
            if (!(editText.isValid() || TextUtils.isDigitsOnly(mTxtCountryPrefix.getText().toString().trim()))) {
                String prefix = mTxtCountryPrefix.getText().toString().trim();
                String number = editText.getText().toString().trim();
                // A leading single zero is dropped as a trunk prefix; for example with prefix
                // "+44", "07911123456" becomes "7911123456" and then "+447911123456".
                if (!TextUtils.isEmpty(number) && number.matches("^0[1-9][0-9]*$")) {
                    number = number.substring(1);
                }
                // A leading double zero is an international prefix turned into "+"; for example
                // "00447911" becomes "+447911", and the country prefix is then not added.
                if (!TextUtils.isEmpty(number) && number.matches("^00[1-9][0-9]*$")) {
                    number = "+" + number.substring(2);
                }
                if (!TextUtils.isEmpty(number) && !number.startsWith("+")) {
                    number = prefix + number;
                }
                editText.setText(number);
            }            
        }
        // Set again after the rewrite so the check below validates the rewritten text; for the
        // address field this is the only place it is set.
        editText.setValidatorChain(chainForCategory);
        // Evaluated into a variable so the description is validated even when the content check
        // fails, instead of being skipped by short-circuiting.
        boolean descriptionValid = mDescriptionEditText.isValid();
        if (editText.isValid() && descriptionValid) {
            collectContactInfoValues(selectedRecordType);
            if (mCurrentActivityState == ACTION_ADD) {
                // The callback finishes the screen on success; on failure, unless the base
                // listener handled it, a non-empty error string from the server is shown, or else
                // a generic message, and the failure is always reported as handled.
                ResponseListener responseListener = new ContextResponseListener(EditContactInfoActivity.this) {
                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        returnToParentScreen();
                    }

                    @Override
                    public boolean onFailure(int statusCode, Object errorResponse, RestCall restCall) {
                        if (!super.onFailure(statusCode, errorResponse, restCall)) {
                            String msg = getResources().getString(R.string.messages_unable_to_perfom);
                            if ((errorResponse != null) && (errorResponse instanceof String)
                                    && (!TextUtils.isEmpty((String) errorResponse))) {
                                ErrorDialog.toastMessage(EditContactInfoActivity.this, errorResponse.toString());
                            } else {
                                ErrorDialog.toastMessage(EditContactInfoActivity.this, msg);
                            }
                        }
                        return true;
                    }
                };
                // Add and edit send the same Contact through different DataStore calls, chosen by
                // the mode set in onCreate.
                DataStore.getInstance().addContact(responseListener, mContactItem);
            } else if (mCurrentActivityState == ACTION_EDIT) {
                ResponseListener responseListener = new ContextResponseListener(EditContactInfoActivity.this) {
                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        returnToParentScreen();
                    }

                    @Override
                    public boolean onFailure(int statusCode, Object errorResponse, RestCall restCall) {
                        if (!super.onFailure(statusCode, errorResponse, restCall)) {
                            String msg = getResources().getString(R.string.messages_unable_to_perfom);
                            if ((errorResponse != null) && (errorResponse instanceof String)
                                    && (!TextUtils.isEmpty((String) errorResponse))) {
                                ErrorDialog.toastMessage(EditContactInfoActivity.this, errorResponse.toString());
                            } else {
                                ErrorDialog.toastMessage(EditContactInfoActivity.this, msg);
                            }
                        }
                        return true;
                    }
                };
                DataStore.getInstance().editContact(responseListener, mContactItem);
            }
        }
    }

    private void returnToParentScreen() {
        Intent intent = new Intent();
        // The parent receives the contact as saved, including any normalization done in
        // collectContactInfoValues.
        intent.putExtra("item", mContactItem);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Handler for deleting the contact item
     */
    @Override
    protected void deleteActionPressed() {
        // Removal runs only from this confirmation callback; its response handling matches the add
        // and edit listeners.
        DialogInterface.OnClickListener deleteSelectedCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResponseListener responseListener = new ContextResponseListener(EditContactInfoActivity.this) {
                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        returnToParentScreen();
                    }

                    @Override
                    public boolean onFailure(int statusCode, Object errorResponse, RestCall restCall) {
                        if (!super.onFailure(statusCode, errorResponse, restCall)) {
                            String msg = getResources().getString(R.string.messages_unable_to_perfom);
                            if ((errorResponse != null) && (errorResponse instanceof String)
                                    && (!TextUtils.isEmpty((String) errorResponse))) {
                                ErrorDialog.toastMessage(EditContactInfoActivity.this, errorResponse.toString());
                            } else {
                                ErrorDialog.toastMessage(EditContactInfoActivity.this, msg);
                            }
                        }
                        return true;
                    }
                };
                DataStore.getInstance().removeContact(responseListener, mContactItem);
            }
        };
        // The callback is passed as the delete handler and null for the cancel button.
        AlertDialog dialog = ErrorDialog.buildDeleteOkCancel(this, R.string.message_dialog_delete_contact_item,
                deleteSelectedCallback, null);
        dialog.show();
    }

    /**
     * Keeps the content field and hint in step with the chosen category.
     */
    class CategoryTypeDropDownSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
            // The position must be stored first because getSelectedRecordType reads it.
            mSelectedDropDownItemPosition = pos;
            updateUiBasedOnContactType(getSelectedRecordType());
            mContentEditLabel.setText(mCategoryHints[pos]);
            // Visibility has just been updated, so the hint goes to the field that is now shown.
            if (mAddressesSectionLayout.getVisibility() == View.VISIBLE) {
                mAddressContentEditText.setHint(mCategoryHints[pos]);
            }
            else {
                mPhoneContentEditText.setHint(mCategoryHints[pos]);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Reuses the last stored position, so the previous category's layout stays in place.
            updateUiBasedOnContactType(getSelectedRecordType());
        }

    }

 // Simple adapter for displaying the list of countries in a spinner
    private class SpinnerAdapter extends BaseAdapter {
        private final List<Country> mCountries;
        private final LayoutInflater mInflater;
        private final int mResource;
        /**
         * Set to the same resource as mResource, so both views look the same.
         */
        private int mDropDownResource;

        public SpinnerAdapter(Context context, int textViewResourceId, List<Country> countries) {
            mDropDownResource = textViewResourceId;
            mResource = textViewResourceId;
            mCountries = countries;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mCountries.size();
        }

        @Override
        public Country getItem(int position) {
            return mCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since countries carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, mResource);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, mDropDownResource);
        }

        /**
         * Reuses convertView when one is given; the layout root must be a TextView, and its text
         * is the country name followed by the prefix in brackets, for example "Name [+44]".
         */
        private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
            View view;
            if (convertView == null) {
                view = mInflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }
            try {
                TextView text = (TextView) view;
                Country country = getItem(position);
                String text2 = country.getCountryName() + " " + "[" + country.getCountryPrefix() + "]";
                text.setText(text2);
            } catch (ClassCastException e) {
                AppLog.exception(getClass().getName().toString(), e);
            }
            return view;
        }
    }
}
