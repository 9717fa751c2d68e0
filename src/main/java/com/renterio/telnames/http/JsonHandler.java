package com.renterio.telnames.http;

import android.os.Handler;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.http.experimental.NetCommsHandler;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.parser.AbstractJsonResponseParser;
import com.renterio.telnames.utils.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Handler class that ensures that all events are forwarded onto the UI thread from the NetCommsWorker thread.
 *
 */
public class JsonHandler implements CommsListener {

	private static JsonHandler mInstance = null;

	private final HashSet<RestCall> mPendingServiceCalls;
	private final NetCommsHandler mCommsHandler;
	private final Handler mUiHandler;

	private JsonHandler() {
		mPendingServiceCalls = new HashSet<RestCall>();
		mCommsHandler = new NetCommsHandler(this);
		mCommsHandler.start();
		// gets the handler of the main UI thread
		mUiHandler = new Handler();
	}

	/**
	 * The constructor's Handler binds to the Looper of the calling thread, so the first call must
	 * come from the UI thread for callbacks to run there.
	 */
	public static JsonHandler getInstance() {
		if (mInstance == null) {
			mInstance = new JsonHandler();
		}
		return mInstance;
	}

    /**
     * Queues the call for sending, tracks it as pending and returns its request id.
     */
    public String sendRequest(RestCall serviceCall) {
		// Callbacks are delivered only for calls still in mPendingServiceCalls when the posted
		// runnable runs. A call dropped from the set gets no callback.
		mCommsHandler.sendRequest(serviceCall);
		mPendingServiceCalls.add(serviceCall);
        return serviceCall.getRequest().getRequestId();
    }

    @Override
    public void onError(RestCall aRestCall, InputStream aStream, int aResponseCode) {
		String errorString = null;

		if (aStream != null) {
			try {
				char[] lChunk = new char[4096];
				StringBuilder lBuilder = new StringBuilder();
				InputStreamReader lRead = new InputStreamReader(aStream, "UTF8");

				int lCharsRead = lRead.read(lChunk, 0, lChunk.length);
				while (lCharsRead != -1) {
					lBuilder.append(lChunk, 0, lCharsRead);
					lCharsRead = lRead.read(lChunk, 0, lChunk.length);
				}

				errorString = lBuilder.toString();

			} catch (IOException io) {
                AppLog.exception(JsonHandler.class.getSimpleName(), io,
                        "exception on reading inputstream when handling error");
			}
		}

		if (errorString != null) {
            if (TelnamesApp.DEBUG_MODE) {
                AppLog.w("Request completely failed: " + aResponseCode + "\n"
                        + errorString);
            }
		}

		// The failure is posted even when the body was missing or unreadable. The body is only
		// logged.
		mUiHandler.post(new JsonOpFailure(aResponseCode, aRestCall,
				mPendingServiceCalls));
    }

    @Override
    public void onDataReceived(RestCall aRestCall) {
		// If the parser throws, the call is delivered as a failure with code -1, so it does not
		// stay pending.
		try {
			AbstractJsonResponseParser lParser = aRestCall.getParser();

            // A response whose parser reports failure is delivered as a failure with code -1.
            mUiHandler.post(lParser.isSuccessful() ? new JsonOpSuccessful(
                    aRestCall, mPendingServiceCalls) : new JsonOpFailure(-1,
					aRestCall, mPendingServiceCalls));
		} catch (Exception e) {
			// an exception here suggests a structural change to the JSON
			// response; it is delivered as a failure with code -1
			mUiHandler.post(new JsonOpFailure(-1, aRestCall, mPendingServiceCalls));
		}
    }

	public void cancelPendingRequests(Object aOwner) {
		Iterator<RestCall> lRequests = mPendingServiceCalls.iterator();
		while (lRequests.hasNext()) {
			RestCall lRestCall = lRequests.next();
			if (lRestCall.isOwnedBy(aOwner)) {
				// Removing through the iterator avoids a ConcurrentModificationException. Doing it
				// before cancelling means a result already posted for this call finds it gone and
				// is dropped.
				lRequests.remove();
				mCommsHandler.cancelRequest(lRestCall);
			}
		}
	}

	public boolean requestsPending(Object aOwner) {
		for (RestCall lRestCall : mPendingServiceCalls) {
			if (lRestCall.isOwnedBy(aOwner)) {
				return true;
			}
		}
		return false;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Runable which handles successful requests done on UI thread
	 *
	 */
	static class JsonOpSuccessful implements Runnable {

		private final RestCall mRestCall;
		private final HashSet<RestCall> mPendingServiceCalls;

		JsonOpSuccessful(RestCall aRestCall, HashSet<RestCall> aPendingRequests) {
			mRestCall = aRestCall;
			mPendingServiceCalls = aPendingRequests;
		}

		@Override
		public void run() {
			// remove succeeds only once per call, so each call gets at most one callback, and none
			// after it was cancelled.
			if (mPendingServiceCalls.remove(mRestCall)) {
				mRestCall.getJsonListener().onJsonOpSuccessful(mRestCall);
			}
		}
	}

	/**
	 * Runable which handles failure requests done on UI thread
	 *
	 */
	static class JsonOpFailure implements Runnable {

		private final RestCall mRestCall;
		private final int mCode;
		private final HashSet<RestCall> mPendingServiceCalls;

		JsonOpFailure(int aCode, RestCall aRestCall,
				HashSet<RestCall> aPendingRequests) {
			mCode = aCode;
			mRestCall = aRestCall;
			mPendingServiceCalls = aPendingRequests;
		}

		@Override
		public void run() {
			if (mPendingServiceCalls.remove(mRestCall)) {
				mRestCall.getJsonListener().onJsonOpFailure(mCode, mRestCall);
			}
		}
	}
}
