/*
 * Checked exception for a call that cannot be serviced, carrying only a message.
 */
package com.renterio.telnames.http.experimental.core;

/**
 * Thrown when a {@link RestCall} cannot be serviced at all, for example when it is null.
 */
public class RestException extends Exception {

    public RestException(String message) {
        super(message);
    }
}
