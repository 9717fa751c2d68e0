/*
 * Callback contract that receives a response as one JSON object.
 */
package com.renterio.telnames.http.method.handler;

import org.json.JSONObject;

public interface JsonResponseHandler {

    public void handleResponse(JSONObject json);
}
