/*
 * Checked exception carrying only a message, for parsers to signal a response they cannot read.
 */
package com.renterio.telnames.http.experimental.parser;

/**
 * Thrown by a parser that cannot handle the shape of a response.
 */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
