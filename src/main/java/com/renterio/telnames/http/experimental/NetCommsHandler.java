/*
 * Runs HTTP requests one at a time on a background thread and reports each outcome to a single
 * listener. Callers queue calls through sendRequest. The run loop takes each call off the queue
 * and executes it with one shared HTTP client. It then routes the response by status code to the
 * success, authorization-error or general-error handler. The first cookie the client holds is
 * copied into a static field on the app class after every request, so that value is shared
 * app-wide and overwritten by each call.
 */
package com.renterio.telnames.http.experimental;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.http.CommsListener;
import com.renterio.telnames.http.experimental.core.RequestBuilder;
import com.renterio.telnames.http.experimental.core.RequestBuilderException;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.core.RestException;
import com.renterio.telnames.http.experimental.parser.AbstractJsonResponseParser;
import com.renterio.telnames.http.experimental.parser.ParserException;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.CommonFunctions;
import com.renterio.telnames.utils.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for carrying out the actual REST-call and call the
 * listener with the result.
 */
public class NetCommsHandler extends Thread {

    /**
     * Receives every outcome, success or error, on this worker thread rather than on the caller's
     * thread.
     */
    private final CommsListener mListener;
    /**
     * Unbounded queue, so offering never blocks and calls are serviced in the order they were
     * queued.
     */
    private final LinkedBlockingQueue<RestCall> mHttpCallQueue;
    /**
     * One client is reused for every call, so its cookie store carries cookies from earlier
     * responses into later ones.
     */
    private final DefaultHttpClient mHttpClient;

    /**
     * Building the handler does not start it; start() must be called before queued calls are
     * serviced.
     */
    public NetCommsHandler(final CommsListener aListener) {
        mListener = aListener;
        mHttpCallQueue = new LinkedBlockingQueue<RestCall>();
        mHttpClient = NetUtils.getHttpClient();

    }

    /**
     * Enqueue a {@link RestCall} to be processed.
     *
     * @param {@link RestCall} restCall
     * @return {@link RestCall}
     */
    public RestCall sendRequest(final RestCall restCall) {
        // LinkedBlockingQueue rejects null with a NullPointerException, so a null call fails here
        // rather than reaching the worker.
        mHttpCallQueue.offer(restCall);
        return restCall;
    }

    // message loop serving the HTTP queue
    @Override
    public void run() {
        // Never exits; an interrupt during take is logged and the loop simply waits for the next
        // call.
        while (true) {
            try {
                serviceRequest(mHttpCallQueue.take());
            } catch (InterruptedException e) {
                AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            }
        }
    }

    // main worker method servicing the queue and calling the listener with
    // result data
    private void serviceRequest(final RestCall restCall) {
        // Each failure type maps to a fixed code for the listener: protocol errors give 415, other
        // I/O errors 204, an invalid call 400, and request-building errors 500.
        try {
            testCallValidity(restCall);

            HttpUriRequest httpRequest = RequestBuilder.getInitializedHttpRequest(restCall.getRequest());
            HttpResponse response = mHttpClient.execute(httpRequest);

            // Only the first cookie's value is kept, and only when the store is non-empty, so an
            // earlier value survives a response that sets no cookies.
            final List<Cookie> cookies = mHttpClient.getCookieStore().getCookies();
            if (cookies != null && !cookies.isEmpty()) {
                TelnamesApp.mCookie = cookies.get(0).getValue();
            }

            // When the response carries no entity, no handler runs and the listener gets no
            // callback for this call.
            if (response.getEntity() != null) {
                final int responseStatus = response.getStatusLine().getStatusCode();
                switch (responseStatus) {
                    case (HttpURLConnection.HTTP_OK):
                    case 202: // Accepted
                        handleOkResponse(restCall, response);
                        break;

                    // Both 401 and 403 hand the raw body stream to the listener instead of parsing
                    // it.
                    case (HttpURLConnection.HTTP_UNAUTHORIZED):
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        handleError(restCall, response);
                        break;

                    case (HttpURLConnection.HTTP_BAD_REQUEST):
                        handleErrorResponse(restCall, response);
                        break;

                    // Any status not listed above, such as 404 or 500, is parsed the same way as
                    // 400.
                    default:
                        handleErrorResponse(restCall, response);
                }
            }
        } catch (ClientProtocolException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 415);
        } catch (IOException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 204);
        } catch (RestException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 400);
        } catch (RequestBuilderException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 500);
        }
    }

    private void handleOkResponse(RestCall restCall, final HttpResponse response) throws RestException {
        try {
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            // BasicResponseHandler reads the whole entity into a string.
            String result = responseHandler.handleResponse(response);
            AbstractJsonResponseParser jsonParser = restCall.getParser();

            if (TelnamesApp.DEBUG_MODE) {
                AppLog.d("Method is:" + restCall.getRemoteMethod());
                AppLog.d("Result is:" + result);
            }

            // The first character picks the JSON type: '[' is parsed as an array and '{' as an
            // object. Any other first character, or an empty body, skips parsing but still reports
            // success.
            if (result.length() > 0) {
                if (result.charAt(0) == '[') {
                    JSONArray json = new JSONArray(result);
                    jsonParser.parse(json);
                } else if (result.charAt(0) == '{') {
                    JSONObject json = new JSONObject(result);
                    jsonParser.parse(json);
                }
            }
            // Runs only after parsing succeeds; any parse exception sends an error callback
            // instead, so the listener gets exactly one callback in either case.
            mListener.onDataReceived(restCall);
        } catch (HttpResponseException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 415);
        } catch (IOException e) {
            mListener.onError(restCall, null, 204);
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
        } catch (JSONException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 415);
        } catch (ParserException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 415);
        } catch (StringIndexOutOfBoundsException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 415);
        }
    }

    /**
     * Parses an error body with the call's own parser so the server's error code can be passed on.
     */
    private void handleErrorResponse(RestCall restCall, final HttpResponse response) throws RestException {
        try {
            HttpEntity entity = response.getEntity();
            InputStream instream = entity.getContent();
            String result = CommonFunctions.convertStreamToString(instream);
            AbstractJsonResponseParser jsonParser = restCall.getParser();

            if (TelnamesApp.DEBUG_MODE) {
                AppLog.d("result is:" + result);
            }

            if (result.length() > 0) {
                if (result.charAt(0) == '[') {
                    JSONArray json = new JSONArray(result);
                    jsonParser.parse(json);
                } else if (result.charAt(0) == '{') {
                    JSONObject json = new JSONObject(result);
                    jsonParser.parse(json);
                }
            }
            // A non-negative code from the parser takes priority over the HTTP status. For
            // example, a 500 response whose body yields code 3 reports 3, while a parser result of
            // -1 reports 500.
            if (jsonParser.getErrorCode() >= 0) {
                mListener.onError(restCall, null, jsonParser.getErrorCode());
            } else {
                mListener.onError(restCall, null, response.getStatusLine().getStatusCode());
            }

            // The stream is closed only on the normal path, after the listener has already been
            // called.
            if (instream != null) {
                instream.close();
            }
        } catch (IllegalStateException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 415);
        } catch (IOException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 204);
        } catch (JSONException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 415);
        } catch (ParserException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 415);
        }
    }

    /**
     * The listener must read the stream during onError, because it is closed as soon as that
     * callback returns.
     */
    private void handleError(RestCall restCall, final HttpResponse response) throws RestException {
        try {
            HttpEntity entity = response.getEntity();
            InputStream instream = entity.getContent();
            mListener.onError(restCall, instream, response.getStatusLine().getStatusCode());

            if (instream != null) {
                instream.close();
            }
        } catch (IllegalStateException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 415);
        } catch (IOException e) {
            AppLog.exception(NetCommsHandler.class.getSimpleName(), e);
            mListener.onError(restCall, null, 204);
        }
    }

    /**
     * Cancels a requestCall.
     *
     * @param {@link RestCall} restCall
     */
    public void cancelRequest(final RestCall restCall) {
        // Removes the call only if the worker has not yet taken it; a call already being serviced
        // still runs and still reports to the listener.
        mHttpCallQueue.remove(restCall);
    }

    /**
     * Rejects a null call with a RestException, which serviceRequest reports to the listener as
     * 400.
     */
    private void testCallValidity(RestCall aCall) throws RestException {
        if (null == aCall) {
            throw new RestException("RestCall should not be null");
        }
    }

}
