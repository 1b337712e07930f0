/*
 * A Robolectric runner whose class-loader configuration leaves the com.caucho package, and one
 * class in it, to the class path instead of the sandbox.
 */
package com.valrevex.zippo2;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's sandbox and the class path above it both hold Hessian; Hessian's serializer
 * lookup walks both and rejects the mix. On a device only the app holds it, so here it is left
 * to the class path alone. (Sandboxes are shared by configurations that compare equal, and the
 * comparison looks at classes left out, not packages, so one class is named too.)
 */
public class HessianRunner extends RobolectricTestRunner {

    public HessianRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // It starts from the default configuration for the method, so every other instrumentation
        // choice stays as Robolectric makes it; only the two exclusions are added.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.caucho").doNotAcquireClass("com.caucho.hessian.io.Serializer").build();
    }
}
