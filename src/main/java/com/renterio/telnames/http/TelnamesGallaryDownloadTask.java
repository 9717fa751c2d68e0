/*
 * Downloads a gallery XML document over HTTP on an AsyncTask background thread and returns every
 * non-blank text node as a list of strings, which goes to a listener on the UI thread.
 * downloadGallery sends a GET request with the session cookie. A non-200 status, a protocol or I/O
 * error, or a failure reading the body falls back to parsing the bundled gallery XML resource. The
 * string path and the resource path share one pull-parser walker, and a null result goes to
 * onFailure.
 */
package com.renterio.telnames.http;

import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.NetUtils;
import com.cyvafen.tel.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TelnamesGallaryDownloadTask extends AsyncTask<Void, Void, ArrayList<String>> {

	private final ResponseListener mListener;
	private final String mUrl;

	public TelnamesGallaryDownloadTask(ResponseListener aListener, String aUrl) {
		mListener = aListener;
		mUrl = aUrl;
	}

	/**
	 * AsyncTask only allows execute once per instance, so a new task must be created for each
	 * download.
	 */
	public void run() {
		execute();
	}

	@Override
	protected ArrayList<String> doInBackground(Void... aParams) {
		return downloadGallery(mUrl);
	}

	@Override
	protected void onPostExecute(ArrayList<String> aResponse) {
		// Any non-null list counts as success, even an empty one. Null means an unexpected error,
		// a missing entity, or a failed fallback.
		if (aResponse != null) {
			mListener.onSuccess(aResponse);
		} else {
			// The listener always receives null here.
			mListener.onFailure(aResponse);
		}
	}
	
	/**
	 * PROTECTED: Does the actual work of retrieving and parsing the response of a service call
	 *
	 * @param aUrl The service url
	 * @return List of results
	 */
	protected static ArrayList<String> downloadGallery(String aUrl) {

		ArrayList<String> result = new ArrayList<String> ();

		HttpClient httpclient = NetUtils.getHttpClient();

		// Prepare a request object
		HttpGet httpget = new HttpGet(aUrl);
		httpget.setHeader("Connection", "keep-alive");
		httpget.setHeader("Accept", "*/*");
		
		httpget.setHeader("Cookie", "JSESSIONID=" + TelnamesApp.mCookie);

		// Execute the request
		HttpResponse response;
		try {			
			response = httpclient.execute(httpget);
			// Get hold of the response entity
			int statusCode = response.getStatusLine().getStatusCode();
			// For any status other than 200 the body is ignored and the bundled gallery is
			// returned, so the listener still gets success.
			if (statusCode != HttpStatus.SC_OK) {
				AppLog.w("downloadGallery (cached)", "Error " + statusCode + " while retrieving data from " + aUrl);
				return parseGallaryResourceXml();
			}			
			HttpEntity entity = response.getEntity();

			// If the entity is null, no catch runs and the method falls through to return null.
			if (entity != null) {
				try {
					BasicResponseHandler handler = new BasicResponseHandler();
					String tmp = handler.handleResponse(response);
					// parseGallaryXml(String) catches its own parse errors and returns an empty
					// list. A malformed body therefore reaches the listener as an empty success,
					// not the fallback; only errors from handleResponse reach the catch below.
					result = parseGallaryXml(tmp);
					return result;

				} catch (Exception ex) {
					AppLog.exception("downloadGallery", ex, "Error while retrieving data from " + aUrl);
					return parseGallaryResourceXml();

				}

			}

		} catch (ClientProtocolException ex) {
		
			AppLog.exception("downloadGallery", ex, "Error while retrieving data from " + aUrl);
			return parseGallaryResourceXml();
			
		} catch (IOException ex) {
			
			AppLog.exception("downloadGallery", ex, "Error while retrieving data from " + aUrl);
			return parseGallaryResourceXml();
			
		} catch (Exception ex) {
			// In case of an unexpected exception you may want to abort
			// the HTTP request in order to shut down the underlying
			// connection // and release it back to the connection
			// manager
			httpget.abort();
			AppLog.exception("downloadGallery", ex, "Error while retrieving data from " + aUrl);
		}
		// Reached after an unexpected exception, once the request has been aborted, or when the
		// entity is null. Neither case uses the bundled fallback.
		return null;
	}
	
	/**
	 * Any exception while loading or walking R.xml.gallery makes this return null, which ends in
	 * onFailure.
	 */
	private static ArrayList<String> parseGallaryResourceXml() {
		
		ArrayList<String> result = new ArrayList<String> ();
		
		try {
			/** Handling XML */
			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
			xppf.setNamespaceAware(true);
			
			/** Using XML resource */
			android.content.res.XmlResourceParser  xrp =  TelnamesApp.getAppContext().getResources().getXml(R.xml.gallery);			
			// An XmlResourceParser is an XmlPullParser, so the bundled file goes through the same
			// walker as a downloaded string.
			result = parseGallaryXml(xrp);			
			
		} catch (XmlPullParserException ex) {
			Log.w("downloadGallery", "Error while retrieving data from ", ex);
			result = null;
		} catch (IOException ex) {
			Log.w("downloadGallery", "Error while retrieving data from ", ex);
			result = null;
		} catch (Exception ex) {
			Log.w("downloadGallery", "Error while retrieving data from xml resource", ex);
			result = null;
		}
		
		return result;
	}

	private static ArrayList<String> parseGallaryXml(String aXmlStr) {

		ArrayList<String> result = new ArrayList<String> ();

		try {
			/** Handling XML */
			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
			xppf.setNamespaceAware(true);
			XmlPullParser xpp = xppf.newPullParser();			

			/** Using string */
			xpp.setInput(new StringReader(aXmlStr));
			result = parseGallaryXml(xpp);

		} catch (XmlPullParserException ex) {
			Log.w("downloadGallery", "Error while retrieving data from ", ex);
		} catch (IOException ex) {
			Log.w("downloadGallery", "Error while retrieving data from ", ex);
		}

		return result;
	}
	
	/**
	 * Only TEXT events are collected. Tags and element nesting are ignored, so every piece of text
	 * in the document becomes one entry, in document order.
	 */
	private static ArrayList<String> parseGallaryXml(XmlPullParser aXpp) throws XmlPullParserException, IOException {
		ArrayList<String> result = new ArrayList<String> ();

		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			if(eventType == XmlPullParser.START_DOCUMENT) {
			    //document started
			    
			} else if(eventType == XmlPullParser.START_TAG) {
			    //found a tag
			    
			} else if(eventType == XmlPullParser.END_TAG) {
			    
			} else if(eventType == XmlPullParser.TEXT) {
			    //data(text) found inside tag
					String tmp = aXpp.getText().trim();
					// The blank test uses the trimmed text, but the untrimmed text is added. A
					// node "\n  a.jpg\n" is stored with its whitespace, while a whitespace-only
					// node between tags is skipped.
					if (!TextUtils.isEmpty(tmp)) {
						result.add(aXpp.getText());
					}
			}
			
			eventType = aXpp.next();
		}
		
		return result;
	}

}
