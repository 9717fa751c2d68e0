/*
 * Builds a list of Country records from the countries XML resource and finds the countries whose
 * dialling prefix starts a given phone number. parseCountriesXml replaces mCountryList, and
 * findCountryIndexByPrefix reports matches with their positions in that list, so lookups belong
 * after loading; the positions refer to whichever list is current at that time.
 */
package com.renterio.telnames.utils;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.model.Country;
import com.cyvafen.tel.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CountriesHelper {

	/**
	 * Starts empty, so a lookup before parseCountriesXml or setCountryList finds nothing.
	 */
	private ArrayList<Country> mCountryList = new ArrayList<Country>();
	
	public void setCountryList(ArrayList<Country> aCountryList) {
		
		mCountryList = aCountryList;
		
	}
	
	public ArrayList<Country> getCountryList() {
		
		return mCountryList;
		
	}
	
	/**
	 * Every country whose non-empty prefix starts the number is returned in list order, so with
	 * prefixes "4" and "44" the number "4471" yields both. A null or empty number gives an empty
	 * list, and countries with a null or empty prefix never match.
	 */
	public ArrayList<SelectedCountry> findCountryIndexByPrefix(final String aPhoneNumber) {
		
		final ArrayList<SelectedCountry> selectedCountry = new ArrayList<SelectedCountry>();
		if(!TextUtils.isEmpty(aPhoneNumber)) {
				
			for(int i = 0; i < mCountryList.size();i++) {
					
				if (mCountryList.get(i).getCountryPrefix() != null && mCountryList.get(i).getCountryPrefix().length() > 0  && aPhoneNumber.startsWith(mCountryList.get(i).getCountryPrefix())){
					
					selectedCountry.add(new SelectedCountry(mCountryList.get(i), i));
					
				}
				
			}
				
		}
		
		return selectedCountry;
		
	}
	
	/**
	 * Any start tag with at least one attribute becomes a Country, whatever the tag's name. On a
	 * parse or read error the countries added before it are kept and returned.
	 */
	public ArrayList<Country> parseCountriesXml() {
		
		mCountryList =   new ArrayList<Country>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlResourceParser xpp = TelnamesApp.getAppContext().getResources().getXml(R.xml.countries);
		    Country country;
		    int eventType = xpp.getEventType();
		    
		    while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					
					country = getAttributes(xpp);
					if (country!=null) {
						mCountryList.add(country);
					}
					
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			Log.w("parseCountriesXml","Error while retrieving data from ",e);
		} catch (IOException e) {
			Log.w("parseCountriesXml","Error while retrieving data from ",e);
		}

		
		return mCountryList;
	}
	
	
	/**
	 * Attribute names are compared ignoring case and unknown ones are skipped; a tag with no
	 * attributes gives null so the caller adds nothing.
	 */
	private Country getAttributes(XmlPullParser aParser) {
		
		Country returnValue = null;
		
		int xmlCountryAttributes = aParser.getAttributeCount();
		if(xmlCountryAttributes > 0) {
			returnValue = new Country();
			for (int x = 0; x < xmlCountryAttributes; x++  ) {
				
				if("mcc".equalsIgnoreCase(aParser.getAttributeName(x))) {
					returnValue.setMMC(aParser.getAttributeValue(x));
				}
				if("code".equalsIgnoreCase(aParser.getAttributeName(x))) {
					returnValue.setCountryCode(aParser.getAttributeValue(x));										
				}
				if("name".equalsIgnoreCase(aParser.getAttributeName(x))) {
					returnValue.setCountryName(aParser.getAttributeValue(x));
				}
				if("prefix".equalsIgnoreCase(aParser.getAttributeName(x))) {
					returnValue.setCountryPrefix(aParser.getAttributeValue(x));
				}
				
			}
		}
		return returnValue;
		
	}
	
	/**
	 * An inner class, so each instance also holds a reference to the helper that created it.
	 */
	public class SelectedCountry {
		
		protected Country mCountry;
		protected int mIndex;
		
		public SelectedCountry(Country aCountry, int aIndex) {
			mCountry = aCountry;
			mIndex = aIndex;
		}
		
		public Country getCountry() {
			return mCountry;
		}
		
		public int getIndex() {
			return mIndex;
		}
		
	}
	
}
