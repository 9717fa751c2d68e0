/*
 * Runs the screen for adding or editing one payment item, switching a ViewFlipper between the main
 * form and sub-screens for product type, image upload, currency and terms. readBundle picks add or
 * edit mode from the intent extras, initUiElements binds the views, and populateUi fills them from
 * mTelnamesPayment. A picked or captured image goes through onActivityResult,
 * setSelectedImageFromUri and uploadImage. That starts a chain of REST calls (IMAGE__UPLOAD,
 * IMAGE__GET_UPLOAD_STATUS, CACHED_IMAGE__STORE), which onJsonOpSuccessful advances and which ends
 * with the server location in mRemoteImageUrl. The chosen currency lives in the
 * TelnamesPaymentHelper singleton, not in the item, until gatherFormData copies it over on accept.
 * Accept validates the form, copies it into the item and stores it through DataStore; delete asks
 * for confirmation first, and both hand the item back to the caller in the result intent.
 */
package com.renterio.telnames.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.ImageCache;
import com.renterio.telnames.http.JsonListener;
import com.renterio.telnames.http.experimental.api.TelnamesApi;
import com.renterio.telnames.http.experimental.builder.content.CachedImageStoreContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.EmptyContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.UploadImageContentBuilder;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.core.RestController;
import com.renterio.telnames.http.experimental.parser.ImageParser;
import com.renterio.telnames.http.experimental.parser.TelnamesPaymentsParser;
import com.renterio.telnames.http.experimental.parser.RenterioBaseParser;
import com.renterio.telnames.http.experimental.parser.RenterioImageParser;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.model.PaymentCurrency;
import com.renterio.telnames.model.TelnamesPayment;
import com.renterio.telnames.model.TelnamesPaymentHelper;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.ListAdapter;
import com.renterio.telnames.ui.widget.LoadableImageView;
import com.renterio.telnames.ui.widget.PaymentCurrenciesListController;
import com.renterio.telnames.ui.widget.TouchListView;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.CommonFunctions;
import com.renterio.telnames.utils.ImageUtils;
import com.renterio.telnames.utils.NetUtils;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements JsonListener so the image upload calls report back to onJsonOpSuccessful and
 * onJsonOpFailure, and View.OnClickListener so the single onClick method handles every button
 * registered in addButtonsListeners.
 */
public class TelnamesPaymentAddEditActivity extends StoreDeleteActivity implements
		JsonListener<TelnamesApi.Method>, View.OnClickListener {

    //view flipper children
    private static final int VIEWS_PAYMENT              = 0;
    /**
     * Indices of the ViewFlipper children, used by setDisplayedChild and by the back-key switch in
     * onKeyDown; they must match the order of the children in the layout, with the main form at
     * index 0.
     */
    private static final int VIEWS_PAYMENT_TYPE         = 1;
    private static final int VIEWS_IMAGE_UPLOADER       = 2;
    private static final int VIEWS_CURRENCY             = 3;
    private static final int VIEWS_TC             		= 4;

    /**
     * Values of the "type" intent extra; readBundle tests only ACTION_EDIT, so any other value
     * leaves the screen in add mode.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_EDIT = 2;

    /**
     * Becomes ACTION_EDIT only when readBundle finds the edit extra.
     */
    private int mCurrentActivityState = ACTION_ADD;

    /**
     * Uri of the picked or captured image; onSaveInstanceState saves it under "local_image_url"
     * and onCreate restores it, so the camera result can still be found if the activity is
     * recreated while the camera is open.
     */
    private Uri mLocalImageUrl = Uri.parse("");
    /**
     * Path of the local file being uploaded; cleared when the uploader opens or a call fails, and
     * read by previewCachedImage to show the local bitmap without downloading it.
     */
    private String mLocalFileAddress = "";
    /**
     * Server location of the current image, taken from the item in populateUi or from the
     * CACHED_IMAGE__STORE reply; an empty value means no image, and gatherFormData copies it into
     * the item.
     */
    private String mRemoteImageUrl = "";
    
    /**
     * The item being edited: a fresh instance in add mode, replaced by the "item" parcelable in
     * edit mode; an api id above zero marks an item that is already stored.
     */
    private TelnamesPayment mTelnamesPayment = new TelnamesPayment();

    /**
     * Created once in initUiElements and shown and dismissed around each step of the image upload
     * chain.
     */
    protected ProgressDialog mLoadingProgress;

    /**
     * Request codes for startActivityForResult, told apart again in onActivityResult.
     */
    private final int TAKE_PICTURE = 1;
    private final int LOAD_PICTURE = 2;

    /**
     * Request code handed to RetryDialog when an upload call fails without a server message.
     */
    private final int IMAGE_UPLOAD_RETRY = 10;

    private ViewFlipper mMainFlipper;

    private View mTakePhotoItem;
    private View mPhotoFromLibraryItem;

    private LinearLayout mBtnNoImage;
    private LinearLayout mBtnOtherImage;

    private LinearLayout mBtnPaymentType;
    private TextView mTextSelectedProductType;

    private LinearLayout mBtnCurrency;
    private TextView mTextSelectedCurrencyType;
    private LinearLayout mBtnPaymentTypeBuyNow;
    private LinearLayout mBtnPaymentTypeDonate;
    private LinearLayout mBtnPaymentTypeVoucher;
    private LinearLayout mBtnPaymentTypePayment;

    private LinearLayout mBtnTC;

    private EditText mTextMerchant;
    private EditText mTextTitle;

    private LoadableImageView mUploadedImage;
    private LoadableImageView mSmallUploadedImage;

    private EditText mTextDescription;
    private TextView mTextPrice;
    
    private EditText mTextTaC;
    private TextView mTextTaCSummery;

    /**
     * Image option rows (no image, add image), filled in initUiElements.
     */
    private List<LinearLayout> mImageOptionsMap;
    /**
     * Product type rows; each is tagged with its TelnamesPayment type constant so that
     * setProductType can compare the tag with the selected type.
     */
    private List<LinearLayout> mPaymentTypeMap;

    /**
     * Tick images inside the two image option rows; setImageTicker keeps exactly one of them
     * visible.
     */
    private ImageView mNoImageTick;
    private ImageView mAddImageTick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the views are built, so a pending TAKE_PICTURE result can still read
        // mLocalImageUrl in onActivityResult.
        if (savedInstanceState != null
                && savedInstanceState.getParcelable("local_image_url") != null) {
            mLocalImageUrl = savedInstanceState.getParcelable("local_image_url");
        }

        setContentView(R.layout.activity_telnames_payment_add_edit);
        setTitle(R.string.telnames_add_payment_title_add);

        super.addActionBarButtons();

        mImageOptionsMap = new LinkedList<LinearLayout>();
        mPaymentTypeMap = new LinkedList<LinearLayout>();

        // The reset runs before readBundle, because in edit mode readBundle then selects the
        // item's currency in the same helper.
        TelnamesPaymentHelper.getInstance().resetOptions();
        ensureCalledFromIntent();
        // readBundle has to run before initUiElements, because populateUi in there reads
        // mTelnamesPayment and the helper's selected currency.
        readBundle();

        initUiElements();

        // Runs last, so the form child is shown and the action buttons match the loaded item.
        showMainView();
    }

    /**
     * With no extras the screen stays in add mode with the default title; extras whose type is not
     * ACTION_EDIT also hide the delete action.
     */
    private void readBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int type = extras.getInt("type");
            if (type == ACTION_EDIT) {
                mCurrentActivityState = ACTION_EDIT;
                setTitle(R.string.telnames_add_payment_title_edit);
                // Replaces the empty default item, so that populateUi later fills the form from
                // it.
                mTelnamesPayment = (TelnamesPayment) extras.getParcelable("item");
                updateUiBasedOnTelnamesPayment();
            } else {
                setTitle(R.string.telnames_add_payment_title_add);
                hideDeleteAction();
            }
        }
    }
    
    /*
     * Check settings of selected item
     * when coming back to edit screen
     * */
    private void updateUiBasedOnTelnamesPayment() {
    	// Only points the helper's selection at the item's currency code; setProductCurrency reads
    	// that selection back for the label.
    	TelnamesPaymentHelper.getInstance().findPaymentCurrencyOption(
    					mTelnamesPayment.getCurrency());
	}

	/**
	 * Hides both actions on every sub-screen. On the form, delete is offered only for a stored
	 * item (api id above zero), so a new item with id 0 shows accept only.
	 */
	private void actionButtonsForPaymentItem() {
        if (mMainFlipper.getDisplayedChild() != VIEWS_PAYMENT) {
            showHideActionButtons(false, false);
        } else {
            if (mTelnamesPayment !=null &&
                    mTelnamesPayment.getApiId() > 0) {
                showHideActionButtons(true, true);
            } else {
                showHideActionButtons(false, true);
            }
        }
    }

    /**
     * Calls updateActionBar first and then hides each action whose flag is false; a true flag
     * makes no call here.
     */
    private void showHideActionButtons(
            boolean showDelete, boolean showAccept) {

        updateActionBar();

        if (!showDelete) {
            hideDeleteAction();
        }

        if (!showAccept) {
            hideAcceptAction();
        }
    }

    /**
     * Fills the form from mTelnamesPayment; called from initUiElements once every view has been
     * bound.
     */
    private void populateUi() {
        if (mTelnamesPayment != null) {
            mTextMerchant.setText(mTelnamesPayment.getMerchantId());
            mTextTitle.setText(mTelnamesPayment.getProductName());
            mTextDescription.setText(mTelnamesPayment.getDesc());
            mTextPrice.setText(mTelnamesPayment.getPrice());
            
            // Also ticks the matching product type row and sets its label.
            setProductType(mTelnamesPayment.getProductType());
            
            setProductCurrency();
            setTermsConditions();
            // Keeps the item's existing image location, so that showMainView and gatherFormData
            // see it until the user changes it.
            mRemoteImageUrl = mTelnamesPayment.getImageUrl();
            populatePhotoImage(mSmallUploadedImage,
            		mRemoteImageUrl, false);
            actionButtonsForPaymentItem();
        }
    }

    /*
     * Plugin the correct product currency
     * */
    private void setProductCurrency() {
    	// Reads the selection from the helper rather than from the item, so the label follows a
    	// choice made in the currency list; the text is the currency code, a dash, then the
    	// symbol.
    	PaymentCurrency paymentCurrency = TelnamesPaymentHelper
				.getInstance().getSelectedPaymentCurrencyOption();
    	mTextSelectedCurrencyType.setText(paymentCurrency.getCurrencyCode() 
    						+ " - " +paymentCurrency.getCurrencySymbol());
    }
    
    /*
     * Set the terms and conditions
     * */

	private void setTermsConditions() {
    	// Null or empty terms produce an empty field; updateTermsCondition then rebuilds the
    	// summary line from that field.
    	mTextTaC.setText(
    			(!(TextUtils.isEmpty(mTelnamesPayment.getTerms()))
    					?
    							mTelnamesPayment.getTerms().toString()
    					:
    				"")
    			);
    	updateTermsCondition();
	}

    private void showImageEditor() {
        // Clears the large preview each time the uploader screen opens.
        mUploadedImage.resetToEmpty();
    }

    private void initUiElements() {
        mMainFlipper = (ViewFlipper) findViewById(R.id.telname_add_payment_flipper);

        mBtnTC = (LinearLayout) findViewById(R.id.telnames_add_payment_btn_tc);

        mBtnPaymentType = (LinearLayout) findViewById(R.id.telnames_add_payment_btn_select_type);
        mTextSelectedProductType = 
        		(TextView) findViewById(R.id.telnames_add_payment_selected_type);
        
        mBtnCurrency = (LinearLayout) findViewById(R.id.telnames_add_payment_btn_select_currency);
        mTextSelectedCurrencyType = 
        		(TextView) findViewById(R.id.telnames_add_payment_selected_currency);
        
        mBtnNoImage = (LinearLayout) findViewById(R.id.telnames_add_payment_btn_no_image);
        mBtnOtherImage = (LinearLayout) findViewById(R.id.telnames_add_payment_btn_add_image);

        mNoImageTick = (ImageView) mBtnNoImage.findViewById(R.id.item_tick);
        mAddImageTick = (ImageView) mBtnOtherImage.findViewById(R.id.item_tick);

        // The lists are cleared before being filled, so calling this again does not add the rows
        // twice.
        mImageOptionsMap.clear();
        mImageOptionsMap.add(mBtnNoImage);
        mImageOptionsMap.add(mBtnOtherImage);

        
        mBtnPaymentTypeBuyNow = 
        		(LinearLayout) findViewById(R.id.telnames_add_payment_btn_type_buy_now);
        mBtnPaymentTypeDonate = 
        		(LinearLayout) findViewById(R.id.telnames_add_payment_btn_type_donate);
        mBtnPaymentTypeVoucher = 
        		(LinearLayout) findViewById(R.id.telnames_add_payment_btn_type_voucher);
        mBtnPaymentTypePayment = 
        		(LinearLayout) findViewById(R.id.telnames_add_payment_btn_type_payment);
        
        // Each type row gets its constant as its tag; setProductType and setPaymentTypeTick unbox
        // the tag to compare it.
        mBtnPaymentTypeBuyNow.setTag(new Integer(TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_BUY_NOW));
        mBtnPaymentTypeDonate.setTag(new Integer(TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_DONATE));
        mBtnPaymentTypeVoucher.setTag(new Integer(TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_VOUCHER));
        mBtnPaymentTypePayment.setTag(new Integer(TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_PAYMENT));
        
        mPaymentTypeMap.clear();
        mPaymentTypeMap.add(mBtnPaymentTypeBuyNow);
        mPaymentTypeMap.add(mBtnPaymentTypeDonate);
        mPaymentTypeMap.add(mBtnPaymentTypeVoucher);
        mPaymentTypeMap.add(mBtnPaymentTypePayment);
        
        mTextMerchant = (EditText) findViewById(R.id.telnames_add_payment_merchant);
        mTextTitle = (EditText) findViewById(R.id.telnames_add_payment_title);
        mTextDescription = (EditText) findViewById(R.id.telnames_add_payment_description);
        mTextPrice = (EditText) findViewById(R.id.telnames_add_payment_amount);
        
        mTextTaC = (EditText) findViewById(R.id.telnames_add_payment_edit_tandc);
        mTextTaCSummery = (TextView) findViewById(R.id.telnames_add_payment_tc_summary);

        mTakePhotoItem = findViewById(R.id.take_photo_item);
        mPhotoFromLibraryItem = findViewById(R.id.image_from_library_item);

        mUploadedImage = (LoadableImageView) findViewById(R.id.edit_image_loader);
        // Built once and reused for every step of the upload chain.
        mLoadingProgress = ErrorDialog.getLoadingDialog(this, R.string.uploading_image);
        mSmallUploadedImage = (LoadableImageView) mBtnOtherImage.findViewById(R.id.photo_image_loader);

        // Listeners, terms summary, image ticks and the currency list are set up before
        // populateUi, which then writes the item's values over the texts and ticks.
        addButtonsListeners();
        updateTermsCondition();
        initImageSpinner();
        
        initPaymentCurrency();

        populateUi();
    }

    private ListAdapter<PaymentCurrency> mPaymentCurrenciesAdapter;
    
    /**
     * Binds the currency list to the helper's mCurrencyOptions, so the adapter shows the shared
     * option list; row clicks go to selectCurrencyItem.
     */
    private void initPaymentCurrency() {
    	TouchListView currencyList = (TouchListView) findViewById(R.id.telnames_add_payment_list_payment_currency);
    	mPaymentCurrenciesAdapter = new ListAdapter<PaymentCurrency>(this, currencyList,
                new PaymentCurrenciesListController(this, R.layout.list_option_item));
    	mPaymentCurrenciesAdapter.setOnItemClickListener(selectCurrencyItem);
    	currencyList.setAdapter(mPaymentCurrenciesAdapter);
    	mPaymentCurrenciesAdapter.setItemList(TelnamesPaymentHelper.getInstance().mCurrencyOptions);
	}

    /**
     * The clicked row's tag holds a ViewHolder whose position indexes the adapter. The helper's
     * selection is set by currency code and the list is redrawn; the form's currency label is
     * refreshed only when back leaves this screen (see onKeyDown).
     */
    protected View.OnClickListener selectCurrencyItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentCurrenciesListController.ViewHolder viewHolder =  (PaymentCurrenciesListController.ViewHolder) v.getTag();

            PaymentCurrency selectedCurrency;
            selectedCurrency = mPaymentCurrenciesAdapter.getItem(viewHolder.position);
            TelnamesPaymentHelper.getInstance().findPaymentCurrencyOption(selectedCurrency.getCurrencyCode());
            mPaymentCurrenciesAdapter.notifyDataSetChanged();
        }
    };

	/**
	 * Every control sends its clicks to this activity's onClick, which tells the views apart by
	 * identity.
	 */
	private void addButtonsListeners() {
        mTakePhotoItem.setOnClickListener(this);
        mPhotoFromLibraryItem.setOnClickListener(this);
        mBtnTC.setOnClickListener(this);
        mBtnNoImage.setOnClickListener(this);
        mBtnOtherImage.setOnClickListener(this);
        mBtnCurrency.setOnClickListener(this);
        mBtnPaymentType.setOnClickListener(this);
        mBtnPaymentTypeBuyNow.setOnClickListener(this);
        mBtnPaymentTypeDonate.setOnClickListener(this);
        mBtnPaymentTypeVoucher.setOnClickListener(this);
        mBtnPaymentTypePayment.setOnClickListener(this);
    }

	@Override
    public void onClick(View v) {
        if (v == mBtnNoImage) {
        	// Choosing no image clears the small preview, mRemoteImageUrl and the item's url;
        	// initImageSpinner then finds an empty url and ticks the no-image row.
        	mSmallUploadedImage.resetToEmpty();
        	mRemoteImageUrl = "";
        	mTelnamesPayment.setImageUrl(mRemoteImageUrl);
        	initImageSpinner();
        } else if (v == mBtnCurrency) {
            // Opens the currency sub-screen; its selection is written back to the form label in
            // onKeyDown.
            showPaymentCurrencyView();
        } else if (v == mBtnOtherImage) {
            showImageUploaderView();
        } else if (v == mBtnTC) {
            showFurtherInfoTcView();
        } else if (v == mPhotoFromLibraryItem) {
            loadPhotoFromStorage();
        } else if (v == mTakePhotoItem) {
            takePhoto();
        } else if (v == mBtnPaymentType) {
        	showProductTypeView();
        } else if (v == mBtnPaymentTypeBuyNow) {
        	setProductType(TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_BUY_NOW);
        } else if (v == mBtnPaymentTypeDonate) {
        	setProductType(TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_DONATE);
        } else if (v == mBtnPaymentTypeVoucher) {
        	setProductType(TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_VOUCHER);
        } else if (v == mBtnPaymentTypePayment) {
        	setProductType(TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_PAYMENT);
        }

    }

    /**
     * Hides both actions and the keyboard while the currency list is shown.
     */
    private void showPaymentCurrencyView() {
        mMainFlipper.setDisplayedChild(VIEWS_CURRENCY);
        setTitle(R.string.telnames_add_payment_currency_label);
        showHideActionButtons(false, false);
        UiUtils.hideKeyboard(this, mTextMerchant);
    }


    /*
     * Intendable for product type selection 
     * */
    private void setProductType(int productType) {
    	mTelnamesPayment.setProductType(productType);
    	for (LinearLayout layout : mPaymentTypeMap) {
            ImageView tickerView = 
            		(ImageView) layout.findViewById(R.id.item_tick);
            Integer tag = (Integer) layout.getTag();

            if (tickerView != null) {
                tickerView.setVisibility((productType == tag.intValue()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    	
    	switch (productType) {
    	case TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_BUY_NOW:
    		mTextSelectedProductType.setText(R.string.telnames_add_payment_type_buy_now);
    		break;
    	case TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_DONATE:
    		mTextSelectedProductType.setText(R.string.telnames_add_payment_type_donate);
    		break;
    	case TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_PAYMENT:
    		mTextSelectedProductType.setText(R.string.telnames_add_payment_type_payment);
    		break;
    	case TelnamesPayment.TELNAMES_PAYMENT_PRODUCT_TYPE_VOUCHER:
    		mTextSelectedProductType.setText(R.string.telnames_add_payment_type_voucher);
    		break;
    	default:
    		mTextSelectedProductType.setText("");
    		break;
    	}
	}
    
    /*
     * Used for setting the ticker based on payment type
     * */
    private void setPaymentTypeTick(int paymentTypeNumber) {
    	for (LinearLayout layout : mPaymentTypeMap) {
            ImageView tickerView = 
            		(ImageView) layout.findViewById(R.id.item_tick);
            Integer tag = (Integer) layout.getTag();

            if (tickerView != null) {
                tickerView.setVisibility(
                		(paymentTypeNumber == tag.intValue()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
	}

    /**
     * Hides the keyboard, which may still be up from the form fields, before showing the type
     * list.
     */
    private void showProductTypeView() {
        mMainFlipper.setDisplayedChild(VIEWS_PAYMENT_TYPE);
        setTitle(R.string.telnames_add_payment_type_label);
        showHideActionButtons(false, false);
        UiUtils.hideKeyboard(this, mTextMerchant);
    }
    
    /**
     * Same as showPaymentCurrencyView except that the keyboard is left as it is.
     */
    private void showCurrencyView() {
        mMainFlipper.setDisplayedChild(VIEWS_CURRENCY);	
        setTitle(R.string.telnames_add_payment_currency_label);
        showHideActionButtons(false, false);
    }

    /**
     * Clears mLocalFileAddress so that a later preview only uses a file chosen during this visit
     * to the uploader.
     */
    private void showImageUploaderView() {
        mLocalFileAddress = "";
        mMainFlipper.setDisplayedChild(VIEWS_IMAGE_UPLOADER);
        setTitle(R.string.telnames_add_payment_choose_image);
        showImageEditor();
        showHideActionButtons(false, false);
        UiUtils.hideKeyboard(this, mTextMerchant);
    }

    /**
     * Returns to the form. The title follows the api id, the terms summary is rebuilt from the
     * edited text, and the small preview and tick follow mRemoteImageUrl, so a finished upload
     * shows as soon as back is pressed.
     */
    private void showMainView() {
        mMainFlipper.setDisplayedChild(VIEWS_PAYMENT);

        if (mTelnamesPayment.getApiId() > 0) {
            setTitle(R.string.telnames_add_payment_title_edit);
        } else {
            setTitle(R.string.telnames_add_payment_title_add);
        }

        updateTermsCondition();
        actionButtonsForPaymentItem();

        if (TelnamesApp.DEBUG_MODE) AppLog.d(TelnamesPaymentAddEditActivity.class.getSimpleName(), "Show Main View: " + mRemoteImageUrl);
        populateSmallUploadedImage();
    }
    
    private void populateSmallUploadedImage() {
		
    	// A non-empty remote url loads the preview and ticks the add-image row; otherwise the
    	// preview is cleared and the no-image row is ticked.
    	if (!TextUtils.isEmpty(mRemoteImageUrl)) {
    		populatePhotoImage(mSmallUploadedImage, mRemoteImageUrl, false);
        	setImageTicker(false);
    	} else {
            mSmallUploadedImage.resetToEmpty();
        	setImageTicker(true);
    	}
	}

	private void showFurtherInfoTcView() {
        mMainFlipper.setDisplayedChild(VIEWS_TC);
        setTitle(R.string.telnames_add_payment_terms_conditions);
        showHideActionButtons(false, false);

    }
    
    /**
     * Back on a sub-screen returns to the form and is consumed; back on the form, and every other
     * key, goes to the superclass.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final boolean handled;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (mMainFlipper.getDisplayedChild()) {
                case VIEWS_PAYMENT :
                    return super.onKeyDown(keyCode, event);
                case VIEWS_PAYMENT_TYPE:
                    showMainView();
                    break;
                case VIEWS_IMAGE_UPLOADER:
                    showMainView();
                    break;
                case VIEWS_CURRENCY :
                    showMainView();
                    // The currency label is refreshed only here, after the list has changed the
                    // helper's selection.
                    setProductCurrency();
                    break;
                case VIEWS_TC :
                    showMainView();
                    break;
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * An empty terms field shows the no-restriction summary; any text shows the terms-applied
     * summary.
     */
    private void updateTermsCondition() {
        CharSequence alertStr = mTextTaC.getText().toString();

        mTextTaCSummery.setText(TextUtils.isEmpty(alertStr) ?
        		getString(R.string.telnames_add_payment_tc_no_restriction) :
        			getString(R.string.telnames_add_payment_tc_terms_applied));
    }

    /**
     * Sets the image tick from the item's own url rather than from mRemoteImageUrl and, when that
     * url is non-empty, loads it into the small preview.
     */
    private void initImageSpinner() {
        if (TextUtils.isEmpty(mTelnamesPayment.getImageUrl())) {
            setImageTicker(true);
        } else {
            setImageTicker(false);
            populatePhotoImage(mSmallUploadedImage, mTelnamesPayment.getImageUrl(), false);
        }
    }

    /**
     * Keeps exactly one of the two ticks visible: true ticks the no-image row, false ticks the
     * add-image row.
     */
    private void setImageTicker(boolean noImage) {
    	if (noImage) {
    		mNoImageTick.setVisibility(View.VISIBLE);
    		mAddImageTick.setVisibility(View.INVISIBLE);
    	} else {
    		mNoImageTick.setVisibility(View.INVISIBLE);
    		mAddImageTick.setVisibility(View.VISIBLE);
    	}
	}

    /**
     * An empty url clears the view. isCache true loads through
     * NetUtils.asyncDomainImageRequestByUrl; otherwise the view is filled by
     * NetUtils.populateImageViewByUrl.
     */
    public void populatePhotoImage(LoadableImageView photoView, String urlText, boolean isCache) {
    	if (TelnamesApp.DEBUG_MODE) AppLog.d(TelnamesPaymentAddEditActivity.class.getSimpleName(), "URL: " + urlText + " iscache: " + isCache + " photoView " + photoView);
        if (TextUtils.isEmpty(urlText)) {
            photoView.resetToEmpty();
        } else {
            if (isCache) {
                NetUtils.asyncDomainImageRequestByUrl(photoView, urlText, isCache);
            } else {
                NetUtils.populateImageViewByUrl(this, photoView, urlText);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the image uri is saved here; the other fields are rebuilt from the intent when the
        // activity is recreated.
        outState.putParcelable("local_image_url", mLocalImageUrl);
    }

    @Override
    public void onDestroy() {
        // Clears the fast image cache and the uploader cache once the activity is destroyed.
        super.onDestroy();
        ImageCache.getInstance().clearFastCache(this);
        ImageUtils.clearUploaderCache(this);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    protected void acceptActionPressed() {
        if (formIsValid()) {
            gatherFormData();
            storeTelnamePayment();
        } else {
            ErrorDialog.showError(this, R.string.error_required_fields_missing);
        }
    }
    
    /**
     * Returns the current item under the "item" key with RESULT_OK and closes the screen; used
     * after both a store and a delete.
     */
    private void returnToParentScreen() {
    	Intent returnIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("item", mTelnamesPayment);
        returnIntent.putExtras(mBundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    
    /**
     * Paths starting with "http" are first downloaded through the Volley ImageLoader, saved to a
     * file and then uploaded; any other path is uploaded directly as a local file. Either way the
     * IMAGE__UPLOAD call continues in onJsonOpSuccessful or onJsonOpFailure.
     */
    private void uploadImage(final String imagePath) {
		if (imagePath != null
				&& imagePath.startsWith("http")) {
			// Perform a GET to download as bitmap
			mLoadingProgress.show();
			ImageLoader mImageLoader = TelnamesApp.getImageLoader();
			mImageLoader.get(imagePath, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mLoadingProgress.dismiss();
					ErrorDialog.toastMessage(TelnamesPaymentAddEditActivity.this, getString(R.string.error_image_upload_failed_no_retry));
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					mLoadingProgress.dismiss();
				
					// Volley's ImageLoader can call onResponse straight away with a null bitmap
					// while the download is still running, so a null bitmap here starts no upload.
					if (response.getBitmap() != null) {
						// Save the downloaded bitmap to a file
						File imageFile = ImageUtils
								.saveBmpToFile(TelnamesPaymentAddEditActivity.this, response.getBitmap());
						if (imageFile != null) {
							// Chain the image upload to this async one
							mLocalImageUrl = Uri.fromFile(imageFile);
							mLoadingProgress.show();
							RestCallBuilder.buildAndSend(
									TelnamesApi.Method.IMAGE__UPLOAD,
									new UploadImageContentBuilder(imageFile),
									new RenterioImageParser(),
									TelnamesPaymentAddEditActivity.this,
									TelnamesPaymentAddEditActivity.this);
						} else {
							ErrorDialog.toastMessage(TelnamesPaymentAddEditActivity.this, getString(R.string.error_image_upload_failed_no_retry));
						}
					}
				}
			});
		} else
		// Is a file locally.. so continue
		{
			// Remembered so that previewCachedImage can show this file instead of downloading the
			// uploaded copy.
			mLocalFileAddress = imagePath;
			File imageFile = new File(imagePath);
			mLoadingProgress.show();
			RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__UPLOAD,
					new UploadImageContentBuilder(imageFile),
					new RenterioImageParser(), this, this);
		}

	}

    /**
     * The camera writes into a fixed file in the "images" cache directory, or in the external
     * storage root when that directory is null. The uri is stored before launch because the
     * TAKE_PICTURE result is read from mLocalImageUrl, not from the returned intent.
     */
    private void takePhoto() {
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File outDirectory = ImageUtils.getCacheDir(this, "images");
        if (outDirectory == null) {
            outDirectory = Environment.getExternalStorageDirectory();
        }
        File imageFile = new File(outDirectory, "renterio_payment.jpg");
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        mLocalImageUrl = Uri.fromFile(imageFile);
        startActivityForResult(takePicture, TAKE_PICTURE);
    }

    /**
     * Asks any app that can supply an image of any MIME type; the chosen uri comes back in the
     * result intent's data.
     */
    private void loadPhotoFromStorage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, LOAD_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so a cancelled picker leaves the current image
        // unchanged.
        switch (requestCode) {
            case TAKE_PICTURE :
                if (resultCode == RESULT_OK) {
                    setSelectedImageFromUri(mLocalImageUrl);

                }
                break;
            case LOAD_PICTURE :
                if (resultCode == RESULT_OK) {
                    // The gallery uri replaces the stored one and is kept across recreation by
                    // onSaveInstanceState.
                    mLocalImageUrl = data.getData();
                    setSelectedImageFromUri(mLocalImageUrl);
                }
                break;
        }
    }

    /**
     * A content uri is turned into a file path through the MediaStore DATA column; any other
     * absolute uri uses its path. Both paths go through ImageUtils.RotateBitmap, whose returned
     * path is what gets uploaded. A relative uri leaves uriPath empty, and that empty path is
     * passed to uploadImage.
     */
    private void setSelectedImageFromUri(Uri localPath) {
        if (localPath != null) {
            String uriPath = "";
            if (localPath.isAbsolute()) {
                if (localPath.getScheme().equals("content")) {
                    String[] proj = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media._ID,
                            MediaStore.Images.ImageColumns.ORIENTATION};
                    Cursor cursor = managedQuery(localPath, proj, null, null, null);
                    // A null cursor or a missing DATA column gives -1 and an empty cursor fails
                    // moveToFirst; all three cases show a toast and stop.
                    int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex < 0 || !cursor.moveToFirst()) {
                        ErrorDialog.toastMessage(this, getString(R.string.error_image_upload_failed_no_retry));
                        return;
                    }
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

                    uriPath = cursor.getString(columnIndex);

                    uriPath = ImageUtils.RotateBitmap(TelnamesPaymentAddEditActivity.this, uriPath, localPath);
                } else {
                    uriPath = localPath.getPath();
                    uriPath = ImageUtils.RotateBitmap(TelnamesPaymentAddEditActivity.this, uriPath, localPath);
                }
            }
            // A null path from RotateBitmap is treated as running out of memory: an error is
            // shown, garbage collection is requested, and nothing is uploaded.
            if (uriPath == null) { // OUT OF MEMORY
                ErrorDialog.showError(this, R.string.error_image_outofmemory);
                System.gc();
            } else {
            	uploadImage(uriPath);
            }
        }
    }

    /**
     * Third step of the chain; the progress dialog stays up until onJsonOpSuccessful or
     * onJsonOpFailure dismisses it.
     */
    private void storeCachedImage() {
        ImageParser parser = new ImageParser();
        mLoadingProgress.show();
        RestCallBuilder.buildAndSend(TelnamesApi.Method.CACHED_IMAGE__STORE,
                new CachedImageStoreContentBuilder(),
                parser, this, this);
    }

    /**
     * On success the result must be a TelnamesPaymentsParser. Its api id is copied into the item,
     * any non-empty server message is shown as a toast, and the item goes back to the caller. Any
     * other result only shows a generic toast, and the screen stays open.
     */
    private void storeTelnamePayment() {
    	ContextResponseListener listener = new ContextResponseListener(this) {

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (result != null && result instanceof TelnamesPaymentsParser) {
                	TelnamesPaymentsParser parser = (TelnamesPaymentsParser) result;
                  
                	int itemId = parser.getApiId();
                	mTelnamesPayment.setApiId(itemId);
                	
                	if (parser.getMessage() != null && parser.getMessage() instanceof String &&
                			!TextUtils.isEmpty(parser.getMessage())) {
                		ErrorDialog.toastMessage(TelnamesPaymentAddEditActivity.this, parser.getMessage().toString());
                    }
                	returnToParentScreen();
                } else {
                    ErrorDialog.toastMessage(TelnamesPaymentAddEditActivity.this, R.string.messages_unable_to_perfom);
                }
            }
            
            @Override
            public boolean onFailure(int errorId, Object result, RestCall restCall) {
                // The base listener gets the first chance; when it does not handle the failure, a
                // non-empty String result is shown as it is, otherwise a generic message.
                // Returning true marks the failure as handled.
                boolean handled = super.onFailure(errorId, result);

                if (!handled) {
                    String msg = getResources().getString(R.string.messages_unable_to_perfom);
                    if (result != null && result instanceof String &&
                            !TextUtils.isEmpty((String)result)) {
                        ErrorDialog.toastMessage(TelnamesPaymentAddEditActivity.this, result.toString());
                    } else {
                        ErrorDialog.toastMessage(TelnamesPaymentAddEditActivity.this, msg);
                    }
                }
                return true;
            }
        };

        DataStore.getInstance().storeTelnamesPayment(listener, mTelnamesPayment);
    }

    @Override
    public void onJsonOpSuccessful(RestCall<TelnamesApi.Method> restCall) {
        ImageParser parser = new ImageParser();
        // The cases run in order: after an upload comes a status check, after the status check
        // comes the cached image store, and after the store the preview. Each call reports back
        // here, so the chain advances one step per callback.
        switch(restCall.getRemoteMethod()) {
            case IMAGE__UPLOAD :
                // Check whether the upload has completed
                RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__GET_UPLOAD_STATUS,
                        new EmptyContentBuilder(),
                        new RenterioBaseParser(),
                        this, this);
                break;
            case IMAGE__GET_UPLOAD_STATUS :
                if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
                    mLoadingProgress.dismiss();
                }

                // The dialog is dismissed and storeCachedImage shows it again for the next call.
                storeCachedImage();
                break;
            case CACHED_IMAGE__STORE :
                if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
                    mLoadingProgress.dismiss();
                }

                // The reply parser is the ImageParser passed in storeCachedImage; its image
                // location becomes the new mRemoteImageUrl.
                parser = (ImageParser) restCall.getParser();
                mRemoteImageUrl = parser.getImageLocation();

                previewCachedImage();
                break;
        }
    }

    /**
     * The new url is set on the item straight away, so the item carries it even before accept,
     * where gatherFormData sets it again from mRemoteImageUrl.
     */
    private void previewCachedImage() {
        RestController.buildRequest(TelnamesApi.Method.AVATAR__CACHED_IMAGE);
        mTelnamesPayment.setImageUrl(mRemoteImageUrl);
        if (TelnamesApp.DEBUG_MODE) AppLog.e(TelnamesPaymentAddEditActivity.class.getSimpleName(), "Preview Cached Image: " + mRemoteImageUrl);
        populatePhotoImageLocal(mUploadedImage, mLocalFileAddress);
    }
    
    /**
     * A local file that exists is decoded with ImageUtils.bitmapFromStream and shown. A missing
     * file, including one built from an empty path, or a failed decode falls back to loading
     * mRemoteImageUrl with isCache true.
     */
    private void populatePhotoImageLocal(LoadableImageView photoView, String fileAddress) {
        File imageLocal = new File(fileAddress);
        if (imageLocal != null && imageLocal.exists()) {
            Uri uri = Uri.fromFile(imageLocal);
            Bitmap bitmap = null;
            if (uri != null) {
                bitmap = ImageUtils.bitmapFromStream(uri, 8, R.drawable.photo_placeholder, this);
            }

            if (bitmap != null) {
                photoView.setImageDrawable(bitmap);
            } else {
                populatePhotoImage(photoView, mRemoteImageUrl, true);
            }
        } else {
            populatePhotoImage(photoView, mRemoteImageUrl, true);
        }
    }

    @Override
    public void onJsonOpFailure(int statusCode, RestCall restCall) {
        // Every failure dismisses the dialog and clears mLocalFileAddress, so no stale file is
        // previewed afterwards.
        if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }
        mLocalFileAddress = "";
        if (TelnamesApp.DEBUG_MODE && restCall != null && restCall.getRemoteMethod() != null) AppLog.d("image upload call failed " + restCall.getRemoteMethod().toString());
        // A plain Object is not a String, so when neither parser type supplies a message the retry
        // dialog is shown instead of a toast.
        Object msg = new Object();
        if (restCall != null && restCall.getParser() != null) {
            if (restCall.getParser() instanceof RenterioImageParser) {
                msg = ( (RenterioImageParser) restCall.getParser()).getMessage();
            }
            // Both checks run, so when the parser matches both types the ImageParser message is
            // the one used.
            if (restCall.getParser() instanceof ImageParser) {
                msg = 	((ImageParser) restCall.getParser()).getMessage();
            }
        }

        if (msg != null && msg instanceof String &&
                !TextUtils.isEmpty((String)msg)) {
            ErrorDialog.toastMessage(this, msg.toString());
        } else {
            // The failed call is handed to the retry dialog together with IMAGE_UPLOAD_RETRY.
            RetryDialog.create(this, IMAGE_UPLOAD_RETRY,
                    R.string.error_image_upload_failed, false, restCall)
                    .show();
        }
    }

    /**
     * Copies the form into the item: empty terms are stored as "", the currency code comes from
     * the helper's selection, and the image url from mRemoteImageUrl.
     */
    private void gatherFormData() {
    	mTelnamesPayment.setProductName(mTextTitle.getText().toString());
    	mTelnamesPayment.setDesc(mTextDescription.getText().toString());
    	mTelnamesPayment.setMerchantId(mTextMerchant.getText().toString());
    	mTelnamesPayment.setPrice(mTextPrice.getText().toString());
    	if (!TextUtils.isEmpty(mTextTaC.getText().toString())) {
    		mTelnamesPayment.setTerms(mTextTaC.getText().toString());
    	} else {
    		mTelnamesPayment.setTerms("");
    	}
    	
    	// set the currency settings
    	mTelnamesPayment.setCurrency(
    			TelnamesPaymentHelper
    			.getInstance().getSelectedPaymentCurrencyOption()
    			.getCurrencyCode());
        mTelnamesPayment.setImageUrl(mRemoteImageUrl);
    }
    
    /**
     * Every check runs even after one fails, so all invalid fields get an error mark at once.
     * Title and description must be non-empty; the merchant must pass
     * CommonFunctions.validateEmail and the price CommonFunctions.validatePaymentPrice.
     */
    private boolean formIsValid() {

    	String merchant = mTextMerchant.getText().toString();
        String title = mTextTitle.getText().toString();
		String desc = mTextDescription.getText().toString();
		String price = mTextPrice.getText().toString();
		
        final String invalidString = getString(R.string.error_enter_valid_value);
        boolean isValid = true;

        if (TextUtils.isEmpty(title)) {
        	mTextTitle.setError(invalidString);
            isValid = false;
        }
        if (TextUtils.isEmpty(desc)) {
        	mTextDescription.setError(invalidString);
            isValid = false;
        }
        if (!CommonFunctions.validateEmail(merchant)) {
        	mTextMerchant.setError(invalidString);
            isValid = false;
        }
        if (!CommonFunctions.validatePaymentPrice(price)) {
        	mTextPrice.setError(invalidString);
            isValid = false;
        }
        return isValid;
    }

    @Override
    protected void deleteActionPressed() {

        // Nothing is deleted until the user confirms in the dialog; the positive button sends the
        // delete request through DataStore.
        if (mTelnamesPayment != null) {
            DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResponseListener listener =  new ContextResponseListener(TelnamesPaymentAddEditActivity.this) {

                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            // The caller gets a fresh TelnamesPayment instead of the deleted item.
                            mTelnamesPayment = new TelnamesPayment();
                            returnToParentScreen();
                        }
                        
                        @Override
                        public boolean onFailure(int errorId, Object result, RestCall restCall) {
                            // Handles failure the same way as the store listener: the base
                            // listener first, then a server string or a generic message, and it
                            // always returns true.
                            boolean handled = super.onFailure(errorId, result, restCall);

                            if (!handled) {
                                String msg = getResources().getString(R.string.messages_unable_to_perfom);
                                if (result != null && result instanceof String &&
                                        !TextUtils.isEmpty((String)result)) {
                                    ErrorDialog.toastMessage(TelnamesPaymentAddEditActivity.this, result.toString());
                                } else {
                                    ErrorDialog.toastMessage(TelnamesPaymentAddEditActivity.this, msg);
                                }
                            }
                            return true;
                        }
                    };
                    DataStore.getInstance().deleteTelnamesPayment(listener, mTelnamesPayment);
                }
            };

            AlertDialog dialog = ErrorDialog.buildDeleteOkCancel(this,
            		R.string.message_dialog_delete_payment_item,
            		onPositiveClickListener, null);
            dialog.show();
        }

    }


}
