package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The Class Contact.
 */
public class Contact implements Parcelable {

	/** The m api id. */
	private int mApiId = 0;

	/** The m terminal. */
	private boolean mTerminal = true;

	/** The m group ids. */
	private int[] mGroups = {};

	/** The m profile ids. */
	private int[] mProfiles = {};

	/** The m service keys. */
	private ContactServiceKey[] mServiceKeys;

	/** The m value. */
	private String mValue;

	/** The m short label. */
	private String mShortLabel;

	/** The m is Global? */
	private boolean mGlobal = false;

	/** The m Locations of the contact detail */
	private ContactLocation[] mLocations;

	/** The m editable flag */
	private boolean mEditable = true;

	/** The m long label */
	private String mLongLabel = "N/A";
	
	/** The m category of the contact */
	private ContactRecordCategory.Type mCategory = ContactRecordCategory.Type.UNKNOWN;

	/** The m delete pending flag */
	private boolean mIsDeletePending = false;
	
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them, so any change must be made
	 * in both places. mIsDeletePending is not in the parcel, so a restored contact always has it
	 * false.
	 */
	private Contact(Parcel inParcel ) {
		this.mApiId = inParcel.readInt();
		// The array must have length 1 to match the one-element arrays written for each boolean.
		// It is reused for all three flags.
		boolean[] tmpBool = new boolean[1];
		inParcel.readBooleanArray(tmpBool);
		this.mTerminal = tmpBool[0];
		this.mServiceKeys = inParcel.createTypedArray(ContactServiceKey.CREATOR);
		this.mValue = inParcel.readString();
		this.mShortLabel = inParcel.readString();
		this.mGroups = inParcel.createIntArray();
		this.mProfiles = inParcel.createIntArray();
		inParcel.readBooleanArray(tmpBool);
		this.mGlobal = tmpBool[0];
		this.mLocations = inParcel.createTypedArray(ContactLocation.CREATOR);
		inParcel.readBooleanArray(tmpBool);
		this.mEditable = tmpBool[0];
		this.mLongLabel = inParcel.readString();
		// The name comes from the enum's toString, so renaming a Type constant changes what is
		// written and what valueOf accepts.
		this.mCategory = ContactRecordCategory.Type.valueOf(inParcel.readString());
	}	

	/**
	 * Gets the api id.
	 * 
	 * @return the api id
	 */
	public int getApiId() {
		return mApiId;
	}

	/**
	 * Sets the api id.
	 * 
	 * @param aApiId
	 *            the new api id
	 */
	public void setApiId(int aApiId) {
		this.mApiId = aApiId;
	}

	/**
	 * Checks if is terminal.
	 * 
	 * @return true, if is terminal
	 */
	public boolean isTerminal() {
		// A first service key of "ntn" clears mTerminal for good; this method never sets it back
		// to true. The call can also add a placeholder key through getFirstServiceKey.
		if ("ntn".equals(getFirstServiceKey().getKey())){
			mTerminal = false;
		} 
		return mTerminal;
	}

	/**
	 * Sets the terminal.
	 * 
	 * @param aTerminal
	 *            the new terminal
	 */
	public void setTerminal(boolean aTerminal) {
		this.mTerminal = aTerminal;
	}

	/**
	 * Gets the service keys.
	 * 
	 * @return the service keys
	 */
	public ContactServiceKey[] getServiceKeys() {
		return mServiceKeys;
	}

	/**
	 * Gets the first service key.
	 * 
	 * @return the first service key
	 */
	public ContactServiceKey getFirstServiceKey() {
		// Ensure we have at least 1 service key
		if (mServiceKeys == null || mServiceKeys.length == 0) {
			// This mutates the contact: an empty or null key array is replaced by one "unknown"
			// placeholder, and getServiceKeys returns it afterwards.
			this.mServiceKeys = new ContactServiceKey[1];
			this.mServiceKeys[0] = new ContactServiceKey();
		}

		return this.mServiceKeys[0];
	}

		/**
	 * Gets the first contact location.
	 * 
	 * @return the first contact location
	 */
	public ContactLocation getFirstLocation() {
		// Ensure we have at least 1 location
		if (mLocations == null || mLocations.length == 0) {
			// Like getFirstServiceKey, this stores a placeholder location with empty name and
			// value rather than returning null.
			this.mLocations = new ContactLocation[1];
			this.mLocations[0] = new ContactLocation();
		}

		return this.mLocations[0];
	}

	
	
	/**
	 * Sets the service keys.
	 * 
	 * @param aServiceKeys
	 *            the new service keys
	 */
	public void setServiceKeys(String aServiceKeys[]) {
		// A null argument leaves the current keys unchanged. Each key is built with the current
		// mTerminal, so setTerminal(false) must come first if null entries are to become "ntn".
		if (aServiceKeys != null) {
			this.mServiceKeys = new ContactServiceKey[aServiceKeys.length];

			for (int i = 0; i < aServiceKeys.length; ++i) {
				this.mServiceKeys[i] = new ContactServiceKey(aServiceKeys[i],mTerminal);
			}
		}
	}

	/**
	 * Gets the value.
	 * 
	 * @return the value
	 */
	public String getValue() {
		return mValue;
	}

	/**
	 * Sets the value.
	 * 
	 * @param aValue
	 *            the new value
	 */
	public void setValue(String aValue) {
		// Both null and the literal text "null" in any case are stored as an empty string.
		if (aValue == null || (aValue!=null && aValue.equalsIgnoreCase("null"))){
			mValue = "";
		} else {
			mValue = aValue;
		}

	}

	/**
	 * Gets the group ids.
	 * 
	 * @return the group ids
	 */
	public int[] getGroups() {
		return mGroups;
	}

	/**
	 * Sets the group ids.
	 * 
	 * @param aGroups
	 *            the new group ids
	 */
	public void setGroups(int aGroups[]) {
		// The array is stored as given. A null value is accepted, and hasGroup treats it as no
		// groups.
		this.mGroups = aGroups;
	}

	/**
	 * Sets the group ids from the given privacy groups.
	 * 
	 * @param aGroups
	 *            the privacy groups
	 */
	public void setGroups(ArrayList<PrivacyGroup> aGroups) {
		if (aGroups != null) {
			aGroups.trimToSize();
			this.mGroups  = new int[aGroups.size()];
			for (int i = 0; i < aGroups.size();++ i){
				mGroups[i] = aGroups.get(i).getId();
			}		
		}else{
			// A null list leaves an empty array, not null.
			this.mGroups = new int[0];
		}
	}
	
	
	/**
	 * Gets the profile ids.
	 * 
	 * @return the profile ids
	 */
	public int[] getProfiles() {
		return mProfiles;
	}

	/**
	 * Sets the profile ids.
	 * 
	 * @param aProfiles
	 *            the new profile ids
	 */
	public void setProfiles(int aProfiles[]) {
		this.mProfiles = aProfiles;
	}

	
	/**
	 * Sets the category of the contact how we display it in the GUI.
	 * @param category the category
	 */
	public void setCategory(ContactRecordCategory.Type category) {
		this.mCategory = category;
	}
	
	/**
	 * Gets the category of the contact how we display it in the GUI.
	 */
	public ContactRecordCategory.Type getCategory() {
		return this.mCategory ; 
	}

	
	/**
	 * Get the is global flag.
	 * 
	 * @return the is global flag
	 */
	public boolean isGlobal() {
		return mGlobal;
	}

	/**
	 * Sets the is global flag.
	 * 
	 * @param aGlobal
	 *            the new global flag
	 */
	public void setGlobal(boolean aGlobal) {
		this.mGlobal = aGlobal;
	}

	/**
	 * Get the locations of the contact
	 */
	public ContactLocation[] getLocations() {
		return this.mLocations;
	}

	/**
	 * Sets the locations of the contact detail.
	 * 
	 * @param aLocations
	 *            the new location names
	 */
	public void setLocations(String aLocations[]) {
		if (aLocations != null) {
			this.mLocations = new ContactLocation[aLocations.length];

			for (int i = 0; i < aLocations.length; ++i) {
				this.mLocations[i] = new ContactLocation();
				this.mLocations[i].setName(aLocations[i]);
			}
		}
	}

	public boolean isEditable() {
		return mEditable;
	}
	
	public void setEditable (boolean aEditable){
		this.mEditable = aEditable;
	}

	/**
	 * Gets the label.
	 * 
	 * @return the value
	 */
	public String getLabel() {

		String tmpResult = null;

		// For example, short "Work" and long "Office" give "Work - Office". With the default long
		// label, short "Work" gives "Work - N/A". If there is no short label, the long label alone
		// is returned, and mShortLabel is set to null as a side effect. If both are absent, the
		// result is null.
		if (mShortLabel != null && mShortLabel.length() > 0 && !mShortLabel.equalsIgnoreCase("null")) {
			if (mLongLabel != null && mLongLabel.length() > 0) {
				tmpResult = mShortLabel + " - " + mLongLabel;
			} else {
				tmpResult = mShortLabel;
			}
		} else {
			if (mLongLabel != null) {
				this.mShortLabel = null;
				tmpResult = mLongLabel;
			}
		}

		return tmpResult;
	}

	public String getShortLabel() {
		return mShortLabel;
	}

	public void setShortLabel(String aLabel) {
		if (aLabel != null && !aLabel.equalsIgnoreCase("null")) {
			this.mShortLabel = aLabel;
		} else {
			this.mShortLabel = null;
		}
	}

	/**
	 * This returns the combined label from getLabel, not the raw mLongLabel.
	 */
	public String getLongLabel() {
		return getLabel();
	}

	/**
	 * Null or the literal "null" is stored as null, so getLabel may fall back to a null result.
	 */
	public void setLongLabel(String aLongLabel) {
		if (aLongLabel != null && !aLongLabel.equalsIgnoreCase("null")) {
			this.mLongLabel = aLongLabel;
		} else {
			this.mLongLabel = null;
		}		
	}

	/**
	 * Checks if the contact has the given profile.
	 * 
	 * @param aProfileId
	 *            the a profile id
	 * @return true, if the contact has the profile
	 */
	public boolean hasProfile(int aProfileId) {
		boolean tmpResult = false;

		// A null mProfiles array counts as having no profiles.
		for (int i = 0; mProfiles != null && i < mProfiles.length; ++i) {
			if (mProfiles[i] == aProfileId) {
				tmpResult = true;
				break;
			}
		}

		return tmpResult;
	}
	
	

	/**
	 * Will set/reset the delete pending flag
	 * 
	 * @param state
	 */
	public void setDeletePending(boolean state) {
		this.mIsDeletePending = state;
	}
	
	/**
	 * Returns the state of the delete pending flag
	 * @return
	 */
	public boolean isDeletePending() {
		return this.mIsDeletePending;
	}
	
	/**
	 * Checks if the contact belongs to the given group.
	 * 
	 * @param aGroupId
	 *            the a group id
	 * @return true, if the contact belongs to the group
	 */
	public boolean hasGroup(int aGroupId) {
		boolean tmpResult = false;

		for (int i = 0; mGroups != null && i < mGroups.length; ++i) {
			if (mGroups[i] == aGroupId) {
				tmpResult = true;
				break;
			}
		}

		return tmpResult;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(this.mApiId);
		// The write order here defines the parcel layout read by the private constructor.
		// mCategory must be non-null.
		dest.writeBooleanArray(new boolean[] { mTerminal });
		dest.writeTypedArray(this.mServiceKeys, flags);
		dest.writeString(this.mValue);
		dest.writeString(this.mShortLabel);
		dest.writeIntArray(this.mGroups);
		dest.writeIntArray(this.mProfiles);
		dest.writeBooleanArray( new boolean[] {this.mGlobal} );
		dest.writeTypedArray(this.mLocations,flags);
		dest.writeBooleanArray( new boolean [] {this.mEditable} );
		dest.writeString(this.mLongLabel);
		dest.writeString(this.mCategory.toString());

	}


	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		 
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
	/**
	 * Instantiates a new contact.
	 */
	public Contact() {
		super();
	}

	@Override
	public String toString() {
		StringBuilder strb = new StringBuilder();
		
		strb.append("Contact:[");
		strb.append("apiId:'").append(mApiId).append("' ");
		strb.append("terminal:'").append(mTerminal).append("' ");
		strb.append("value:'").append(mValue).append("' ");
		strb.append("shortLabel:'").append(mShortLabel).append("' ");
		strb.append("global:'").append(mGlobal).append("' ");
		strb.append("editable:'").append(mEditable).append("' ");
		strb.append("longLabel:'").append(mLongLabel).append("' ");
		strb.append("isDeletePending:'").append(mIsDeletePending).append("' ");
		strb.append("category:'").append(mCategory.toString()).append("' ");
		strb.append("serviceKeys:[").append("\n");
		// mServiceKeys may be null until setServiceKeys or getFirstServiceKey sets it.
		if (mServiceKeys != null) {
			for (ContactServiceKey key : mServiceKeys) {
				strb.append(key.toString()).append(",").append("\n");
			}
		}
		strb.append("]");
		strb.append("']");
		
		return strb.toString();
	}
	
}
