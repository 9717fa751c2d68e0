/*
 * Acts as the process-wide registry from an enum class to the ServiceApi that defines that enum's
 * calls. The static buildRequest looks up the key's API and asks it for a fresh Request. An API
 * must be registered through addServiceApi before any of its keys is built, or the lookup throws
 * IllegalStateException.
 */
package com.renterio.telnames.http.experimental.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the ServiceApi of each key enum and builds requests from their calls.
 */
public class RestController {

    private static RestController sInstance = null;

    private final Map<Class<?>, ServiceApi<?>> mServiceApis = new HashMap<Class<?>, ServiceApi<?>>();

    private RestController() {
    }

    /**
     * Created lazily on first use and shared by every caller after that.
     */
    public static RestController getInstance() {
        if (sInstance == null) {
            sInstance = new RestController();
        }
        return sInstance;
    }

    public <E extends Enum<E>> void addServiceApi(Class<E> keyClass, ServiceApi<E> serviceApi) {
        // Registering the same enum class again replaces the earlier API.
        mServiceApis.put(keyClass, serviceApi);
    }

    /**
     * Every call of that API is built again on the new root.
     */
    public <E extends Enum<E>> void setServiceApiRootUrl(String url, Class<E> keyClass) {
        // Throws IllegalStateException when no API is registered for keyClass.
        getServiceApi(keyClass).setRootUrl(url);
    }

    public static <E extends Enum<E>> Request buildRequest(E key, String... urlParams) {
        return buildRequest(key.getDeclaringClass(), key, urlParams);
    }

    /**
     * The API is looked up by the key's declaring class, as keyClass may be the class of a
     * constant with its own body.
     */
    public static <E extends Enum<E>> Request buildRequest(Class<E> keyClass, E key, String... urlParams) {
        return getInstance().getServiceApi(key.getDeclaringClass()).buildRequest(key, urlParams);
    }

    @SuppressWarnings("unchecked")
    private <E extends Enum<E>> ServiceApi<E> getServiceApi(Class<E> keyClass) {
        ServiceApi<E> serviceApi = (ServiceApi<E>) mServiceApis.get(keyClass);
        if (serviceApi == null) {
            throw new IllegalStateException("No ServiceApi registered for " + keyClass.getName());
        }
        return serviceApi;
    }
}
