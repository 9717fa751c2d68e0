/*
 * Edits a single offer: it loads the offer through DataStore, shows it across six ViewFlipper
 * panels, and sends it back to DataStore when saved or deleted. onCreate restores any pending
 * photo Uri, starts the load and builds the views; when the offer arrives, populateUi overwrites
 * the defaults the views first showed. An image goes through a fixed chain: camera or picker
 * result, onActivityResult, setSelectedImageFromUri, uploadImage, then the IMAGE__UPLOAD,
 * IMAGE__GET_UPLOAD_STATUS and CACHED_IMAGE__STORE calls, whose final location lands in
 * mRemoteImageUrl. Accept runs formIsValid, gatherFormData and storeTelnameOffer in that order,
 * and then returns the offer to the caller under "item".
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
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
import com.renterio.telnames.http.experimental.parser.TelnamesOffersParser;
import com.renterio.telnames.http.experimental.parser.RenterioBaseParser;
import com.renterio.telnames.http.experimental.parser.RenterioImageParser;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.model.TelnamesOffer;
import com.renterio.telnames.model.TelnamesOfferHelper;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.LoadableImageView;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.ImageUtils;
import com.renterio.telnames.utils.NetUtils;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The <code>Add Offers Activity</code> handles adding, editing and deleting
 * an offer. Offer properties such as headline, deal, terms, discount, redeem
 * type, expiry date and image are handled by this class.
 * 
 */
public class TelnamesOfferAddEditActivity extends StoreDeleteActivity
		implements
			JsonListener<TelnamesApi.Method>,
			View.OnClickListener {
	/**
	 * Indexes of the flipper's child panels. setDisplayedChild and the back-key switch use them
	 * directly, so they must follow the order of the children in the layout.
	 */
	private static final int VIEWS_OFFER = 0;
	private static final int VIEWS_FURTHER_INFO = 1;
	private static final int VIEWS_FURTHER_INFO_T_C = 2;
	private static final int VIEWS_IMAGE_UPLOADER = 3;
	private static final int VIEWS_DISCOUNT = 4;
	private static final int VIEWS_REDEEM = 5;

	/**
	 * Holds the six panels. The child on display decides which action buttons appear and which
	 * panel the back key returns to.
	 */
	private ViewFlipper mMainFlipper;

	/**
	 * Uri of the photo being taken or picked. It is saved in onSaveInstanceState and restored in
	 * onCreate, so after the activity is recreated a TAKE_PICTURE result still points at the file
	 * passed as EXTRA_OUTPUT.
	 */
	private Uri mLocalImageUrl = Uri.parse("");
	/**
	 * Path of the local file last sent for upload. Previews use it before mRemoteImageUrl. It is
	 * reset to "" when no image or the logo is chosen, when the uploader opens, and when an upload
	 * call fails.
	 */
	private String mLocalFileAddress = "";
	/**
	 * Image location taken from the loaded offer or from the CACHED_IMAGE__STORE result.
	 * gatherFormData copies it into the offer only for the image type, and formIsValid rejects the
	 * image type while it is empty.
	 */
	private String mRemoteImageUrl = null;

	/**
	 * Offer being edited. It starts empty and is replaced by the first loaded item. setDiscount,
	 * setRedeemType, setImageType and the date handlers change it directly; gatherFormData adds
	 * the text fields only on accept.
	 */
	private TelnamesOffer mTelnamesOffer = new TelnamesOffer();

	// region ui elements
	private LinearLayout mBtnExpiryDate;
	private LinearLayout mBtnFurtherInfoTC;
	private LinearLayout mBtnFurtherInfo;
	private LinearLayout mBtnNoImage;
	private LinearLayout mBtnUseLogo;
	private LinearLayout mBtnOtherImage;
	/**
	 * Image option rows. Each row's tag holds its image type constant, which setImageTick compares
	 * with the chosen type.
	 */
	private List<LinearLayout> mImageOptionsMap;
	private LinearLayout mBtnDiscount;
	private LinearLayout mBtnRedeem;

	/**
	 * Discount rows. Each row's tag holds its percentage, so setDiscount can tick the one row
	 * whose tag equals the chosen value.
	 */
	private LinearLayout mBtnDiscountNotSpecified,
			mBtnDiscount10,
			mBtnDiscount15,
			mBtnDiscount20,
			mBtnDiscount25,
			mBtnDiscount33,
			mBtnDiscount50,
			mBtnDiscount66,
			mBtnDiscount70,
			mBtnDiscount75;
	private List<LinearLayout> mDiscountOptionsMap;

	/**
	 * Redeem rows. Each row is tagged with a redeem type constant and ticked by setRedeemType.
	 */
	private LinearLayout mBtnRedeemNotSpecified,
			mBtnRedeemClickHere,
			mBtnRedeemCallUs,
			mBtnRedeemEmailUs,
			mBtnRedeemVisitUs;
	private List<LinearLayout> mRedeemOptionsMap;

	private EditText mTextHeadline;
	private EditText mTextTheDeal;
	private EditText mTextPromotion;
	private EditText mTextTaC;
	private TextView mTextTcSummary;
	private EditText mTextRedeemLink;
	private TextView mTextDiscountSummary;
	private TextView mTextRedeemSummary;
	private TextView mTextExpiryDateSummary;

	private LoadableImageView mSmallLogoImage;
	private LoadableImageView mSmallUploadedImage;
	private LoadableImageView mUploadedImage;
	private View mTakePhotoItem;
	private View mPhotoFromLibraryItem;
	/**
	 * Loading dialog shown during the upload chain. It is built in initUiElements, so it exists
	 * before any upload can start.
	 */
	protected ProgressDialog mLoadingProgress;

	// endregion
	private final int TAKE_PICTURE = 1;
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	private final int LOAD_PICTURE = 2;

	/**
	 * Id given to RetryDialog when an image call fails without a server message.
	 */
	private final int IMAGE_UPLOAD_RETRY = 10;

	/**
	 * The order matters here: the saved Uri is restored first, lists are created before
	 * initUiElements fills them, and the flipper exists before showMainView uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getParcelable("local_image_url") != null) {
			mLocalImageUrl = savedInstanceState.getParcelable("local_image_url");
		}
		setContentView(R.layout.activity_telnames_offer_add_edit);

		setTitle(R.string.offers);

		super.addActionBarButtons();

		mDiscountOptionsMap = new LinkedList<LinearLayout>();
		mRedeemOptionsMap = new LinkedList<LinearLayout>();
		mImageOptionsMap = new LinkedList<LinearLayout>();

		ensureCalledFromIntent();

		// The offer arrives through a listener. Its populateUi call replaces the defaults that
		// initUiElements draws from the still-empty offer.
		requestFromNet(true);
		initUiElements();
		showMainView();
	}

	/**
	 * Only the main panel shows actions. A stored offer (API id above 0) gets delete and accept, a
	 * new offer (id 0 or less) gets accept only, and any sub-panel gets neither.
	 */
	private void actionButtonsForOffer() {
		if (mMainFlipper.getDisplayedChild() != VIEWS_OFFER) {
			showHideActionButtons(false, false);
		} else if (mTelnamesOffer != null && mTelnamesOffer.getApiId() > 0) {
			showHideActionButtons(true, true);
		} else {
			showHideActionButtons(false, true);
		}
	}

	/**
	 * Calls updateActionBar first, then hides each action whose flag is false. A true flag hides
	 * nothing, so whether that action appears is left to updateActionBar.
	 */
	private void showHideActionButtons(boolean hasDelete, boolean hasAccept) {
		super.updateActionBar();

		if (!hasDelete) {
			hideDeleteAction();
		}

		if (!hasAccept) {
			hideAcceptAction();
		}
	}

	/**
	 * Copies every field of the loaded offer into the views and ticks; a null offer leaves the
	 * views as they are. initExpiryDate may write the current time into the offer if it has no end
	 * date.
	 */
	private void populateUi() {
		if (mTelnamesOffer != null) {
			mTextHeadline.setText(mTelnamesOffer.getTitle());
			mTextTheDeal.setText(mTelnamesOffer.getDesc());
			setPromotion();

			setTermsConditions();
			setDiscount(mTelnamesOffer.getDiscount());
			setRedeemType(mTelnamesOffer.getRedeemType());
			setImageType(mTelnamesOffer.getImageType());
			initExpiryDate();

			populatePhotoImage(mSmallUploadedImage,
					mTelnamesOffer.getImageUri(), false);
			mTextRedeemLink.setText(mTelnamesOffer.getOfferLink());

			actionButtonsForOffer();
		}
	}

	private void setTermsConditions() {
		// Null terms become an empty field, and the summary then shows the no-restriction text for
		// it.
		mTextTaC.setText(mTelnamesOffer.getTerms() != null
				? mTelnamesOffer.getTerms().toString()
				: "");
		setTermsConditionSummary();
	}

	/**
	 * Reads the text field rather than the offer, so the summary shows edits not yet copied into
	 * the offer by gatherFormData.
	 */
	private void setTermsConditionSummary() {
		String summary = mTextTaC.getText().toString();

		mTextTcSummary.setText(TextUtils.isEmpty(summary)
				? getString(R.string.telnames_offer_tc_no_restriction)
				: summary);
	}

	private void setPromotion() {
		mTextPromotion.setText(mTelnamesOffer.getPromoCode() != null
				? mTelnamesOffer.getPromoCode().toString()
				: "");
	}

	/**
	 * Reset the image preview of the image uploader view.
	 */
	private void showImageEditor() {
		// Clears only the large preview. The small preview and mRemoteImageUrl keep their values.
		mUploadedImage.resetToEmpty();
	}

	private void initUiElements() {
		mMainFlipper = (ViewFlipper) findViewById(R.id.telname_offer_flipper);

		mBtnExpiryDate = (LinearLayout) findViewById(R.id.telnames_offer_btn_expiry_date);
		mBtnFurtherInfoTC = (LinearLayout) findViewById(R.id.telnames_offer_btn_tc);
		mBtnFurtherInfo = (LinearLayout) findViewById(R.id.telnames_offer_btn_further);
		mBtnNoImage = (LinearLayout) findViewById(R.id.telnames_offer_btn_no_image);
		mBtnUseLogo = (LinearLayout) findViewById(R.id.telnames_offer_btn_use_logo);
		mBtnOtherImage = (LinearLayout) findViewById(R.id.telnames_offer_btn_other_image);
		// The tags must be the same constants that setImageType receives, because setImageTick
		// compares them with ==.
		mBtnNoImage.setTag(TelnamesOffer.TELNAMES_OFFER_IMAGE_NO_IMAGE);
		mBtnUseLogo.setTag(TelnamesOffer.TELNAMES_OFFER_IMAGE_DOMAIN_LOGO);
		mBtnOtherImage.setTag(TelnamesOffer.TELNAMES_OFFER_IMAGE_IMAGE);
		mImageOptionsMap.clear();
		mImageOptionsMap.add(mBtnNoImage);
		mImageOptionsMap.add(mBtnUseLogo);
		mImageOptionsMap.add(mBtnOtherImage);

		mBtnDiscount = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount);
		mBtnRedeem = (LinearLayout) findViewById(R.id.telnames_offer_btn_redeem);

		mBtnDiscountNotSpecified = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount_not_specified);
		mBtnDiscount10 = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount_10);
		mBtnDiscount15 = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount_15);
		mBtnDiscount20 = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount_20);
		mBtnDiscount25 = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount_25);
		mBtnDiscount33 = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount_33);
		mBtnDiscount50 = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount_50);
		mBtnDiscount66 = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount_66);
		mBtnDiscount70 = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount_70);
		mBtnDiscount75 = (LinearLayout) findViewById(R.id.telnames_offer_btn_discount_75);

		mDiscountOptionsMap.clear();
		// Tag 0 stands for no discount. setDiscount shows the none label for any value of 0 or
		// less.
		mBtnDiscountNotSpecified.setTag(0);
		mBtnDiscount10.setTag(10);
		mBtnDiscount15.setTag(15);
		mBtnDiscount20.setTag(20);

		mBtnDiscount25.setTag(25);
		mBtnDiscount33.setTag(33);
		mBtnDiscount50.setTag(50);
		mBtnDiscount66.setTag(66);
		mBtnDiscount70.setTag(70);
		mBtnDiscount75.setTag(75);

		mDiscountOptionsMap.add(mBtnDiscountNotSpecified);
		mDiscountOptionsMap.add(mBtnDiscount10);
		mDiscountOptionsMap.add(mBtnDiscount15);
		mDiscountOptionsMap.add(mBtnDiscount20);
		mDiscountOptionsMap.add(mBtnDiscount25);
		mDiscountOptionsMap.add(mBtnDiscount33);
		mDiscountOptionsMap.add(mBtnDiscount50);
		mDiscountOptionsMap.add(mBtnDiscount66);
		mDiscountOptionsMap.add(mBtnDiscount70);
		mDiscountOptionsMap.add(mBtnDiscount75);

		mBtnRedeemNotSpecified = (LinearLayout) findViewById(R.id.telnames_offer_btn_redeem_not_specified);
		mBtnRedeemClickHere = (LinearLayout) findViewById(R.id.telnames_offer_btn_redeem_click_here);
		mBtnRedeemCallUs = (LinearLayout) findViewById(R.id.telnames_offer_btn_redeem_call_us);
		mBtnRedeemEmailUs = (LinearLayout) findViewById(R.id.telnames_offer_btn_redeem_email_us);
		mBtnRedeemVisitUs = (LinearLayout) findViewById(R.id.telnames_offer_btn_redeem_visit_us);

		mRedeemOptionsMap.clear();
		mBtnRedeemNotSpecified.setTag(TelnamesOffer.TELNAMES_OFFER_REDEEM_NO_REDEEM);
		mBtnRedeemClickHere.setTag(TelnamesOffer.TELNAMES_OFFER_REDEEM_CLICK_HERE);
		mBtnRedeemCallUs.setTag(TelnamesOffer.TELNAMES_OFFER_REDEEM_CALL_US);
		mBtnRedeemEmailUs.setTag(TelnamesOffer.TELNAMES_OFFER_REDEEM_EMAIL_US);
		mBtnRedeemVisitUs.setTag(TelnamesOffer.TELNAMES_OFFER_REDEEM_VISIT_US);

		mRedeemOptionsMap.add(mBtnRedeemNotSpecified);
		mRedeemOptionsMap.add(mBtnRedeemClickHere);
		mRedeemOptionsMap.add(mBtnRedeemCallUs);
		mRedeemOptionsMap.add(mBtnRedeemEmailUs);
		mRedeemOptionsMap.add(mBtnRedeemVisitUs);

		mTextHeadline = (EditText) findViewById(R.id.telnames_offer_headline);
		mTextTheDeal = (EditText) findViewById(R.id.telnames_offer_deal);
		mTextPromotion = (EditText) findViewById(R.id.telnames_offer_promotion_code);
		mTextTaC = (EditText) findViewById(R.id.telnames_offer_tandc);
		mTextTcSummary = (TextView) findViewById(R.id.telnames_offer_tc_summary);
		mTextRedeemLink = (EditText) findViewById(R.id.telnames_offer_redeem_link);
		mTextRedeemSummary = (TextView) findViewById(R.id.telnames_offer_redeem_summary);
		mTextDiscountSummary = (TextView) findViewById(R.id.telnames_offer_discount_summary);
		mTextExpiryDateSummary = (TextView) findViewById(R.id.telnames_offer_expiry_date_summary);

		mTakePhotoItem = (View) findViewById(R.id.take_photo_item);
		mPhotoFromLibraryItem = (View) findViewById(R.id.image_from_library_item);
		mUploadedImage = (LoadableImageView) findViewById(R.id.edit_image_loader);

		mLoadingProgress = ErrorDialog.getLoadingDialog(this,
				R.string.uploading_image);

		// Both rows contain a child with the same id, so each lookup is limited to its own row
		// instead of the whole activity.
		mSmallLogoImage = (LoadableImageView) mBtnUseLogo
				.findViewById(R.id.photo_image_loader);
		mSmallUploadedImage = (LoadableImageView) mBtnOtherImage
				.findViewById(R.id.photo_image_loader);

		addButtonsListeners();

		// These run against the empty offer and so set defaults. populateUi repeats the discount,
		// redeem, image and expiry steps once the loaded offer is in place.
		initRedeemSpinner();
		initDiscountSpinner();

		updateTermsCondition();
		initImageSpinner();
		initExpiryDate();
		// Only fills a missing start date, using today at midnight. A loaded start date is kept.
		initStartDate();
	}

	/**
	 * Add all button listeners needed for main view.
	 */
	private void addButtonsListeners() {
		// Every row sends its clicks to onClick, which picks the action by comparing the view's
		// identity.
		mTakePhotoItem.setOnClickListener(this);
		mBtnExpiryDate.setOnClickListener(this);
		mPhotoFromLibraryItem.setOnClickListener(this);

		mBtnFurtherInfoTC.setOnClickListener(this);
		mBtnFurtherInfo.setOnClickListener(this);

		mBtnNoImage.setOnClickListener(this);

		mBtnDiscount.setOnClickListener(this);
		mBtnRedeem.setOnClickListener(this);

		mBtnOtherImage.setOnClickListener(this);
		mBtnUseLogo.setOnClickListener(this);

		mBtnDiscountNotSpecified.setOnClickListener(this);
		mBtnDiscount10.setOnClickListener(this);
		mBtnDiscount15.setOnClickListener(this);
		mBtnDiscount20.setOnClickListener(this);
		mBtnDiscount25.setOnClickListener(this);
		mBtnDiscount33.setOnClickListener(this);
		mBtnDiscount50.setOnClickListener(this);
		mBtnDiscount66.setOnClickListener(this);
		mBtnDiscount70.setOnClickListener(this);
		mBtnDiscount75.setOnClickListener(this);

		mBtnRedeemNotSpecified.setOnClickListener(this);
		mBtnRedeemClickHere.setOnClickListener(this);
		mBtnRedeemCallUs.setOnClickListener(this);
		mBtnRedeemEmailUs.setOnClickListener(this);
		mBtnRedeemVisitUs.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Choosing no image or the logo clears the small preview and forgets the local file.
		// populateSmallUploadedImage then falls back to mRemoteImageUrl.
		if (v == mBtnNoImage) {
			setImageType(TelnamesOffer.TELNAMES_OFFER_IMAGE_NO_IMAGE);
			mSmallUploadedImage.resetToEmpty();
			mLocalFileAddress = "";
		} else if (v == mBtnUseLogo) {
			setImageType(TelnamesOffer.TELNAMES_OFFER_IMAGE_DOMAIN_LOGO);
			mSmallUploadedImage.resetToEmpty();
			mLocalFileAddress = "";
			UiUtils.hideKeyboard(this, mTextHeadline);
		} else if (v == mBtnOtherImage) {
			// The type is set before the uploader panel opens. The upload chain fills
			// mRemoteImageUrl later.
			setImageType(TelnamesOffer.TELNAMES_OFFER_IMAGE_IMAGE);
			showImageUploaderView();
		} else if (v == mBtnExpiryDate) {
			showExpiryDate();
		} else if (v == mBtnFurtherInfo) {
			showFurtherInfoView();
		} else if (v == mBtnFurtherInfo) {
			showFurtherInfoView();
		} else if (v == mBtnFurtherInfoTC) {
			showFurtherInfoTcView();
		} else if (v == mPhotoFromLibraryItem) {
			loadPhotoFromStorage();
		} else if (v == mTakePhotoItem) {
			takePhoto();
		} else if (v == mBtnDiscount) {
			showDiscountView();
		} else if (v == mBtnRedeem) {
			showRedeemView();
		} else if (v == mBtnDiscountNotSpecified) {
			setDiscount(0);
		} else if (v == mBtnDiscount10) {
			setDiscount(10);
		} else if (v == mBtnDiscount15) {
			setDiscount(15);
		} else if (v == mBtnDiscount20) {
			setDiscount(20);
		} else if (v == mBtnDiscount25) {
			setDiscount(25);
		} else if (v == mBtnDiscount33) {
			setDiscount(33);
		} else if (v == mBtnDiscount50) {
			setDiscount(50);
		} else if (v == mBtnDiscount66) {
			setDiscount(66);
		} else if (v == mBtnDiscount70) {
			setDiscount(70);
		} else if (v == mBtnDiscount75) {
			setDiscount(75);
		} else if (v == mBtnRedeemCallUs) {
			setRedeemType(TelnamesOffer.TELNAMES_OFFER_REDEEM_CALL_US);
		} else if (v == mBtnRedeemClickHere) {
			setRedeemType(TelnamesOffer.TELNAMES_OFFER_REDEEM_CLICK_HERE);
		} else if (v == mBtnRedeemEmailUs) {
			setRedeemType(TelnamesOffer.TELNAMES_OFFER_REDEEM_EMAIL_US);
		} else if (v == mBtnRedeemVisitUs) {
			setRedeemType(TelnamesOffer.TELNAMES_OFFER_REDEEM_VISIT_US);
		} else if (v == mBtnRedeemNotSpecified) {
			setRedeemType(TelnamesOffer.TELNAMES_OFFER_REDEEM_NO_REDEEM);
		}
	}

	/**
	 * Opens a date picker at the stored end date, or at today if there is none. The stored value
	 * must match yyyy-MM-dd'T'HH:mm:ss.
	 */
	private void showExpiryDate() {
		SimpleDateFormat curFormater = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");

		Date dateObj;
		try {

			if (TextUtils.isEmpty(mTelnamesOffer.getEndDate())) {
				dateObj = new Date();
			} else {
				// A stored value in any other pattern throws ParseException. The exception is
				// logged and no dialog opens.
				dateObj = curFormater.parse(mTelnamesOffer.getEndDate());
			}
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int selectedYear,
								int selectedMonth, int selectedDay) {

							// The quoted 00:00:00 is literal text, so the stored end date is
							// always midnight of the chosen day.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd'T'00:00:00");

							// This Date constructor counts years from 1900 and months from 0. The
							// picker also gives a zero-based month, so only the year needs
							// shifting.
							Date date = new Date(selectedYear - 1900,
									selectedMonth, selectedDay);
							mTelnamesOffer.setEndDate(sdf.format(date));

							setExpiryDateSummary();
						}
					}, dateObj.getYear() + 1900, dateObj.getMonth(),
					dateObj.getDate());

			dialog.show();
		} catch (ParseException e) {
			AppLog.exception(TelnamesOfferAddEditActivity.class.getSimpleName(),
					e);
		}
	}

	/**
	 * Shows the end date in dd-MMM-yyyy form. A missing end date is set to now, with the current
	 * time of day, unlike the picker, which stores midnight.
	 */
	protected void setExpiryDateSummary() {
		SimpleDateFormat curFormater = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

		Date dateObj = new Date();
		String date = "";
		try {
			if (TextUtils.isEmpty(mTelnamesOffer.getEndDate())) {
				dateObj = new Date();
				date = sdf.format(dateObj);
				mTelnamesOffer.setEndDate(curFormater.format(dateObj));
			} else {
				dateObj = curFormater.parse(mTelnamesOffer.getEndDate());
				date = sdf.format(dateObj);
			}
		} catch (ParseException e) {
			AppLog.exception(TelnamesOfferAddEditActivity.class.getSimpleName(),
					e);
		}

		// date stays "" only after a parse failure, and then the summary is cleared.
		if (!TextUtils.isEmpty(date)) {
			mTextExpiryDateSummary.setText(date);
		} else {
			mTextExpiryDateSummary.setText("");
		}
	}

	/**
	 * Stores the discount, then looks up its label. A blank label or a value of 0 or less shows
	 * the none text.
	 */
	private void setDiscount(int discount) {
		mTelnamesOffer.setDiscount(discount);
		if (discount > 0) {
			String label = TelnamesOfferHelper.getInstance()
					.getDiscountOption(discount);
			mTextDiscountSummary
					.setText(TextUtils.isEmpty(label)
							? getString(R.string.telnames_offer_discount_none)
							: label);
		} else {
			mTextDiscountSummary.setText(R.string.telnames_offer_discount_none);
		}

		for (LinearLayout layout : mDiscountOptionsMap) {
			ImageView tick = (ImageView) layout.findViewById(R.id.item_tick);
			// Each row in the list must carry an Integer tag, because this cast unboxes it.
			int tag = (int) (layout.getTag());
			if (tick != null)
				tick.setVisibility(discount == tag ? View.VISIBLE
						: View.INVISIBLE);
		}
	}

	/**
	 * Stores the redeem type. A value of 0 or less, or a blank label from the helper, shows the
	 * not-specified text.
	 */
	private void setRedeemType(int redeem) {
		mTelnamesOffer.setRedeemType(redeem);

		if (redeem > 0) {
			String label = TelnamesOfferHelper.getInstance().getRedeemOption(
					redeem);
			mTextRedeemSummary.setText(TextUtils.isEmpty(label)
					? getString(R.string.telnames_offer_redeem_not_specified)
					: label);
		} else {
			mTextRedeemSummary.setText(R.string.telnames_offer_redeem_not_specified);
		}

		for (LinearLayout layout : mRedeemOptionsMap) {
			ImageView tick = (ImageView) layout.findViewById(R.id.item_tick);
			int tag = (int) (layout.getTag());
			if (tick != null)
				tick.setVisibility(redeem == tag ? View.VISIBLE
						: View.INVISIBLE);
		}
	}

	/**
	 * The small uploaded preview is visible only for the image type; the other rows hide it. Ticks
	 * follow the same tag comparison as the discount rows.
	 */
	private void setImageTick(int type) {
		if (type == TelnamesOffer.TELNAMES_OFFER_IMAGE_IMAGE) {
			mSmallUploadedImage.setVisibility(View.VISIBLE);
		} else {
			mSmallUploadedImage.setVisibility(View.GONE);
		}

		for (LinearLayout layout : mImageOptionsMap) {
			ImageView tick = (ImageView) layout.findViewById(R.id.item_tick);
			int tag = (int) (layout.getTag());
			if (tick != null)
				tick.setVisibility(type == tag ? View.VISIBLE
						: View.INVISIBLE);
		}
	}

	/**
	 * Sub-panels hide both actions and change the title. Leaving them goes through onKeyDown.
	 */
	private void showDiscountView() {
		mMainFlipper.setDisplayedChild(VIEWS_DISCOUNT);
		setTitle(R.string.telnames_offer_discount);

		showHideActionButtons(false, false);

		UiUtils.hideKeyboard(this, mTextHeadline);
	}

	private void showRedeemView() {
		mMainFlipper.setDisplayedChild(VIEWS_REDEEM);
		setTitle(R.string.telnames_offer_redeem);
		showHideActionButtons(false, false);
	}

	/**
	 * Starts each visit with an empty large preview and no local file. mRemoteImageUrl is kept, so
	 * leaving without uploading falls back to the earlier image.
	 */
	private void showImageUploaderView() {
		mLocalFileAddress = "";
		mMainFlipper.setDisplayedChild(VIEWS_IMAGE_UPLOADER);

		setTitle(R.string.telnames_offer_choose_image);

		showImageEditor();
		showHideActionButtons(false, false);
		UiUtils.hideKeyboard(this, mTextHeadline);
	}

	/**
	 * Refreshes the terms summary because the terms text may have changed on its own panel.
	 */
	private void showFurtherInfoView() {
		mMainFlipper.setDisplayedChild(VIEWS_FURTHER_INFO);
		setTitle(R.string.telnames_offer_further);

		setTermsConditionSummary();

		showHideActionButtons(false, false);

	}

	/**
	 * Returns to the main panel and recomputes the actions. It then redraws the small preview from
	 * the newest image source.
	 */
	private void showMainView() {
		mMainFlipper.setDisplayedChild(VIEWS_OFFER);
		setTitle(R.string.offers);
		actionButtonsForOffer();

		if (TelnamesApp.DEBUG_MODE) {
			AppLog.d(TelnamesOfferAddEditActivity.class.getSimpleName(),
					"Show Main View: " + mRemoteImageUrl);
		}
		populateSmallUploadedImage();
	}

	private void populateSmallUploadedImage() {
		// After a successful upload the local copy is shown straight from disk. Otherwise the
		// remote location is loaded.
		if (!TextUtils.isEmpty(mLocalFileAddress)) {
			populatePhotoImageLocal(mSmallUploadedImage, mLocalFileAddress);
		} else {
			populatePhotoImage(mSmallUploadedImage, mRemoteImageUrl, false);
		}
	}

	private void showFurtherInfoTcView() {
		mMainFlipper.setDisplayedChild(VIEWS_FURTHER_INFO_T_C);
		setTitle(R.string.telnames_offer_terms_conditions);
		showHideActionButtons(false, false);

	}

	private void setImageType(int imageType) {
		mTelnamesOffer.setImageType(imageType);
		setImageTick(imageType);
	}

	/**
	 * The back key walks up the panels: terms, redeem and discount return to further info, while
	 * further info and the uploader return to main. Only on the main panel does the key reach
	 * super, and an unknown index consumes it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				switch (mMainFlipper.getDisplayedChild()) {
					case VIEWS_FURTHER_INFO_T_C :
						showFurtherInfoView();
						return true;
					case VIEWS_REDEEM :
						showFurtherInfoView();
						return true;
					case VIEWS_DISCOUNT :
						showFurtherInfoView();
						return true;
					case VIEWS_FURTHER_INFO :
						showMainView();
						return true;
					case VIEWS_IMAGE_UPLOADER :
						showMainView();
						return true;
					case VIEWS_OFFER :
						break;
					default :
						return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void requestFromNet(boolean isForced) {
		// A list response gives its first item as the offer. An empty list gives a fresh offer,
		// and a response that is not a list only shows a toast.
		ResponseListener listener = new ContextResponseListener(this) {
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				if (response != null && response instanceof List) {
					List<TelnamesOffer> allImages = (List<TelnamesOffer>) response;
					if (allImages != null && allImages.size() > 0) {
						mTelnamesOffer = allImages.get(0);
					} else {
						mTelnamesOffer = new TelnamesOffer();
					}

					// Seeded from the loaded offer, so saving without a new upload keeps the
					// existing image.
					mRemoteImageUrl = mTelnamesOffer.getImageUri();
					populateUi();

				} else {
					String msg = TelnamesOfferAddEditActivity.this
							.getResources()
							.getString(R.string.messages_unable_to_perfom);
					ErrorDialog.toastMessage(TelnamesOfferAddEditActivity.this,
							msg);
				}
			}

			@Override
			public boolean onFailure(int errorCode,
					Object errorObject, RestCall restCall) {

				if (TelnamesApp.DEBUG_MODE) {
					AppLog.d("ResponseListener::requestFromNet onFailure");
				}

				// A false result from the base listener means it did not handle the error. A
				// non-empty string error is shown as is, anything else as the generic message.
				// True is always returned.
				if (!super.onFailure(errorCode, errorObject)) {
					String msg = TelnamesOfferAddEditActivity.this
							.getResources()
							.getString(R.string.messages_unable_to_perfom);

					if (errorObject != null
							&& errorObject instanceof String
							&& !TextUtils
									.isEmpty((String) errorObject)) {
						ErrorDialog
								.toastMessage(
										TelnamesOfferAddEditActivity.this,
										errorObject
												.toString());
					} else {
						ErrorDialog.toastMessage(
								TelnamesOfferAddEditActivity.this, msg);
					}
				}
				return true;
			}
		};
		DataStore.getInstance().getTelnamesOffer(listener);
	}

	private void initExpiryDate() {
		setExpiryDateSummary();
	}

	private void initStartDate() {
		// The pattern fixes the time of day at midnight, the same as dates chosen in the picker.
		if (TextUtils.isEmpty(mTelnamesOffer.getStartDate())) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'00:00:00");

			mTelnamesOffer.setStartDate(sdf.format(new Date()));
		}
	}

	/**
	 * Same result as setTermsConditionSummary: an empty terms field shows the no-restriction text.
	 */
	private void updateTermsCondition() {
		String summary = mTextTaC.getText().toString();
		mTextTcSummary.setText(TextUtils.isEmpty(summary)
				? getString(R.string.telnames_offer_tc_no_restriction)
				: summary);
	}

	private void initImageSpinner() {
		// The logo row's preview is filled here from the domain logo. The uploaded preview follows
		// from the offer's image URI.
		NetUtils.asyncLoadDomainLogoRequest(this, mSmallLogoImage, false);
		populatePhotoImage(mSmallUploadedImage, mTelnamesOffer.getImageUri(),
				false);
	}

	private void initDiscountSpinner() {
		setDiscount(mTelnamesOffer.getDiscount());
	}

	private void initRedeemSpinner() {
		setRedeemType(mTelnamesOffer.getRedeemType());
	}

	/**
	 * Populate a LoadableImageView from a URL.
	 * 
	 * @param photoView LoadableImageView where the image is supposed to
	 *            show.
	 * @param url URL source of bitmap.
	 * @param isCache <code>true</code> to load it as a cached domain image
	 *            request
	 */
	public void populatePhotoImage(LoadableImageView photoView,
			String url, boolean isCache) {
		if (TelnamesApp.DEBUG_MODE) {
			AppLog.d(TelnamesOfferAddEditActivity.class.getSimpleName(),
					"URL: " + url + " iscache: " + isCache + " photoView "
							+ photoView);
		}
		// An empty or null URL clears the view. Otherwise isCache picks the cached domain-image
		// request or a plain load by URL.
		if (TextUtils.isEmpty(url)) {
			photoView.resetToEmpty();

		} else {
			if (isCache) {
				NetUtils.asyncDomainImageRequestByUrl(photoView, url, isCache);
			} else {
				NetUtils.populateImageViewByUrl(this, photoView, url);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the pending photo Uri is kept. The offer and image paths are not written to the
		// bundle.
		outState.putParcelable("local_image_url", mLocalImageUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the image caches after the activity is torn down.
		ImageCache.getInstance().clearFastCache(this);
		ImageUtils.clearUploaderCache(this);
	}

	@Override
	public void onBackPressed() {

		// Reports RESULT_OK with an empty intent, unlike returnToParentScreen, which also puts the
		// offer under "item".
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

	private void returnToParentScreen() {
		Intent intent = new Intent();

		// After a save this offer carries the new API id. After a delete it is a fresh empty
		// offer.
		intent.putExtra("item", mTelnamesOffer);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void uploadImage(final String absolutePath) {
		// A path starting with http is first downloaded, saved to a file, and that file is
		// uploaded. Any other path is taken as a local file and uploaded directly.
		if (absolutePath != null && absolutePath.startsWith("http")) {
			mLoadingProgress.show();

			ImageLoader imageLoader = TelnamesApp.getImageLoader();
			imageLoader.get(absolutePath, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mLoadingProgress.dismiss();

					ErrorDialog
							.toastMessage(TelnamesOfferAddEditActivity.this,
									getString(R.string.error_image_upload_failed_no_retry));
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					mLoadingProgress.dismiss();
					// Volley's ImageLoader can report a response with a null bitmap before the
					// download completes. Such a call uploads nothing.
					if (response.getBitmap() != null) {
						File imagePath = ImageUtils.saveBmpToFile(
								TelnamesOfferAddEditActivity.this,
								response.getBitmap());

						if (imagePath != null) {
							// The saved copy becomes the local preview source, shown once the
							// chain reaches CACHED_IMAGE__STORE.
							mLocalFileAddress = imagePath.getAbsolutePath();

							mLoadingProgress.show();

							RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__UPLOAD,
									new UploadImageContentBuilder(imagePath),
									new RenterioImageParser(),
									TelnamesOfferAddEditActivity.this,
									TelnamesOfferAddEditActivity.this);
						} else {
							ErrorDialog.toastMessage(
									TelnamesOfferAddEditActivity.this,
									getString(R.string.error_image_upload_failed_no_retry));
						}
					}
				}
			});
		} else {
			mLocalFileAddress = absolutePath;
			File file = new File(absolutePath);
			mLoadingProgress.show();
			RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__UPLOAD,
					new UploadImageContentBuilder(file),
					new RenterioImageParser(), this, this);
		}
	}

	/**
	 * The camera writes to one fixed file name in the images cache folder, or in the external
	 * storage root when that folder is not available. Each new photo therefore overwrites the last
	 * one. The result is read from this file, so its Uri is kept in mLocalImageUrl.
	 */
	private void takePhoto() {
		// Take a picture with the camera and put it into cached directory
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File dir = ImageUtils.getCacheDir(this, "images");
		if (dir == null)
			dir = Environment.getExternalStorageDirectory();
		File photo = new File(dir, "renterio_offer.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		mLocalImageUrl = Uri.fromFile(photo);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	private void loadPhotoFromStorage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, LOAD_PICTURE);
	}

	/**
	 * Cancelled results are ignored. LOAD_PICTURE takes the Uri from the returned intent, while
	 * TAKE_PICTURE reuses the one set in takePhoto.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case TAKE_PICTURE : {
				if (resultCode == Activity.RESULT_OK) {
					setSelectedImageFromUri(mLocalImageUrl);
				}
				break;
			}
			case LOAD_PICTURE : {
				if (resultCode == Activity.RESULT_OK) {
					mLocalImageUrl = data.getData();
					setSelectedImageFromUri(mLocalImageUrl);
				}
				break;
			}
		}
	}

	/**
	 * A content Uri is resolved to a file path through the MediaStore DATA column. Any other
	 * absolute Uri uses its own path. Both paths go through ImageUtils.RotateBitmap, whose result
	 * is the path that gets uploaded.
	 */
	private void setSelectedImageFromUri(Uri imageUri) {
		if (imageUri != null) {
			String imageAbsolutePath = "";
			if (imageUri.isAbsolute()) {

				if (imageUri.getScheme().equals("content")) {
					String[] proj = { Images.Media.DATA,
							Images.Media._ID, Images.ImageColumns.ORIENTATION };
					Cursor cursor = managedQuery(imageUri, proj, null, null,
							null);

					int bitmapIndex = cursor == null ? -1 : cursor
							.getColumnIndex(Images.Media.DATA);
					// A missing DATA column or an empty cursor shows the upload-failed toast and
					// stops before any upload.
					if (bitmapIndex < 0 || !cursor.moveToFirst()) {
						ErrorDialog.toastMessage(this,
								getString(R.string.error_image_upload_failed_no_retry));
						return;
					}
					cursor.getColumnIndexOrThrow(Images.Media._ID);
					imageAbsolutePath = cursor.getString(bitmapIndex);
					imageAbsolutePath = ImageUtils.RotateBitmap(this,
							imageAbsolutePath, imageUri);

				} else {
					imageAbsolutePath = imageUri.getPath();

					imageAbsolutePath = ImageUtils.RotateBitmap(this,
							imageAbsolutePath, imageUri);

				}
			}

			// RotateBitmap returning null is reported as out of memory, and a garbage collection
			// is requested.
			if (imageAbsolutePath == null) {
				ErrorDialog.showError(this, R.string.error_image_outofmemory);
				System.gc();

			} else {
				uploadImage(imageAbsolutePath);
			}
		}
	}

	/**
	 * Third step of the chain. Its ImageParser result holds the location that onJsonOpSuccessful
	 * copies into mRemoteImageUrl.
	 */
	private void storeCachedImage() {
		ImageParser imageParser = new ImageParser();
		mLoadingProgress.show();
		RestCallBuilder.buildAndSend(TelnamesApi.Method.CACHED_IMAGE__STORE,
				new CachedImageStoreContentBuilder(), imageParser, this, this);
	}

	/**
	 * @see com.renterio.telnames.http.JsonListener#onJsonOpSuccessful(com.renterio.telnames.http.experimental.core.RestCall)
	 */
	@Override
	public void onJsonOpSuccessful(RestCall<TelnamesApi.Method> restCall) {
		new ImageParser();
		// Each successful step starts the next one: the upload asks for its status, the status
		// triggers the cached store, and the store gives the final image location.
		switch (restCall.getRemoteMethod()) {
			// Uploaded the image, and now requesting the upload status
			case IMAGE__UPLOAD :
				RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__GET_UPLOAD_STATUS,
						new EmptyContentBuilder(), new RenterioBaseParser(),
						this, this);
				break;
			case IMAGE__GET_UPLOAD_STATUS :
				// The dialog is dismissed here and shown again by storeCachedImage for the next
				// call.
				if (mLoadingProgress != null && mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
				storeCachedImage();
				break;
			case CACHED_IMAGE__STORE :
				if (mLoadingProgress != null && mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
				// This call was built with an ImageParser in storeCachedImage, so the cast
				// matches.
				ImageParser parser = (ImageParser) restCall.getParser();
				mRemoteImageUrl = parser.getImageLocation();
				previewCachedImage();
				break;

			default :
				break;
		}
	}

	private void previewCachedImage() {
		RestController.buildRequest(
				TelnamesApi.Method.AVATAR__CACHED_IMAGE);

		// Writes the new location into the offer and shows the local file in the large preview. If
		// that file cannot be read, the preview falls back to the remote location.
		mTelnamesOffer.setImageUri(mRemoteImageUrl);
		if (TelnamesApp.DEBUG_MODE) {
			AppLog.e(TelnamesOfferAddEditActivity.class.getSimpleName(),
					"Preview Cached Image: " + mRemoteImageUrl);
		}
		populatePhotoImageLocal(mUploadedImage, mLocalFileAddress);
	}

	private void populatePhotoImageLocal(LoadableImageView imageView, String fileAddress) {
		File file = new File(fileAddress);
		if (file != null && file.exists()) {

			Uri uri = Uri.fromFile(file);
			Bitmap bitmap = null;
			if (uri != null) {
				// Decodes the file with ImageUtils.bitmapFromStream. When no bitmap comes back,
				// the remote location is loaded instead, as a cached domain image.
				bitmap = ImageUtils.bitmapFromStream(uri,
						8,
						R.drawable.photo_placeholder,
						this);
			}

			if (bitmap != null) {
				imageView.setImageDrawable(bitmap);
			} else {
				populatePhotoImage(imageView, mRemoteImageUrl,
						true);
			}
		} else {
			populatePhotoImage(imageView, mRemoteImageUrl, true);
		}
	}

	@Override
	public void onJsonOpFailure(int code, RestCall restCall) {
		if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
			mLoadingProgress.dismiss();
		}

		// Forgetting the local file makes later previews fall back to mRemoteImageUrl, which still
		// holds the last successful location.
		mLocalFileAddress = "";

		if (TelnamesApp.DEBUG_MODE && restCall != null
				&& restCall.getRemoteMethod() != null) {
			AppLog.d("image upload call failed "
					+ restCall.getRemoteMethod()
							.toString());
		}

		// A plain Object is not a String. Without a string message from an image parser, the retry
		// dialog branch is taken.
		Object errorObject = new Object();

		if (restCall != null && restCall.getParser() != null) {
			if (restCall.getParser() instanceof RenterioImageParser) {
				errorObject = ((RenterioImageParser) restCall.getParser())
						.getMessage();
			}

			if (restCall.getParser() instanceof ImageParser) {
				errorObject = ((ImageParser) restCall.getParser())
						.getMessage();
			}
		}

		if (errorObject != null
				&& errorObject instanceof String
				&& !TextUtils
						.isEmpty((String) errorObject)) {

			ErrorDialog.toastMessage(
					TelnamesOfferAddEditActivity.this, errorObject
							.toString());
		} else {
			// The retry dialog receives the failed call itself along with the retry id.
			RetryDialog.create(this, IMAGE_UPLOAD_RETRY,
					R.string.error_image_upload_failed,
					false, restCall).show();
		}
	}

	private void storeTelnameOffer() {

		ContextResponseListener listener = new ContextResponseListener(this) {
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				// Only a TelnamesOffersParser response counts as a successful save. Its API id is
				// copied into the offer, so the returned item is known as stored, and a non-empty
				// server message is shown first.
				if (response != null
						&& response instanceof TelnamesOffersParser) {
					TelnamesOffersParser dvHandler = (TelnamesOffersParser) response;
					int apiId = dvHandler.getApiId();

					mTelnamesOffer.setApiId(apiId);

					if (dvHandler.getMessage() != null
							&& dvHandler.getMessage() instanceof String
							&& !TextUtils.isEmpty(dvHandler.getMessage())) {
						ErrorDialog.toastMessage(
								TelnamesOfferAddEditActivity.this,
								dvHandler.getMessage().toString());
					}

					returnToParentScreen();
				} else {
					ErrorDialog
							.toastMessage(
									TelnamesOfferAddEditActivity.this,
									R.string.messages_unable_to_perfom);
				}
			}

			@Override
			public boolean onFailure(int errorCode,
					Object errorObject, RestCall restCall) {
				// Same handling as the load listener: a string error is shown as is, anything else
				// as the generic message, and true is always returned.
				if (!super.onFailure(errorCode, errorObject)) {
					String msg = TelnamesOfferAddEditActivity.this
							.getResources()
							.getString(R.string.messages_unable_to_perfom);

					if (errorObject != null
							&& errorObject instanceof String
							&& !TextUtils
									.isEmpty((String) errorObject)) {
						ErrorDialog
								.toastMessage(
										TelnamesOfferAddEditActivity.this,
										errorObject
												.toString());
					} else {
						ErrorDialog.toastMessage(
								TelnamesOfferAddEditActivity.this, msg);
					}
				}
				return true;
			}
		};
		DataStore.getInstance().storeTelnamesOffer(listener, mTelnamesOffer);
	}

	@Override
	protected void acceptActionPressed() {
		// Validation comes first, so the offer is changed and sent only when every rule passes.
		// Otherwise a general missing-fields error is added.
		if (formIsValid()) {
			gatherFormData();
			storeTelnameOffer();
		} else {
			ErrorDialog.showError(this, R.string.error_required_fields_missing);
		}
	}

	private void gatherFormData() {
		mTelnamesOffer.setTitle(mTextHeadline.getText().toString());

		mTelnamesOffer.setDesc(mTextTheDeal.getText().toString());
		if (!TextUtils.isEmpty(mTextTaC.getText().toString())) {
			mTelnamesOffer.setTerms(mTextTaC.getText().toString());
		} else {
			mTelnamesOffer.setTerms("");
		}
		mTelnamesOffer.setPromoCode(mTextPromotion.getText().toString());

		// The image URI is kept only for the image type and cleared for no image or the logo.
		if (mTelnamesOffer.getImageType() == TelnamesOffer.TELNAMES_OFFER_IMAGE_IMAGE) {
			mTelnamesOffer.setImageUri(mRemoteImageUrl);
		} else {
			mTelnamesOffer.setImageUri("");
		}

		// The link is kept only for click-here. Any other redeem type sends an empty link.
		if (mTelnamesOffer.getRedeemType() == TelnamesOffer.TELNAMES_OFFER_REDEEM_CLICK_HERE) {
			mTelnamesOffer.setOfferLink(mTextRedeemLink.getText().toString());
		} else {
			mTelnamesOffer.setOfferLink("");
		}
	}

	private boolean formIsValid() {
		// Every rule is checked without stopping early, so each empty field gets its own error
		// marker.
		boolean isValid = true;

		String title = mTextHeadline.getText().toString();
		String desc = mTextTheDeal.getText().toString();
		mTextTaC.getText().toString();
		String redeemlink = mTextRedeemLink.getText().toString();

		String empty = getString(R.string.error_enter_valid_value);

		if (TextUtils.isEmpty(title)) {
			mTextHeadline.setError(empty);
			isValid = false;
		}

		if (TextUtils.isEmpty(desc)) {
			mTextTheDeal.setError(empty);
			isValid = false;
		}
		if (mTelnamesOffer.getRedeemType() == TelnamesOffer.TELNAMES_OFFER_REDEEM_CLICK_HERE && TextUtils.isEmpty(redeemlink)) {
			mTextRedeemLink.setError(empty);
			isValid = false;
		}

		// An image type with no remote location means no upload has reached CACHED_IMAGE__STORE
		// yet.
		if ((mTelnamesOffer.getImageType() == TelnamesOffer.TELNAMES_OFFER_IMAGE_IMAGE)
				&& TextUtils.isEmpty(mRemoteImageUrl)) {
			ErrorDialog.showError(this, R.string.error_domain_image_empty);
			isValid = false;
		}

		return isValid;
	}

	@Override
	protected void deleteActionPressed() {
		// Deletion needs the confirm dialog's positive button. On success the offer is replaced
		// with an empty one before returning to the caller.
		if (mTelnamesOffer != null) {
			DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ResponseListener listener = new ContextResponseListener(
							TelnamesOfferAddEditActivity.this) {
						@Override
						public void onSuccess(Object response) {
							super.onSuccess(response);
							mTelnamesOffer = new TelnamesOffer();
							returnToParentScreen();
						}

						@Override
						public boolean onFailure(int errorCode,
								Object errorObject, RestCall restCall) {
							if (!super.onFailure(errorCode, errorObject,
									restCall)) {
								String msg = TelnamesOfferAddEditActivity.this
										.getResources()
										.getString(
												R.string.messages_unable_to_perfom);

								if (errorObject != null
										&& errorObject instanceof String
										&& !TextUtils
												.isEmpty((String) errorObject)) {
									ErrorDialog
											.toastMessage(
													TelnamesOfferAddEditActivity.this,
													errorObject
															.toString());
								} else {
									ErrorDialog
											.toastMessage(
													TelnamesOfferAddEditActivity.this,
													msg);
								}
							}
							return true;
						}
					};
					DataStore.getInstance().removeTelnamesOffer(listener,
							mTelnamesOffer);
				}
			};

			AlertDialog dialog = ErrorDialog.buildDeleteOkCancel(this,
					R.string.message_dialog_delete_offer,
					onPositiveClickListener, null);

			dialog.show();
		}
	}
}
