package com.renterio.telnames.http.experimental.builder.content;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * {@link EmptyContentBuilder} is an implementation of the {@link RequestContentBuilder} which
 * returns an empty HTTP Entity.
 *
 */
public class EmptyContentBuilder implements RequestContentBuilder {

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpEntity getEntity() {
        try {
            // Returns an empty body rather than null, so callers always have an entity to send.
            // Its content length is zero.
            return new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            // Reached only if the default charset is unsupported. It is rethrown as an unchecked
            // exception.
            throw new RuntimeException("invalid encoding for empty content builder");
        }
    }
}
