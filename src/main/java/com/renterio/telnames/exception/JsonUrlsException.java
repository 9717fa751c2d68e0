/*
 * Checked exception that carries a message, a cause or both. All four constructors pass straight
 * to Exception, and the fixed serialVersionUID pins its serialized form.
 */
package com.renterio.telnames.exception;

public class JsonUrlsException extends Exception {

    private static final long serialVersionUID = 519980849172793082L;

    public JsonUrlsException() {}

    public JsonUrlsException(String detailMessage) {
        super(detailMessage);
    }

    public JsonUrlsException(Throwable throwable) {
        super(throwable);
    }

    public JsonUrlsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
