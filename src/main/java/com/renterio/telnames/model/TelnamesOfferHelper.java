/*
 * Builds, on first use, one shared set of value-label choices for offer image type, redeem type
 * and discount, with the labels taken mostly from app string resources. Callers turn a stored
 * integer code into a position with the find methods, and into a display label with the get
 * methods. Both go through one linear search, which falls back to position 0 for an unknown code.
 * TelnamesApp.getAppContext() must already return a context when getInstance is first called.
 */
package com.renterio.telnames.model;

import android.content.res.Resources;

import com.renterio.telnames.TelnamesApp;
import com.cyvafen.tel.R;

public class TelnamesOfferHelper {
	
	private final Resources mResources;
	
	private static TelnamesOfferHelper mInstance = null;
	
	/**
	 * mResources has to be assigned before the populate calls, because each of them reads its
	 * labels through it.
	 */
	private TelnamesOfferHelper() {
		
		
		mResources = TelnamesApp.getAppContext().getResources();
		
		populateImageOptions();
		populateRedeemOptions();
		populateDiscountOptions();
		
	}
	
	/**
	 * Creates the helper on the first call and returns that same instance afterwards. There is no
	 * locking around the null check.
	 */
	public static TelnamesOfferHelper getInstance() {
		
		if (mInstance == null) {
			mInstance = new TelnamesOfferHelper();
		}
		
		return mInstance;
	}

	/**
	 * Scans in order and returns the first index whose value matches. A missing value yields 0,
	 * not -1. For example, discount 15 is not listed, so it maps to index 0, "Not specified".
	 */
	private int findItemInArray(ValueLabelChoices[] theArray, int aValue) {
		
		int result = 0;
		
		for (int i = 0; i < theArray.length; i++) {
			if (theArray[i].getValue() == aValue) {
				result = i;
				break;
			}
		}
		
		return result;
	}

	public int findImageTypeOption(int aValue) {
		
		return findItemInArray(mImageOptions, aValue);
	}

	public int findDiscountOption(int aValue) {
		
		return findItemInArray(mDiscountOptions, aValue);
	}

	public int findRedeemOption(int aValue) {
		
		return findItemInArray(mRedeemOptions, aValue);
	}
	
	/**
	 * Because the search returns 0 when nothing matches, an unknown code such as 7 gets the first
	 * entry's label, here the no-image text.
	 */
	public String getImageTypeOption(int aValue) {
		
		int index = findItemInArray(mImageOptions, aValue);
		
		return (index >= 0 ? mImageOptions[index].getSpinnerText() : "");
	}
	
	public String getDiscountOption(int aValue) {
		
		int index = findItemInArray(mDiscountOptions, aValue);
		
		return (index >= 0 ? mDiscountOptions[index].getSpinnerText() : "");
	}
	
	public String getRedeemOption(int aValue) {
		
		int index = findItemInArray(mRedeemOptions, aValue);
		
		return (index >= 0 ? mRedeemOptions[index].getSpinnerText() : "");
	}
	
	/**
	 * Entries sit in code order 0, 1, 2, so each image type's index equals its code.
	 */
	private void populateImageOptions() {

	    mImageOptions = new ValueLabelChoices[] {
	    		new ValueLabelChoices(mResources.getString(R.string.telnames_offer_no_image), TelnamesOffer.TELNAMES_OFFER_IMAGE_NO_IMAGE),
	    	    	new ValueLabelChoices(mResources.getString(R.string.offer_image_options_current_avatar), TelnamesOffer.TELNAMES_OFFER_IMAGE_DOMAIN_LOGO),
	    	    	new ValueLabelChoices(mResources.getString(R.string.offer_image_options_upload_image), TelnamesOffer.TELNAMES_OFFER_IMAGE_IMAGE)
	    };
		
	}
	
	/**
	 * Index equals code here too, so findRedeemOption(3) returns 3, the email entry.
	 */
	private void populateRedeemOptions() {
		
		mRedeemOptions = new ValueLabelChoices[] {
				new ValueLabelChoices(mResources.getString(R.string.offer_redeem_options_please_select), TelnamesOffer.TELNAMES_OFFER_REDEEM_NO_REDEEM),
				new ValueLabelChoices(mResources.getString(R.string.telnames_offer_redeem_click_here), TelnamesOffer.TELNAMES_OFFER_REDEEM_CLICK_HERE),
				new ValueLabelChoices(mResources.getString(R.string.telnames_offer_redeem_call_us), TelnamesOffer.TELNAMES_OFFER_REDEEM_CALL_US),
				new ValueLabelChoices(mResources.getString(R.string.telnames_offer_redeem_email_us), TelnamesOffer.TELNAMES_OFFER_REDEEM_EMAIL_US),
				new ValueLabelChoices(mResources.getString(R.string.telnames_offer_redeem_visit_us), TelnamesOffer.TELNAMES_OFFER_REDEEM_VISIT_US)
		};
	}
	
	/**
	 * Labels here are literal text rather than resources, and index differs from value. For
	 * example, findDiscountOption(25) returns 3 and getDiscountOption(25) returns "25%".
	 */
	private void populateDiscountOptions() {
		
		mDiscountOptions = new ValueLabelChoices[] {
				new ValueLabelChoices("Not specified", 0),
				new ValueLabelChoices("10%", 10),
				new ValueLabelChoices("20%", 20),
				new ValueLabelChoices("25%", 25),
				new ValueLabelChoices("33%", 33),
				new ValueLabelChoices("50%", 50),
				new ValueLabelChoices("66%", 66),
				new ValueLabelChoices("70%", 70),
				new ValueLabelChoices("75%", 75)
		};
	}
	
	/**
	 * Filled once in the constructor. These are public, so outside code can replace or change them
	 * for every user of the singleton.
	 */
	public ValueLabelChoices[] mImageOptions;
	
	public ValueLabelChoices[] mRedeemOptions;
	
	public ValueLabelChoices[] mDiscountOptions;
	
	/**
	 * A non-static inner class, so each choice holds a reference to its helper instance. toString
	 * returns the label, so views that render items through toString show the label text.
	 */
	public class ValueLabelChoices {
		
		String spinnerText;
		int value;
		
		public ValueLabelChoices(String aSpinnerText, int aValue) {
			
			spinnerText = aSpinnerText;
			value = aValue;
		}
		
		public String getSpinnerText() {
			return spinnerText;
		}

		public int getValue() {
			return value;
		}
		
		@Override
		public String toString() {
			return spinnerText;
		}
	}
}
