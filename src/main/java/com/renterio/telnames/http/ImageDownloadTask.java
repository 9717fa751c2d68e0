/*
 * Fetches an image over HTTP on a background thread and hands the decoded bitmap, or a failure
 * with the status code, to a listener on the UI thread. A caller builds the task with a URL,
 * optionally marked as session-bound so the session cookie held by TelnamesApp is sent, and then
 * calls run once.
 */
package com.renterio.telnames.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.NetUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads one image and decodes it. A null bitmap means failure, reported with the HTTP status,
 * or -1 when no response came.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

	private final ResponseListener mListener;
	private final String mUrl;
	private final boolean mIsCache;
	/**
	 * Stays -1 when the request threw before any response arrived. It is written in doInBackground
	 * and read in onPostExecute, and AsyncTask makes the write visible to that read.
	 */
	private int mStatusCode = -1;

	public ImageDownloadTask(ResponseListener aListener, String aUrl) {
		this(aListener, aUrl, false);
	}

	/**
	 * @param aIsCache true for the server's cached image, which belongs to the session and so is
	 *            requested with the session cookie
	 */
	public ImageDownloadTask(ResponseListener aListener, String aUrl, boolean aIsCache) {
		mListener = aListener;
		mUrl = aUrl;
		mIsCache = aIsCache;
	}

	/**
	 * Starts the task through AsyncTask.execute, so it must be called on the UI thread and only
	 * once per instance.
	 */
	public void run() {
		execute();
	}

	@Override
	protected Bitmap doInBackground(Void... aParams) {
		try {
			HttpGet httpget = new HttpGet(mUrl);
			httpget.setHeader("Accept", "*/*");
			if (mIsCache) {
				httpget.setHeader("Cookie", "JSESSIONID=" + TelnamesApp.mCookie);
			}
			HttpResponse response = NetUtils.getHttpClient().execute(httpget);
			mStatusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (mStatusCode != HttpStatus.SC_OK || entity == null) {
				AppLog.w(ImageDownloadTask.class.getSimpleName(), "Error " + mStatusCode + " while retrieving " + mUrl);
				return null;
			}
			InputStream stream = entity.getContent();
			try {
				// A 200 response whose body is not a decodable image gives null here, so the
				// listener sees onFailure with status 200.
				return BitmapFactory.decodeStream(stream);
			} finally {
				stream.close();
			}
		} catch (IOException ex) {
			AppLog.exception(ImageDownloadTask.class.getSimpleName(), ex, "Error while retrieving " + mUrl);
		} catch (IllegalArgumentException ex) {
			AppLog.exception(ImageDownloadTask.class.getSimpleName(), ex, "Invalid url " + mUrl);
		} catch (OutOfMemoryError ex) {
			// Caught so that a bitmap too large for memory ends as an ordinary failure instead of
			// escaping the background thread.
			AppLog.e(ImageDownloadTask.class.getSimpleName(), "out of mem");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap aBitmap) {
		if (aBitmap != null) {
			mListener.onSuccess(aBitmap);
		} else {
			mListener.onFailure(mStatusCode, null);
		}
	}
}
