/*
 * Converts the app's request model into an executable HttpPost that carries the URL, body and
 * headers. Every case it cannot convert is reported as a RequestBuilderException instead of a
 * runtime exception.
 */
package com.renterio.telnames.http.experimental.core;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Turns a {@link Request} into the Apache HTTP request that NetCommsHandler executes.
 */
public class RequestBuilder {

    /**
     * No Content-Type is added here: Apache takes the entity's own only when the request has
     * none, which lets a call that removed the JSON default send its multipart boundary.
     */
    public static HttpUriRequest getInitializedHttpRequest(Request request) throws RequestBuilderException {
        if (request == null || request.getUrl() == null) {
            throw new RequestBuilderException("Request and its URL must not be null");
        }

        HttpRequestBase httpRequest;
        try {
            switch (request.getMethod()) {
                case POST:
                    HttpPost post = new HttpPost(request.getUrl());
                    if (request.getContentEntity() != null) {
                        post.setEntity(request.getContentEntity());
                    }
                    httpRequest = post;
                    break;
                default:
                    throw new RequestBuilderException("Method cannot be sent: " + request.getMethod());
            }
        } catch (IllegalArgumentException e) {
            // HttpPost rejects a malformed URL string with IllegalArgumentException; it is
            // rewrapped here with the URL so callers handle a single checked exception.
            throw new RequestBuilderException("Invalid URL " + request.getUrl() + ": " + e.getMessage());
        }

        // setHeader replaces any earlier header of the same name, so if the list holds Accept
        // twice, the last value wins.
        for (Request.Header header : request.getHeaders()) {
            httpRequest.setHeader(header.getName(), header.getValue());
        }
        return httpRequest;
    }
}
