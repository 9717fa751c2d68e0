/*
 * Carries one outgoing call from ServiceApi.buildRequest to RequestBuilder, which converts it to
 * an Apache request. The header list is a copy of the list given to the constructor and only grows
 * by appending. RequestBuilder sets the headers one by one, so when a name repeats, the later
 * entry is the one sent.
 */
package com.renterio.telnames.http.experimental.core;

import org.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One request to a service: method, absolute URL, headers and body. Built fresh by
 * {@link RestController#buildRequest} for every call, so callers may change it freely.
 */
public class Request {

    /**
     * ALL is used only to register default headers for every method; a request is never sent
     * with it.
     */
    public enum Method {
        ALL,
        /**
         * The only method RequestBuilder can turn into an HTTP request; any other value makes it
         * throw.
         */
        POST,
    }

    public static class Header {
        private final String mName;
        private final String mValue;

        public Header(String name, String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Set once, so the id a caller got from sendRequest is the one the callback reads, and a
     * resent request keeps it.
     */
    private final String mRequestId = UUID.randomUUID().toString();
    private final Method mMethod;
    private final String mUrl;
    /**
     * Returned live by getHeaders, so changes made through that list reach the sent request.
     */
    private final List<Header> mHeaders = new ArrayList<Header>();
    /**
     * Null unless set, in which case RequestBuilder sends a POST without a body.
     */
    private HttpEntity mContentEntity;

    public Request(Method method, String url, List<Header> headers) {
        mMethod = method;
        mUrl = url;
        mHeaders.addAll(headers);
    }

    public String getRequestId() {
        return mRequestId;
    }

    public Method getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<Header> getHeaders() {
        return mHeaders;
    }

    /**
     * Added after the defaults, so a header of the same name replaces the default when sent.
     */
    public void addHeaderList(List<Header> headers) {
        mHeaders.addAll(headers);
    }

    public HttpEntity getContentEntity() {
        return mContentEntity;
    }

    public void setContentEntity(HttpEntity contentEntity) {
        mContentEntity = contentEntity;
    }
}
