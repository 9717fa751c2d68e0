/*
 * Checked exception that RequestBuilder raises with a message naming the problem with the request.
 */
package com.renterio.telnames.http.experimental.core;

/**
 * Thrown when a {@link Request} cannot be turned into an HTTP request: no request or URL, a bad
 * URL, or a method that cannot be sent.
 */
public class RequestBuilderException extends Exception {

    public RequestBuilderException(String message) {
        super(message);
    }
}
