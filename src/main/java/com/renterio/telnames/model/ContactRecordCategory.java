package com.renterio.telnames.model;

import com.cyvafen.tel.R;

/**
 * Category Utils class.
 * Maps service keys, locations and categories of a contact to a category with label and icon for the GUI.
 */
public class ContactRecordCategory {
	
	
	/**
	 * Categories that we know of. Anything not matching one of them is UNKNOWN.
	 */
	public enum Type {
		
		/**
		 * Columns are service key, location, category, sub-category, label and icon.
		 * detectCategory reads only the MOBILE location, the FACEBOOK, TWITTER, LINKEDIN and
		 * SECURE_WEB sub-categories, and the GOOGLE_PLUS, WEB_LINK and WEB_PAGE categories.
		 * Changing those strings changes which backend values match.
		 */
		UNKNOWN("", 											"",  		"",  "",   R.string.contact_category_empty, R.drawable.bg_contact_type_unkown),
		PHONE("voice", 											"", 		"",  "",   R.string.contact_category_phone, R.drawable.bg_contact_type_phone),
		MOBILE("voice",											"x-mobile", "", 	"",   R.string.contact_category_mobile, R.drawable.bg_contact_type_mobile),
		SMS("sms-tel", 											"", 		"",  "",   R.string.contact_category_sms, R.drawable.bg_contact_type_sms),
		EMAIL("email", 											"", 		"",  "",   R.string.contact_category_email, R.drawable.bg_contact_type_email),
		FAX("fax", 												"", 		"",  "",   R.string.contact_category_fax, R.drawable.bg_contact_type_fax),
		WEB_PAGE("web",											"", 		"website", "",   R.string.contact_category_webPage,R.drawable.bg_contact_type_web_page ),
		FACEBOOK("web",											"", 		"facebook", "facebook",     R.string.contact_category_facebook, R.drawable.bg_contact_type_facebook ),
		LINKEDIN("web", 										"",			"linkedin", "linkedin",     R.string.contact_category_linkedin, R.drawable.bg_contact_type_linkedin ),
		TWITTER("web", 											"", 		"twitter", "twitter",   R.string.contact_category_twitter, R.drawable.bg_contact_type_twitter ),
		GOOGLE_PLUS("web", 										"", 		"googleplus", "",      R.string.contact_category_google_plus, R.drawable.bg_contact_type_googleplus ),
		SKYPE("skype-voice",									"", 		"", "",    R.string.contact_category_skype  , R.drawable.bg_contact_type_skype),
		TEL_LINK("",											"", 		"", "",	   R.string.contact_category_tel_link, R.drawable.bg_contact_type_tel_link),
		SECURE_WEB("web-ssl",									"", 		"securewebsite", "securewebsite", R.string.contact_category_secureWeb, R.drawable.bg_contact_type_secure_web),
		FTP("ftp",												"", 		"", "",     R.string.contact_category_ftp, R.drawable.bg_contact_type_ftp),
		WEB_LINK("web",											"", 		"weblink", "",     R.string.contact_category_web_link, R.drawable.bg_contact_type_web_page);
		 

		private final String mServiceKey;
		private final String mLocation;
		private final String mCategory;
		private final String mSubCategory;
		private final int mLabel;
		private final int mIcon;
		
		private Type(final String serviceKey, final String location, final String category, final String subCategory, final int label, int icon) {
			this.mServiceKey = serviceKey;
			this.mLocation = location;
			this.mCategory = category;
			this.mSubCategory = subCategory;
			this.mLabel = label;
			this.mIcon = icon;
		}
		
		public String getServiceKey() {
			return mServiceKey;
		}
		
		public String getLocation() {
			return mLocation;
		}
		
		public String getCategory() {
			return mCategory;
		}
		
		public String getSubCategory() {
			return mSubCategory;
		}
		
		public int getLabel() {
			return mLabel;
		}
		
		public int getIcon() {
			return mIcon;
		}
	}
	
	
	/**
	 * Detect the category of a contact by the information of the locations and service keys
	 * 
	 * @param aContact the contact to be examined
	 * @param category the category saved by the backend
	 * @param locations the optional locations saved by the backend
	 * @param serviceKeys the service keys save by the backend
	 * @return the category as {@link Type} which has the label and icon name to be used by the GUI
	 */
	public static Type detectCategory(Contact aContact, String category, String[] locations, String[] serviceKeys){
	
		// Branches are tried in order and the first match wins. Keys {"email", "voice"} give PHONE
		// or MOBILE, never EMAIL.
		Type foundType = Type.UNKNOWN;
		
		
		/*
		 * Voice: Phone or Mobile
		 */
		if( haveElement("voice", serviceKeys) && !haveElement(ContactRecordCategory.Type.MOBILE.getLocation(), locations)){
			foundType = Type.PHONE;
		}
		
		else if( haveElement("voice", serviceKeys) && haveElement(ContactRecordCategory.Type.MOBILE.getLocation(), locations)){
			foundType = Type.MOBILE;
		}

		/*
		 * sms
		 */
		else if(haveElement("sms-tel", serviceKeys)){
			foundType = Type.SMS;
		}

		/*
		 * Email
		 */
		else if(haveElement("email", serviceKeys)){
			foundType = Type.EMAIL;
		}
		
		/*
		 * Fax		
		 */
		else if(haveElement("fax", serviceKeys)){
			foundType = Type.FAX;
		}

		
		/*
		 * WEB related
		 */
		else if(haveElement("web", serviceKeys)){
			// Once "web" is present, category must be non-null. A category matching none of these,
			// such as "blog", leaves UNKNOWN. For example, "facebook" gives FACEBOOK and "website"
			// gives WEB_PAGE.
			if (category.equals(ContactRecordCategory.Type.FACEBOOK.getSubCategory())) {
				foundType = Type.FACEBOOK;
			}
			else if (category.equals(ContactRecordCategory.Type.TWITTER.getSubCategory())) {
				foundType = Type.TWITTER;
			}
			else if (category.equals(ContactRecordCategory.Type.LINKEDIN.getSubCategory())) {
				foundType = Type.LINKEDIN;
			}
			else if (category.equals(ContactRecordCategory.Type.GOOGLE_PLUS.getCategory())) {
				foundType = Type.GOOGLE_PLUS;
			}
			else if (category.equals(ContactRecordCategory.Type.WEB_LINK.getCategory())) {
				foundType = Type.WEB_LINK;
			}
			else if (category.equals(ContactRecordCategory.Type.WEB_PAGE.getCategory())) {
				foundType = Type.WEB_PAGE;
			}
			
		}
		
		/*
		 * Skype voice
		 */
		else if(haveElement("skype-voice", serviceKeys)){
			foundType = Type.SKYPE;
		}
		
		/*
		 * Secure web link
		 */
		else if(haveElement("web-ssl", serviceKeys) && category.equals(ContactRecordCategory.Type.SECURE_WEB.getSubCategory())){
			foundType = Type.SECURE_WEB;
		}		
		
		/*
		 * FTP
		 */
		else if(haveElement("ftp", serviceKeys)){
			foundType = Type.FTP;
		}
		
		/*
		 * not yet figured out category, check for tel link
		 */
		else if (locations != null && locations.length == 1 && serviceKeys.length == 1 && category.length() == 0){
			if(aContact.isTerminal() == false){
				foundType = Type.TEL_LINK;
			}
		}
		
		return foundType;
	}
	

	/**
	 * check if needle is in the haystack
	 * 
	 * @param needle
	 * @param haystack
	 * @return true, false
	 */
	private static boolean haveElement(final String needle, final String haystack[]) {
		// A null needle or haystack gives false. Elements must be non-null and match exactly, case
		// included. The loop stops at the first match, so this acts as a plain contains.
		boolean result = false;
		boolean found = false;
		
		if (needle != null && haystack != null) {
			for (String s : haystack) {
				if (s.equals(needle)) {
					found = true;
				} else {
					found = false;
				}
				if (found) {
					break;
				}
			}

			result = found;
		}

		return result;
	}

}
