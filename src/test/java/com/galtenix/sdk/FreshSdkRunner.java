package com.galtenix.sdk;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Each test is a new start of the game: the SDK keeps its state in static fields, so each test
 * method gets a sandbox, and so classes, of its own.
 */
public class FreshSdkRunner extends RobolectricTestRunner {

    public FreshSdkRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("fresh." + method.getName()).build();
    }
}
