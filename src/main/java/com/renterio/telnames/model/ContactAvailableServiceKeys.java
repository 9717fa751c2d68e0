/*
 * Builds, on first request, one shared list of known service keys, each paired with a label string
 * and an icon resource. The ContactServiceKey constructor that takes a key and a terminal flag
 * scans this list in order, copies the label and icon from the first entry whose key matches
 * case-insensitively, and marks the key as known.
 */
package com.renterio.telnames.model;

import com.cyvafen.tel.R;

import java.util.ArrayList;

public class ContactAvailableServiceKeys {

	private static ArrayList<ContactServiceKey> mArrayAvailableService = null;

	public static ArrayList<ContactServiceKey> getServiceKeys(){
		if (mArrayAvailableService == null){
			createServiceKeysMap();
		}
		return mArrayAvailableService;
	}

	private static void createServiceKeysMap() {
		if (mArrayAvailableService == null) {
			mArrayAvailableService = new ArrayList<ContactServiceKey>();
			
			mArrayAvailableService.add(new ContactServiceKey("voice", R.string.contact_category_phone, R.drawable.bg_contact_type_phone));
			// Because that lookup stops at the first match, a "voice" key always gets the phone
			// label and icon from the entry above and never this mobile one.
			mArrayAvailableService.add(new ContactServiceKey("voice", R.string.contact_category_mobile, R.drawable.bg_contact_type_mobile));
			mArrayAvailableService.add(new ContactServiceKey("sms-tel", R.string.contact_category_sms, R.drawable.bg_contact_type_sms));
			mArrayAvailableService.add(new ContactServiceKey("email", R.string.contact_category_email, R.drawable.bg_contact_type_email));
			mArrayAvailableService.add(new ContactServiceKey("fax", R.string.contact_category_fax, R.drawable.bg_contact_type_fax));
			mArrayAvailableService.add(new ContactServiceKey("web", R.string.contact_category_web_link, R.drawable.bg_contact_type_web_page));
			
			// The same holds here: a "web" key resolves to the web link entry above, so these
			// later "web" entries are never reached by a key lookup.
			mArrayAvailableService.add(new ContactServiceKey("web", R.string.contact_category_facebook, R.drawable.bg_contact_type_facebook));
			mArrayAvailableService.add(new ContactServiceKey("web", R.string.contact_category_linkedin, R.drawable.bg_contact_type_linkedin));
			mArrayAvailableService.add(new ContactServiceKey("web", R.string.contact_category_twitter, R.drawable.bg_contact_type_twitter));
			mArrayAvailableService.add(new ContactServiceKey("web", R.string.contact_category_google_plus, R.drawable.bg_contact_type_googleplus));
			mArrayAvailableService.add(new ContactServiceKey("skype-voice", R.string.contact_category_skype, R.drawable.bg_contact_type_skype));
			mArrayAvailableService.add(new ContactServiceKey("ftp", R.string.contact_category_ftp, R.drawable.bg_contact_type_ftp));
			mArrayAvailableService.add(new ContactServiceKey("web-ssl", R.string.contact_category_secureWeb, R.drawable.bg_contact_type_secure_web));
			
			// This entry also matches keys that were passed as null with the terminal flag false,
			// since the constructor turns those into "ntn".
			mArrayAvailableService.add(new ContactServiceKey("ntn", R.string.contact_category_tel_link, R.drawable.bg_contact_type_tel_link));
		}
	}

}
