/*
 * Checks how RestController turns a TelnamesApi.Method key into a Request, and how RequestBuilder
 * turns that Request into an Apache HttpClient request. Every test except the first sets the
 * service root through useService before building, so no test depends on the root another test
 * left behind. The first test instead sets the root through the saved preference and the
 * application's onCreate. Requests are only built and never executed, so the roots serve only to
 * shape URLs.
 */
package com.renterio.telnames.http.experimental.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renterio.telnames.AppTestRunner;
import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.TelnamesPreferences;
import com.renterio.telnames.http.experimental.api.TelnamesApi;
import com.renterio.telnames.http.experimental.builder.content.LoginContentBuilder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The requests the app builds for TelnamesApi calls: URL, headers, and the HTTP request sent.
 */
@RunWith(AppTestRunner.class)
public class TelnamesApiRequestTest {

    /**
     * Ends in a slash. The request paths are appended to it without a second slash.
     */
    private static final String ROOT = "http://localhost:18181/";

    /** Switches the service the way a login does. */
    private static void useService(String url) {
        // Updates both places that hold the service root, as a login does. The assertions that
        // follow expect every key to follow the new root, including keys built through the
        // method-class overload.
        TelnamesApp.setServiceApi(url);
        RestController.getInstance().setServiceApiRootUrl(url, TelnamesApi.Method.class);
    }

    /**
     * Flattens the headers into "Name: Value" strings in request order, so one assertEquals can
     * check both the set of headers and their order.
     */
    private static List<String> headers(Request request) {
        List<String> result = new ArrayList<String>();
        for (Request.Header header : request.getHeaders()) {
            result.add(header.getName() + ": " + header.getValue());
        }
        return result;
    }

    @Test
    public void urlIsServiceRootThenApiTreeThenPath() {
        // A cold start takes the service saved at the last login.
        TelnamesPreferences.ApplicationSettings.setServiceUrl(ROOT);
        ((TelnamesApp) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("http://localhost:18181/g2/json/login.action",
                RestController.buildRequest(TelnamesApi.Method.LOGIN__LOGIN).getUrl());
        assertEquals("http://localhost:18181/g3/json/domain/record/getimageadlist.action",
                RestController.buildRequest(TelnamesApi.Method.IMAGE_GALLERY__GET).getUrl());
        // Keys whose get is on v3 delete through the shared v2 endpoint.
        assertEquals("http://localhost:18181/g2/json/domain/record/deleterecords.action",
                RestController.buildRequest(TelnamesApi.Method.IMAGE_GALLERY__DELETE).getUrl());

        // A login to another service moves every call, also when built by class as RestCallBuilder does.
        useService("http://127.0.0.1:9/base");
        assertEquals("http://127.0.0.1:9/base/g3/json/domain/record/getpaymentlist.action",
                RestController.buildRequest(TelnamesApi.Method.class, TelnamesApi.Method.PAYMENTS__GET).getUrl());
    }

    @Test
    public void defaultHeadersApplyUnlessTheCallRemovesOrReplacesThem() {
        useService(ROOT);
        // All five defaults, in this exact order, for a key that changes nothing.
        assertEquals(List.of("User-Agent: Android", "Accept: */*", "Connection: keep-alive",
                        "Content-Type: application/json", "Accept-Language: es"),
                headers(RestController.buildRequest(TelnamesApi.Method.LOGIN__LOGIN)));

        // IMAGE__UPLOAD removes Content-Type and leaves the other four headers in their order.
        List<String> upload = headers(RestController.buildRequest(TelnamesApi.Method.IMAGE__UPLOAD));
        assertEquals(List.of("User-Agent: Android", "Accept: */*", "Connection: keep-alive",
                "Accept-Language: es"), upload);

        // IMAGE__GET_UPLOAD_STATUS replaces Content-Type instead of adding one. That is why the
        // count stays at 5, with text/html in the place of JSON.
        List<String> status = headers(RestController.buildRequest(TelnamesApi.Method.IMAGE__GET_UPLOAD_STATUS));
        assertTrue(status.contains("Content-Type: text/html"));
        assertFalse(status.contains("Content-Type: application/json"));
        assertEquals(5, status.size());

        // Changes are per call: the same URL under another key keeps the JSON default.
        assertTrue(headers(RestController.buildRequest(TelnamesApi.Method.CACHED_IMAGE__STORE))
                .contains("Content-Type: application/json"));
    }

    @Test
    public void eachBuildIsANewRequestThatCallersMayChange() {
        useService(ROOT);
        Request first = RestController.buildRequest(TelnamesApi.Method.LOGIN__LOGIN);
        // The id is fixed when the request is built. Adding headers or a body afterwards must
        // leave it unchanged.
        String id = first.getRequestId();
        first.addHeaderList(Collections.singletonList(new Request.Header("Accept-Language", "en")));
        first.setContentEntity(new LoginContentBuilder("user", "secret").getEntity());
        assertEquals(id, first.getRequestId());

        // A second build must not see the first build's changes: it gets a new id, only the 5
        // defaults and no body. This fails if buildRequest ever returns a shared or cached
        // Request.
        Request second = RestController.buildRequest(TelnamesApi.Method.LOGIN__LOGIN);
        assertNotEquals(id, second.getRequestId());
        assertEquals(5, second.getHeaders().size());
        assertNull(second.getContentEntity());
    }

    @Test
    public void httpRequestCarriesUrlHeadersAndBody() throws Exception {
        useService(ROOT);
        Request request = RestController.buildRequest(TelnamesApi.Method.LOGIN__LOGIN);
        request.addHeaderList(Collections.singletonList(new Request.Header("Accept-Language", "en")));
        HttpEntity body = new LoginContentBuilder("user", "secret").getEntity();
        request.setContentEntity(body);

        // The LOGIN key becomes a POST. assertSame below checks that the entity is passed through,
        // not copied.
        HttpUriRequest http = RequestBuilder.getInitializedHttpRequest(request);
        assertEquals("POST", http.getMethod());
        assertEquals("http://localhost:18181/g2/json/login.action", http.getURI().toString());
        assertSame(body, ((HttpPost) http).getEntity());
        // One header per name: the JSON type stays, a later header replaces the default.
        assertEquals(1, http.getHeaders("Content-Type").length);
        assertEquals("application/json", http.getFirstHeader("Content-Type").getValue());
        assertEquals("en", http.getFirstHeader("Accept-Language").getValue());
        assertEquals(5, http.getAllHeaders().length);

        // The upload sends no Content-Type of its own, so the multipart boundary reaches the server.
        Request upload = RestController.buildRequest(TelnamesApi.Method.IMAGE__UPLOAD);
        upload.setContentEntity(MultipartEntityBuilder.create().addTextBody("a", "b").build());
        Header[] types = RequestBuilder.getInitializedHttpRequest(upload).getHeaders("Content-Type");
        // Zero Content-Type headers: removing the default on the Request carries through to the
        // HTTP request.
        assertEquals(0, types.length);
    }

    @Test
    public void requestsThatCannotBeSentAreRejected() {
        // The space makes the host unparsable, so any URL built on this root is invalid.
        useService("http://bad host/");
        // Three inputs that must fail: a null request, a request whose URL has the bad host, and a
        // Method.ALL request whose URL is valid.
        Request[] unsendable = {
                null,
                RestController.buildRequest(TelnamesApi.Method.LOGIN__LOGIN),
                new Request(Request.Method.ALL, ROOT, new ArrayList<Request.Header>()),
        };
        // Each input must throw RequestBuilderException. If a request is returned, fail() is
        // reached. Any other exception escapes the catch and errors the test.
        for (Request request : unsendable) {
            try {
                RequestBuilder.getInitializedHttpRequest(request);
                fail("built " + (request == null ? null : request.getUrl()));
            } catch (RequestBuilderException expected) {
            }
        }
    }
}
