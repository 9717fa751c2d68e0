/*
 * Callbacks for the result of a REST call. onError receives the call, the error body stream and an
 * error code, and PARSE_ERROR is the code value 0.
 */
package com.renterio.telnames.http;

import com.renterio.telnames.http.experimental.core.RestCall;

import java.io.InputStream;

public interface CommsListener  {
	public static final int PARSE_ERROR = 0;
	public abstract void onDataReceived(RestCall restCall);
	public abstract void onError(RestCall restCall, InputStream errorStream, int errorCode);
}
