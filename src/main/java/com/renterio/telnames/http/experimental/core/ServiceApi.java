/*
 * Defines a remote service as a table of calls keyed by enum constants, plus default headers per
 * method, and produces a fresh Request for a key on demand. The constructor runs defaultHeaders
 * first and then setRootUrl, which runs initMethods. Subclasses must therefore build their calls
 * from getRootUrl inside initMethods, and every change of root runs initMethods again. Headers
 * resolve in layers: the defaults for ALL, then those for the call's method, then the call's own
 * removals and replacements.
 */
package com.renterio.telnames.http.experimental.core;

import com.renterio.telnames.http.experimental.builder.url.RequestUrlSpec;
import com.renterio.telnames.http.experimental.builder.url.strategy.SlashUrlBuildStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A service's calls, one per key of E, with the headers every call starts from. Subclasses
 * register both in defaultHeaders and initMethods.
 */
public abstract class ServiceApi<E extends Enum<E>> {

    /**
     * One call of the API: its key, HTTP method, URL and its own header changes.
     */
    public static class Call<K extends Enum<K>> {
        private K mKey;
        private Request.Method mMethod;
        private RequestUrlSpec mUrlSpec;
        /**
         * Names are matched exactly, case included, against the default header names.
         */
        private final List<String> mRemovedHeaders = new ArrayList<String>();
        /**
         * Applied after removals, so a name that is both removed and replaced is still sent, with
         * the replacement value.
         */
        private final Map<String, String> mReplacedHeaders = new HashMap<String, String>();

        public Call<K> setKey(K key) {
            mKey = key;
            return this;
        }

        public Call<K> setMethod(Request.Method method) {
            mMethod = method;
            return this;
        }

        public Call<K> setUrlSpec(RequestUrlSpec urlSpec) {
            mUrlSpec = urlSpec;
            return this;
        }

        public Call<K> removeHeader(String name) {
            mRemovedHeaders.add(name);
            return this;
        }

        public Call<K> replaceHeader(String name, String value) {
            mReplacedHeaders.put(name, value);
            return this;
        }
    }

    private String mRootUrl;
    private final SlashUrlBuildStrategy mUrlBuildStrategy;
    private final Map<Request.Method, Map<String, String>> mDefaultHeaders = new HashMap<Request.Method, Map<String, String>>();
    private final Map<E, Call<E>> mCalls = new HashMap<E, Call<E>>();

    public ServiceApi(String rootUrl, SlashUrlBuildStrategy urlBuildStrategy) {
        mUrlBuildStrategy = urlBuildStrategy;
        defaultHeaders();
        setRootUrl(rootUrl);
    }

    protected abstract void defaultHeaders();

    protected abstract void initMethods();

    /**
     * The root is kept without a trailing "/", as initMethods appends paths that start with one.
     * All calls are registered again for the new root.
     */
    void setRootUrl(String rootUrl) {
        mRootUrl = rootUrl.replaceAll("/+$", "");
        initMethods();
    }

    protected String getRootUrl() {
        return mRootUrl;
    }

    protected void addDefaultHeader(Request.Method method, String name, String value) {
        Map<String, String> headers = mDefaultHeaders.get(method);
        if (headers == null) {
            // Insertion order is kept, so headers are sent in the order they were first added;
            // adding a name again changes only its value.
            headers = new LinkedHashMap<String, String>();
            mDefaultHeaders.put(method, headers);
        }
        headers.put(name, value);
    }

    protected void addApiCall(Call<E> call) {
        // mCalls is never cleared, so each initMethods run overwrites calls key by key, and a
        // later call with the same key replaces the earlier one.
        mCalls.put(call.mKey, call);
    }

    /**
     * A new request for the key: the defaults for ALL, then those for the call's method, less the
     * call's removed headers, with its replacements applied.
     */
    Request buildRequest(E key, String... urlParams) {
        Call<E> call = mCalls.get(key);
        if (call == null) {
            throw new IllegalArgumentException("No call registered for " + key);
        }

        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Request.Method method : new Request.Method[] { Request.Method.ALL, call.mMethod }) {
            if (mDefaultHeaders.containsKey(method)) {
                // A method default with the same name as an ALL default overrides its value but
                // keeps its earlier position. If the call's method is ALL, the same map is added
                // twice, which changes nothing.
                headers.putAll(mDefaultHeaders.get(method));
            }
        }
        headers.keySet().removeAll(call.mRemovedHeaders);
        headers.putAll(call.mReplacedHeaders);

        List<Request.Header> headerList = new ArrayList<Request.Header>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            headerList.add(new Request.Header(header.getKey(), header.getValue()));
        }
        return new Request(call.mMethod, mUrlBuildStrategy.buildUrl(call.mUrlSpec, urlParams), headerList);
    }
}
