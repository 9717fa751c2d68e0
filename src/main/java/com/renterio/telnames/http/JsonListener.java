package com.renterio.telnames.http;

import com.renterio.telnames.http.experimental.core.RestCall;

/**
 * Listener interface for receiving notification when a network request completes a response
 * received from the backend.
 *
 */
public interface JsonListener<E extends Enum<E>> {
	/**
	 * Callback invoked when a response has been received and its parser reports success
	 */
	public void onJsonOpSuccessful(RestCall<E> aRestCall);
	/**
	 * Callback invoked when the request failed or its response was not successful.
	 *
	 * @param aResponseCode Response code received from the server or -1 for unspecified
	 */
	public void onJsonOpFailure(int aResponseCode, RestCall<E> aRestCall);
}
