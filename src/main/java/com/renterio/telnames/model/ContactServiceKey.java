package com.renterio.telnames.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvafen.tel.R;

import java.util.ArrayList;

/**
 * The Class ContactServiceKey.
 */
public class ContactServiceKey implements Parcelable {

	public static final String PHOTO_SSL = "photo-ssl";

	/**
	 * This compares without regard to case, whereas Contact.isTerminal compares its first key to
	 * "ntn" exactly.
	 */
	public static boolean isTerminal(String aServiceKey){
		return "ntn".equalsIgnoreCase(aServiceKey);
	}

	

	/** The m id. */
	private int mId = -1;

	/** The m key. */
	private final String mKey;

	/** The m label. */
	private int mLabel;

	/** The m icon. */
	private int mIcon = R.drawable.bg_contact_type_unkown;

	/** The is known key flag. */
	private boolean mKnownKey = false;

	/**
	 * Instantiates a new contact service key.
	 */
	public ContactServiceKey() {
		// A placeholder key "unknown" with the unknown label and icon. It is never marked known.
		this.mKey = "unknown";
		this.mLabel = R.string.contact_category_unknown;
		this.mIcon = R.drawable.bg_contact_type_unkown;
		this.mKnownKey = false;
	}

	/**
	 * Instantiates a new known contact service key.
	 * 
	 * @param aKey
	 *            the a key
	 * @param aLabel
	 *            the a label
	 * @param aIcon
	 *            the a icon
	 */
	public ContactServiceKey(String aKey, int aLabel, int aIcon) {
		this.mKey = aKey;
		this.mLabel = aLabel;
		this.mId = -1;
		this.mIcon = aIcon;
		
		// Entries built for the catalogue are marked known without any lookup.
		this.mKnownKey = true;
		
	}

	/**
	 * Instantiates a new contact service key.
	 * 
	 * @param aKey
	 *            the a key
	 * @param aTerminal
	 *            the terminal flag
	 */
	public ContactServiceKey(String aKey, boolean aTerminal) {
		// A null key on a non-terminal contact becomes "ntn" and then resolves to the tel-link
		// label. A null key on a terminal contact stays null and keeps the unknown label and icon.
		this.mKey = (!aTerminal && aKey == null )? "ntn" : aKey;
		this.mLabel = R.string.contact_category_unknown;
		this.mIcon = R.drawable.bg_contact_type_unkown;
		this.mKnownKey = false;

		if (this.mKey != null) {
			// The match is case-insensitive and the first one wins. For example, "VOICE" takes the
			// phone label and icon, and "web" takes the web-link ones.
			ArrayList<ContactServiceKey> availableServiceKeys = ContactAvailableServiceKeys.getServiceKeys();

			for (int i = 0; i < availableServiceKeys.size(); ++i) {
				ContactServiceKey availableServiceKey = availableServiceKeys
						.get(i);
				if (availableServiceKey != null
						&& availableServiceKey.getKey().equalsIgnoreCase(
								mKey)) {
					mLabel = availableServiceKey.getLabel();
					this.mIcon = availableServiceKey.getIcon();
					
					this.mKnownKey = true;
					break;

				}
			}

		} 
	}

	
	public boolean isKnown(){
		return this.mKnownKey;
	}
	
	/**
	 * Gets the service key.
	 * 
	 * @return the name
	 */
	public String getKey() {
		return this.mKey;
	}

	/**
	 * Gets the icon.
	 * 
	 * @return the icon on
	 */
	public int getIconOn() {
		return this.mIcon;
	}

	/**
	 * Sets the icon.
	 * 
	 * @param aIcon
	 *            the new icon
	 */
	public void setIcon(int aIcon) {
		this.mIcon = aIcon;
	}

	/**
	 * Gets the label.
	 * 
	 * @return the label
	 */
	public int getLabel() {
		return this.mLabel;
	}

	/**
	 * Sets the label.
	 * 
	 * @param aLabel
	 *            the new label
	 */
	public void setLabel(int aLabel) {
		this.mLabel = aLabel;
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public int getmId() {
		return this.mId;
	}


	/**
	 * Sets the id
	 * @param aId
	 */
	public void setId(int aId) {
		this.mId = aId;
	}

	/**
	 * Gets the icon.
	 * 
	 * @return the icon
	 */
	public int getIcon() {
		return mIcon;
	}

	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// mKnownKey is not in the parcel, so a restored key always reports isKnown false. The
		// order must match the Parcel constructor.
		dest.writeString(this.mKey);
		dest.writeInt(this.mLabel);
		dest.writeInt(this.mId);
		dest.writeInt(this.mIcon);
	}

	/**
	 * Constructor to be used by the CREATOR
	 * 
	 * @param aIn
	 */
	private ContactServiceKey(Parcel aIn) {
		mKey = aIn.readString();
		mLabel = aIn.readInt();
		mId = aIn.readInt();
		mIcon = aIn.readInt();
	}
	
	/**
	 * Used to re-create the object
	 */
	public static final Parcelable.Creator<ContactServiceKey> CREATOR = new Parcelable.Creator<ContactServiceKey>() {

		public ContactServiceKey createFromParcel(Parcel in) {
			return new ContactServiceKey(in);
		}

		public ContactServiceKey[] newArray(int size) {
			return new ContactServiceKey[size];
		}
	};
	
	@Override
	public String toString() {

		StringBuilder strb = new StringBuilder();
		
		strb.append("ContactServiceKey:[");
		strb.append("key:'").append(mKey).append("' ");
		strb.append("label:'").append(mLabel).append("' ");
		strb.append("knownKey:'").append(mKnownKey);
		strb.append("']");
		
		return strb.toString();
	}

}
