/*
 * Callback contract for a request's loading, success and failure; failure overloads add a status
 * code, the attempted call and a flag, and three return a boolean.
 */
package com.renterio.telnames.lib;

import com.renterio.telnames.http.experimental.core.RestCall;

public interface ResponseListener {
    public void onSuccess(Object response);

    public boolean onFailure(int responseCode, Object response);

    public boolean onFailure(int responseCode, Object response, RestCall data);

    public void onFailure(Object response);

    public void onLoading();

    public boolean onFailure(int responseCode, Object response, RestCall data,boolean someLoaded);
}
