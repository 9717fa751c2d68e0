/*
 * Builds an absolute URL by appending parts to a root and normalising the slashes at each seam.
 */
package com.renterio.telnames.http.experimental.builder.url.strategy;

import com.renterio.telnames.http.experimental.builder.url.RequestUrlSpec;

/**
 * Joins root, relative path and each URL parameter with exactly one "/" between them.
 */
public class SlashUrlBuildStrategy {

    public String buildUrl(RequestUrlSpec spec, String... urlParams) {
        StringBuilder url = new StringBuilder(spec.getRootUrl());
        join(url, spec.getRelativePath());
        for (String param : urlParams) {
            join(url, param);
        }
        return url.toString();
    }

    private static void join(StringBuilder url, String part) {
        while (url.length() > 0 && url.charAt(url.length() - 1) == '/') {
            url.setLength(url.length() - 1);
        }
        int start = 0;
        while (start < part.length() && part.charAt(start) == '/') {
            start++;
        }
        url.append('/').append(part, start, part.length());
    }
}
