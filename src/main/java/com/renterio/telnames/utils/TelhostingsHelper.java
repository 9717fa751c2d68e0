/*
 * Loads the list of hosting services from the bundled telhostings XML resource and looks entries
 * up by service URL. parseTelhostingsXml walks the document's start tags and turns each one that
 * has attributes into a TelnamesTelhosting. It caches that list in mTelhostings, and
 * getTelhostingDetails parses lazily before searching the cache. Parse errors are logged, and
 * whatever was collected before the failure is kept.
 */
package com.renterio.telnames.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.model.TelnamesTelhosting;
import com.cyvafen.tel.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TelhostingsHelper {
	
	private ArrayList<TelnamesTelhosting> mTelhostings = new ArrayList<TelnamesTelhosting>();

    public ArrayList<TelnamesTelhosting> parseTelhostingsXml() {
    	
    	// The list is replaced rather than appended to, so repeated calls do not duplicate
    	// entries.
    	mTelhostings = new ArrayList<TelnamesTelhosting>();
    	
        int eventType;

        // get reference to app context
        Context appContext = TelnamesApp.getAppContext();

        // create XmlPullParser instance
        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlResourceParser xpp = appContext.getResources().getXml(R.xml.telhostings);

            // processing entire XML
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

//            	0   --> START_DOCUMENT
//            	1   --> END_DOCUMENT
//            	2   --> START_TAG
//            	3   --> END_TAG
//            	4   --> TEXT

                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {
                	// Any start tag with attributes becomes an entry, whatever its element name;
                	// tags without attributes return null and are skipped.
                	TelnamesTelhosting hosting = getAttributes(xpp);

                	if (hosting != null) {
                		mTelhostings.add(hosting);
                	}
                }

                // next() advances to the following event; the loop ends at END_DOCUMENT or when an
                // exception jumps to the handlers below.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            Log.w("parseCountriesXml", "Error while retrieving data from ", e);
        } catch (IOException e) {
            Log.w("parseCountriesXml", "Error while retrieving data from ", e);
        }

    	return mTelhostings;
    }

    /**
     * This method reads attributes for START_TAG if available
     *
     * @param xpp the XmlPullParser
     * @return the parsed hosting, or null if the tag has no attributes
     */
    private TelnamesTelhosting getAttributes(XmlPullParser xpp) {
    	
    	TelnamesTelhosting hosting = null;
        // get attributes
        int attributeCount = xpp.getAttributeCount();
        if (attributeCount > 0) {
        	hosting = new TelnamesTelhosting();

            // Attribute names are matched ignoring case; attributes with other names leave the
            // matching field unset.
            for (int x=0; x <attributeCount; x++) {
                if ("name".equalsIgnoreCase(xpp.getAttributeName(x))) {
                	hosting.setName(xpp.getAttributeValue(x));
                }
                if ("url".equalsIgnoreCase(xpp.getAttributeName(x))) {
                	hosting.setServiceUrl(xpp.getAttributeValue(x));
                }
                if ("support".equalsIgnoreCase(xpp.getAttributeName(x))) {
                	hosting.setSupportEmail(xpp.getAttributeValue(x));
                }
            }
        }

        return hosting;
    }

	public TelnamesTelhosting getTelhostingDetails(String aServiceUrl) {
		
		TelnamesTelhosting hostins = null;
		
		// Parsing happens only while the cache is empty, so a resource with no entries is parsed
		// again on every call.
		if ((mTelhostings == null) || mTelhostings.size() == 0) {
			parseTelhostingsXml();
		}
		
		// The loop never breaks, so when several entries share the URL (ignoring case) the last
		// one wins; null means no match.
		for (TelnamesTelhosting telnamesTelhosting : mTelhostings) {
			if (telnamesTelhosting.getServiceUrl().equalsIgnoreCase(aServiceUrl)) {
				hostins = telnamesTelhosting;
			}
		}
		return hostins;
	}

}
