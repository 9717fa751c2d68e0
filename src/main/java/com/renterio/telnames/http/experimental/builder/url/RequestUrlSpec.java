/*
 * Pairs a fixed relative path with a root URL that can change later; SlashUrlBuildStrategy joins
 * the two.
 */
package com.renterio.telnames.http.experimental.builder.url;

/**
 * Where one call goes: a path relative to a root URL.
 */
public class RequestUrlSpec {

    private final String mRelativePath;
    /**
     * Empty until setRootUrl is called, in which case the built URL starts with "/" followed by
     * the path.
     */
    private String mRootUrl = "";

    public RequestUrlSpec(String relativePath) {
        mRelativePath = relativePath;
    }

    public RequestUrlSpec setRootUrl(String rootUrl) {
        mRootUrl = rootUrl;
        return this;
    }

    public String getRootUrl() {
        return mRootUrl;
    }

    public String getRelativePath() {
        return mRelativePath;
    }
}
