/*
 * A Parcelable data holder for one offer record: integer codes for API id, display preference,
 * business category, discount, redeem type and image type, several text fields, and an online
 * flag. writeToParcel writes the fields in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order. mGlobal, mProfiles and mGroups are
 * not written to the parcel, so a rebuilt copy holds their field defaults. The start and end date
 * setters turn empty input, or the text "null" in any case, into a real null.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TelnamesOffer implements Parcelable {

    // default constructor
    public TelnamesOffer() {
        // Title, description, link, image URI and terms start as empty strings, but domain name,
        // promo code and both dates stay null until set. Callers reading those four must allow for
        // null.
        mApiId = 0;
        mDisplayPreference = TELNAMES_OFFER_DISPLAY_PREFERENSE;
        mBusinessCategory = TELNAMES_OFFER_BUSINESS_CATEGORY;
        mOnline = true;
        mDiscount = 0;
        mRedeemType = TELNAMES_OFFER_REDEEM_NO_REDEEM;
        mImageType = TELNAMES_OFFER_IMAGE_NO_IMAGE;

        mTitle = "";
        mDesc = "";
        mOfferLink = "";
        mImageUri = "";
        mTerms = "";
    }

    // Data Members
    private int mApiId = 0;
    /**
     * Both defaults repeat what the constructor assigns. A Parcel-built instance overwrites them
     * with the parcel's values.
     */
    private int mDisplayPreference = TELNAMES_OFFER_DISPLAY_PREFERENSE;

    private String mDomainName;

    private int mBusinessCategory = TELNAMES_OFFER_BUSINESS_CATEGORY;
    private boolean mOnline = true;
    private int mDiscount = 0;
    private int mRedeemType = TELNAMES_OFFER_REDEEM_NO_REDEEM;
    private int mImageType = TELNAMES_OFFER_IMAGE_NO_IMAGE;
    private String mTitle;
    private String mDesc;
    private String mOfferLink;
    private String mImageUri;
    private String mTerms;
    private String mPromoCode;
    
    private String mStartDate;
    private String mEndDate;
    
    /**
     * Defaults to true and is not parceled, so a copy made through CREATOR always reports true.
     */
    private boolean mGlobal = true;
    int[] mProfiles = new int[]{};
    Integer[] mGroups = new Integer[]{};
    
    // Static Constants

    public static final int TELNAMES_OFFER_REDEEM_NO_REDEEM = 0;

    /**
     * Redeem type codes 0 to 4 stored in mRedeemType. TelnamesOfferHelper lists them in the same
     * order, so each code equals its index in its redeem choices.
     */
    public static final int TELNAMES_OFFER_REDEEM_CLICK_HERE = 1;

    public static final int TELNAMES_OFFER_REDEEM_CALL_US = 2;

    public static final int TELNAMES_OFFER_REDEEM_EMAIL_US = 3;

    public static final int TELNAMES_OFFER_REDEEM_VISIT_US = 4;

    /**
     * Image type codes 0 to 2 stored in mImageType. The helper's image choices also sit at indices
     * equal to these codes.
     */
    public static final int TELNAMES_OFFER_IMAGE_NO_IMAGE = 0;

    public static final int TELNAMES_OFFER_IMAGE_DOMAIN_LOGO = 1;

    public static final int TELNAMES_OFFER_IMAGE_IMAGE = 2;

    	/**
    	 * Defaults for mBusinessCategory and mDisplayPreference, used both by the field
    	 * initializers and by the default constructor.
    	 */
    	public static final int TELNAMES_OFFER_BUSINESS_CATEGORY = 1;
    	public static final int TELNAMES_OFFER_DISPLAY_PREFERENSE = 8;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering, adding or removing
     * a read without the matching write shifts every later field. The online flag arrives as a
     * boolean array, so tmpBool must have the written length of one.
     */
    private TelnamesOffer(Parcel aIn) {

        boolean[] tmpBool = new boolean[1];

        mDomainName = aIn.readString();
        mApiId = aIn.readInt();
        mDisplayPreference = aIn.readInt();
        mStartDate = aIn.readString();
        mEndDate = aIn.readString();
        mBusinessCategory = aIn.readInt();

        aIn.readBooleanArray(tmpBool);
        mOnline = tmpBool[0];

        mPromoCode = aIn.readString();
        mDiscount = aIn.readInt();
        mRedeemType = aIn.readInt();
        mImageType = aIn.readInt();

        mTitle = aIn.readString();
        mDesc = aIn.readString();
        mOfferLink = aIn.readString();
        mImageUri = aIn.readString();
        mTerms = aIn.readString();
        
    }

    /**
     * The Parcelable framework looks up this static field to rebuild offers, for example from an
     * Intent extra or saved state.
     */
    public static final Creator<TelnamesOffer> CREATOR = new Creator<TelnamesOffer>() {
        @Override
        public TelnamesOffer createFromParcel(Parcel aIn) {
            return new TelnamesOffer(aIn);
        }

        @Override
        public TelnamesOffer[] newArray(int size) {
            return new TelnamesOffer[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is the wire format shared with the private constructor above. Nulls are allowed
     * for strings, since writeString and readString carry null through.
     */
    @Override
    public void writeToParcel(Parcel aOut, int aFlags) {

        boolean[] tmpBool = new boolean[1];

        aOut.writeString(mDomainName);

        aOut.writeInt(mApiId);
        aOut.writeInt(mDisplayPreference);

        aOut.writeString(mStartDate);
        aOut.writeString(mEndDate);

        aOut.writeInt(mBusinessCategory);

        // The single flag is wrapped in a one-element array so it pairs with readBooleanArray on
        // the reading side.
        tmpBool[0] = mOnline;
        aOut.writeBooleanArray(tmpBool);

        aOut.writeString(mPromoCode);
        aOut.writeInt(mDiscount);

        aOut.writeInt(mRedeemType);
        aOut.writeInt(mImageType);

        aOut.writeString(mTitle);
        aOut.writeString(mDesc);
        aOut.writeString(mOfferLink);
        aOut.writeString(mImageUri);
        aOut.writeString(mTerms);

    }

    public String getDomainName() {
        return mDomainName;
    }

    /**
     * Stored exactly as given. Unlike the date setters, it does not normalise empty or "null"
     * text.
     */
    public void setDomainName(String mDomainName) {
        this.mDomainName = mDomainName;
    }

    public int getApiId() {
        return mApiId;
    }

    public void setApiId(int mApiId) {
        this.mApiId = mApiId;
    }

    public int getDisplayPreference() {
        return mDisplayPreference;
    }

    public void setDisplayPreference(int mDisplayPreference) {
        this.mDisplayPreference = mDisplayPreference;
    }

    public String getStartDate() {
        return mStartDate;
    }

    /**
     * An empty or null argument, or "null" in any letter case, clears the date to null. For
     * example, "NULL" becomes null, while a single space is not empty and is stored as is.
     */
    public void setStartDate(String aStartDate) {
    	
        if (TextUtils.isEmpty(aStartDate) || "null".equalsIgnoreCase(aStartDate)) {
        	mStartDate = null;
        	
        } else {
        	mStartDate = aStartDate;
        }
    }

    public String getEndDate() {
        return mEndDate;
    }

    /**
     * Same rule as setStartDate: "", null and "Null" all store null, and any other text is kept
     * unchanged.
     */
    public void setEndDate(String aEndDate) {
    	
        if (TextUtils.isEmpty(aEndDate) || "null".equalsIgnoreCase(aEndDate)) {
        	mEndDate = null;
        	
        } else {
        	mEndDate = aEndDate;
        }
    }

    public int getBusinessCategory() {
        return mBusinessCategory;
    }

    public void setBusinessCategory(int mBusinessCategory) {
        this.mBusinessCategory = mBusinessCategory;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean mOnline) {
        this.mOnline = mOnline;
    }

    public String getPromoCode() {
        return mPromoCode;
    }

    public void setPromoCode(String mPromoCode) {
        this.mPromoCode = mPromoCode;
    }

    public int getDiscount() {
        return mDiscount;
    }

    public void setDiscount(int mDiscount) {
        this.mDiscount = mDiscount;
    }

    public int getRedeemType() {
        return mRedeemType;
    }

    public void setRedeemType(int mRedeemType) {
        this.mRedeemType = mRedeemType;
    }

    public int getImageType() {
        return mImageType;
    }

    /**
     * No range check. A code outside 0 to 2 is stored, and the helper's lookup then falls back to
     * its first image choice.
     */
    public void setImageType(int aImageType) {
        mImageType = aImageType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public String getOfferLink() {
        return mOfferLink;
    }

    public void setOfferLink(String mOfferLink) {
        this.mOfferLink = mOfferLink;
    }

    public String getImageUri() {
        return mImageUri;
    }

    public void setImageUri(String mImageUri) {
        this.mImageUri = mImageUri;
    }

    public String getTerms() {
        return mTerms;
    }

    public void setTerms(String mTerms) {
        this.mTerms = mTerms;
    }

	public boolean isGlobal() {
		return mGlobal;
	}

	public void setGlobal(boolean aGlobal) {
		mGlobal = aGlobal;
	}

	/**
	 * Returns the held array itself, so changes a caller makes to its elements show in this offer.
	 */
	public Integer[] getGroups() {
		return mGroups;
	}

	public void setGroups(Integer[] aGroups) {
		mGroups = aGroups;
	}
}
