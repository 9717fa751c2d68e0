package com.renterio.telnames.http.experimental.core;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.http.JsonListener;
import com.renterio.telnames.http.experimental.parser.AbstractJsonResponseParser;
import com.renterio.telnames.lib.ResponseListener;

/**
 * A request with the parser for its response, the listeners to tell, the object that owns it and
 * the domain that was current when it was built, which its response belongs to.
 * Calls are compared by identity, as JsonHandler tracks them in a set.
 */
public class RestCall<E extends Enum<E>> {

    private final Object mOwner;
    private final Request mRequest;
    private final AbstractJsonResponseParser mParser;
    private final ResponseListener mListener;
    private JsonListener<E> mJsonListener;
    private E mRemoteMethod;
    private final String mDomain = TelnamesApp.getCurrentDomain();

    public RestCall(Object owner, Request request, AbstractJsonResponseParser parser) {
        this(owner, request, parser, null);
    }

    public RestCall(Object owner, Request request, AbstractJsonResponseParser parser, ResponseListener listener) {
        mOwner = owner;
        mRequest = request;
        mParser = parser;
        mListener = listener;
    }

    public RestCall<E> setJsonListener(JsonListener<E> jsonListener) {
        mJsonListener = jsonListener;
        return this;
    }

    public JsonListener<E> getJsonListener() {
        return mJsonListener;
    }

    public RestCall<E> setRemoteMethod(E remoteMethod) {
        mRemoteMethod = remoteMethod;
        return this;
    }

    public E getRemoteMethod() {
        return mRemoteMethod;
    }

    public Request getRequest() {
        return mRequest;
    }

    public AbstractJsonResponseParser getParser() {
        return mParser;
    }

    public String getDomain() {
        return mDomain;
    }

    public ResponseListener getListener() {
        return mListener;
    }

    public boolean isOwnedBy(Object owner) {
        return mOwner == owner;
    }
}
