/*
 * Static helpers that assemble a RestCall for an enum-identified remote method and hand it to the
 * JsonHandler singleton. Each build overload has RestController create the request from the enum
 * constant, its class and optional URL parameters. It then attaches the body from the
 * RequestContentBuilder and binds the parser, listeners and method to the call. The
 * TelnamesApi.Method overloads pass the DataStore singleton as both JSON listener and request
 * controller, while the generic overloads take both from the caller. Every sender returns whatever
 * JsonHandler.sendRequest returns for the call.
 */
package com.renterio.telnames.ui;

import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.JsonHandler;
import com.renterio.telnames.http.JsonListener;
import com.renterio.telnames.http.experimental.api.TelnamesApi;
import com.renterio.telnames.http.experimental.builder.content.RequestContentBuilder;
import com.renterio.telnames.http.experimental.core.Request;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.core.RestController;
import com.renterio.telnames.http.experimental.parser.AbstractJsonResponseParser;
import com.renterio.telnames.http.experimental.parser.RenterioBaseParser;
import com.renterio.telnames.lib.ResponseListener;

import java.util.List;

public class RestCallBuilder {


    /**
     * The variant without a ResponseListener; the RestCall constructor gets only the controller,
     * the request and the parser.
     */
    private static <E extends Enum<E>> RestCall<E> build(E method, RequestContentBuilder content, AbstractJsonResponseParser jsonResponseParser,
                                                         JsonListener<E> jsonListener, Object jsonRequestController, String... urlParams) {
        Class cls = method.getClass();
        Request request = RestController.buildRequest(cls, method, urlParams);
        // content must be non-null, because its entity is read without a check.
        request.setContentEntity(content.getEntity());
        RestCall<E> restCall = new RestCall<E>(jsonRequestController, request, jsonResponseParser)
                .setJsonListener(jsonListener)
                .setRemoteMethod(method);
        return restCall;
    }

    /**
     * The same steps as above, except that the ResponseListener is also handed to the RestCall
     * constructor.
     */
    private static <E extends Enum<E>> RestCall<E> build(E method, RequestContentBuilder content, AbstractJsonResponseParser jsonResponseParser,
                                                         ResponseListener resListener, JsonListener<E> jsonListener, Object jsonRequestController,
                                                         String... urlParams) {
        Class cls = method.getClass();
        Request request = RestController.buildRequest(cls, method, urlParams);
        request.setContentEntity(content.getEntity());
        RestCall<E> restCall = new RestCall<E>(jsonRequestController, request, jsonResponseParser, resListener)
                .setJsonListener(jsonListener)
                .setRemoteMethod(method);
        return restCall;
    }

    /**
     * Adds the given headers to the request before the body is set; otherwise identical to the
     * listener variant.
     */
    private static <E extends Enum<E>> RestCall<E> build(E method, RequestContentBuilder content, AbstractJsonResponseParser jsonResponseParser,
                                                         ResponseListener resListener, JsonListener<E> jsonListener, Object jsonRequestController,
                                                         List<Request.Header> headerList, String... urlParams) {
        Class cls = method.getClass();
        Request request = RestController.buildRequest(cls, method, urlParams);
        request.addHeaderList(headerList);
        request.setContentEntity(content.getEntity());
        RestCall<E> restCall = new RestCall<E>(jsonRequestController, request, jsonResponseParser, resListener)
                .setJsonListener(jsonListener)
                .setRemoteMethod(method);
        return restCall;
    }

    public static String buildAndSend(TelnamesApi.Method method, RequestContentBuilder content, RenterioBaseParser jsonResponseParser) {
        DataStore dataStore = DataStore.getInstance();
        // No URL parameters are passed here, so the varargs array is empty.
        return JsonHandler.getInstance().sendRequest(build(method, content, jsonResponseParser, dataStore, dataStore));

    }

    public static String buildAndSend(TelnamesApi.Method method, RequestContentBuilder content, RenterioBaseParser jsonResponseParser, ResponseListener resListener, List<Request.Header> headerList) {
        DataStore dataStore = DataStore.getInstance();
        return JsonHandler.getInstance().sendRequest(build(method, content, jsonResponseParser, resListener, dataStore, dataStore, headerList));

    }

    public static String buildAndSend(TelnamesApi.Method method, RequestContentBuilder content, RenterioBaseParser jsonResponseParser,
                                      ResponseListener resListener) {
        DataStore dataStore = DataStore.getInstance();
        return JsonHandler.getInstance().sendRequest(build(method, content, jsonResponseParser, resListener, dataStore, dataStore));

    }

    public static <E extends Enum<E>> String buildAndSend(E method, RequestContentBuilder content, AbstractJsonResponseParser jsonResponseParser,
                                                          JsonListener<E> jsonListener, Object jsonRequestController) {
        // This overload also sends no URL parameters and no ResponseListener.
        return JsonHandler.getInstance().sendRequest(build(method, content, jsonResponseParser, jsonListener, jsonRequestController));
    }

    public static <E extends Enum<E>> String buildAndSend(E method, RequestContentBuilder content, AbstractJsonResponseParser jsonResponseParser,
                                                          ResponseListener resListener, JsonListener<E> jsonListener, Object jsonRequestController,
                                                          String... urlParams) {
        return JsonHandler.getInstance().sendRequest(build(method, content, jsonResponseParser, resListener, jsonListener, jsonRequestController, urlParams));

    }

    /**
     * Sends an already built call again without rebuilding it, reusing the request, parser and
     * listeners it already holds.
     */
    public static <E extends Enum<E>> String resend(RestCall<E> call) {
        return JsonHandler.getInstance().sendRequest(call);
    }
}
