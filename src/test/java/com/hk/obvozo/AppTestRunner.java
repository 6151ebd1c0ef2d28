/*
 * Runs tests under Robolectric, but with the org.apache.sshd classes loaded outside its
 * instrumenting class loader.
 */
package com.hk.obvozo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the SFTP server of the camera stand-in kept out of the sandbox: its file
 * system provider is found by the JVM-wide service loader and must come from one class loader.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's per-method configuration and adds only this exclusion; without
        // it the sshd classes would exist twice and would not match the provider that the service
        // loader finds.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.sshd")
                .build();
    }
}
