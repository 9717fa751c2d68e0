/*
 * Robolectric runner that changes only the sandbox class loader setup for each test method, taking
 * the base configuration and adding one package exclusion.
 */
package com.renterio.telnames;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The Robolectric runner of the tests. android-all 35 still holds a few org.apache.http classes
 * (org.apache.http.conn.ssl.SSLSocketFactory among them), which the sandbox would take from there
 * and mix with httpclient 4.3.6 for the rest; https then fails with IncompatibleClassChangeError.
 * So the app's HTTP client is taken whole from the library jars on the class path, where pom.xml
 * puts httpclient before android-all.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
