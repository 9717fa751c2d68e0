/*
 * A Parcelable data holder for one payment item: product name and type, price and currency as
 * text, merchant id, discount, image URL, shipping, terms, and a provider code that defaults to
 * PayPal. writeToParcel and the public Parcel constructor move the fields in one shared order.
 * Several setters turn empty input, or the text "null" in any case, into an empty string. Currency
 * and price are stored as given.
 */
package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TelnamesPayment implements Parcelable {

	// Constants
	public static final int TELNAMES_PAYMENT_SHIPPING_DEFAULT = 0;
	

	// Static Constants
	public static final int TELNAMES_PAYMENT_PRODUCT_TYPE_BUY_NOW = 1;
	/**
	 * Product type codes, with BUY_NOW = 1 defined just above. The default constructor picks
	 * BUY_NOW, and setProductType stores any int without checking it.
	 */
	public static final int TELNAMES_PAYMENT_PRODUCT_TYPE_DONATE = 2;
	public static final int TELNAMES_PAYMENT_PRODUCT_TYPE_VOUCHER = 3;
	public static final int TELNAMES_PAYMENT_PRODUCT_TYPE_PAYMENT = 4;
	
	public static final int TELNAMES_PAYMENT_IMAGE_NO_IMAGE = 0;
	public static final int TELNAMES_PAYMENT_IMAGE_IMAGE = 1;
	
	/**
	 * The only provider code defined. There is no setter, so mProvider changes only through a
	 * parcel.
	 */
	public static final int TELNAMES_PAYMENT_PROVIDER_PAYPAL = 1;
	public static final int TELNAMES_PAYMENT_DISPLAY_PREFERENSE = 9;

	// Data Members
	private int mApiId = 0;
	private int mDisplayPreference = TELNAMES_PAYMENT_DISPLAY_PREFERENSE;
	private int mProvider = TELNAMES_PAYMENT_PROVIDER_PAYPAL;
	
	private String mDomainName;
	private String mCurrency;
	private String mDesc;
	/**
	 * Discount is an int, while price stays text, and nothing here parses it as a number.
	 */
	private int mDiscount;
	private String mImageUrl;
	private String mMerchantId;
	private String mPrice;
	private String mProductName;
	
	private int mProductType;
	private int mShipping;
	private String mTerms;

	// default constructor
	public TelnamesPayment() {

		// All text fields start as empty strings except mDomainName, which stays null until
		// setDomainName runs or a parcel supplies it.
		mProvider = TELNAMES_PAYMENT_PROVIDER_PAYPAL;
		mApiId = 0;
		mCurrency = "";
		mDesc = "";
		mDiscount = 0;
		mDisplayPreference = TELNAMES_PAYMENT_DISPLAY_PREFERENSE;
		mImageUrl = "";
		mMerchantId = "";
		mPrice = "";
		mProductName = "";
		mProductType = TELNAMES_PAYMENT_PRODUCT_TYPE_BUY_NOW;
		mShipping = TELNAMES_PAYMENT_SHIPPING_DEFAULT;
		mTerms = "";

	}

	/**
	 * Must read in exactly the order writeToParcel writes. Moving one read shifts every later
	 * field onto the wrong value.
	 */
	public TelnamesPayment(Parcel aParcel) {
		
		mDomainName = aParcel.readString();
		mApiId = aParcel.readInt();
		mCurrency = aParcel.readString();
		mDesc = aParcel.readString();
		mDiscount = aParcel.readInt();
		mDisplayPreference = aParcel.readInt();
		mImageUrl = aParcel.readString();
		mMerchantId = aParcel.readString();
		mPrice = aParcel.readString();
		mProductName = aParcel.readString();
		
		mProductType = aParcel.readInt();
		mProvider = aParcel.readInt();
		mShipping = aParcel.readInt();
		mTerms = aParcel.readString();

	}
	
    public static final Creator<TelnamesPayment> CREATOR = new Creator<TelnamesPayment>() {
        @Override
        public TelnamesPayment createFromParcel(Parcel aIn) {
            return new TelnamesPayment(aIn);
        }

        @Override
        public TelnamesPayment[] newArray(int size) {
            return new TelnamesPayment[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

	/**
	 * Defines the parcel layout shared with the constructor above: strings and ints interleave,
	 * and the order must change in both places together.
	 */
	@Override
	public void writeToParcel(Parcel aOut, int aFlags) {
		aOut.writeString(mDomainName);
		aOut.writeInt(mApiId);
		aOut.writeString(mCurrency);
		aOut.writeString(mDesc);
		aOut.writeInt(mDiscount);
		aOut.writeInt(mDisplayPreference);
		aOut.writeString(mImageUrl);
		aOut.writeString(mMerchantId);
		aOut.writeString(mPrice);
		aOut.writeString(mProductName);
		
		aOut.writeInt(mProductType);
		aOut.writeInt(mProvider);
		aOut.writeInt(mShipping);
		aOut.writeString(mTerms);
		
	}

	public String getDomainName() {
		return mDomainName;
	}

	/**
	 * An empty or null argument, or "null" in any case, becomes "". For example, "NULL" is stored
	 * as "", unlike the offer date setters, which store null.
	 */
	public void setDomainName(String aDomainName) {
		
        if (TextUtils.isEmpty(aDomainName) || "null".equalsIgnoreCase(aDomainName)) {
        	mDomainName = "";
        	
        } else {
        	mDomainName = aDomainName;
        }
	}

	public String getCurrency() {
		return mCurrency;
	}

	/**
	 * Stored as given, with no normalisation, so null or the text "null" is kept as is.
	 */
	public void setCurrency(String aCurrency) {
		mCurrency = aCurrency;
	}

	public String getDesc() {
		return mDesc;
	}

	/**
	 * The same empty and "null" to "" rule also applies in setImageUrl, setMerchantId,
	 * setProductName and setTerms below.
	 */
	public void setDesc(String aDesc) {
		
        if (TextUtils.isEmpty(aDesc) || "null".equalsIgnoreCase(aDesc)) {
        	mDesc = "";
        	
        } else {
        	mDesc = aDesc;
        }
	}

	public int getDiscount() {
		return mDiscount;
	}

	public void setDiscount(int aDiscount) {
		mDiscount = aDiscount;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String aImageUrl) {
		
        if (TextUtils.isEmpty(aImageUrl) || "null".equalsIgnoreCase(aImageUrl)) {
        	mImageUrl = "";
        	
        } else {
        	mImageUrl = aImageUrl;
        }
	}

	public String getMerchantId() {
		return mMerchantId;
	}

	public void setMerchantId(String aMerchantId) {
		
        if (TextUtils.isEmpty(aMerchantId) || "null".equalsIgnoreCase(aMerchantId)) {
        	mMerchantId = "";
        	
        } else {
        	mMerchantId = aMerchantId;
        }
	}

	public String getPrice() {
		return mPrice;
	}

	/**
	 * Stored unchanged, including null, because no normalisation is applied here.
	 */
	public void setPrice(String aPrice) {
		mPrice = aPrice;
	}

	public String getProductName() {
		return mProductName;
	}

	public void setProductName(String aProductName) {
		
        if (TextUtils.isEmpty(aProductName) || "null".equalsIgnoreCase(aProductName)) {
        	mProductName = "";
        	
        } else {
        	mProductName = aProductName;
        }
	}

	public int getProductType() {
		return mProductType;
	}

	public void setProductType(int aProductType) {
		mProductType = aProductType;
	}

	public int getShipping() {
		return mShipping;
	}

	public void setShipping(int aShipping) {
		mShipping = aShipping;
	}

	public String getTerms() {
		return mTerms;
	}

	public void setTerms(String aTerms) {
		
        if (TextUtils.isEmpty(aTerms) || "null".equalsIgnoreCase(aTerms)) {
        	mTerms = "";
        	
        } else {
        	mTerms = aTerms;
        }
	}

	public int getDisplayPreference() {
		return mDisplayPreference;
	}

	/**
	 * With no matching setter, this returns the PayPal default or whatever value the parcel
	 * carried.
	 */
	public int getProvider() {
		return mProvider;
	}

	public int getApiId() {
		return mApiId;
	}

	public void setApiId(int aApiId) {
		mApiId = aApiId;
	}

	/**
	 * Stored without checking the value. Default instances hold
	 * TELNAMES_PAYMENT_DISPLAY_PREFERENSE.
	 */
	public void setDisplayPreference(int aDisplayPreference) {
		mDisplayPreference = aDisplayPreference;
	}

}
