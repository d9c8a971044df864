package com.tordetix.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that loads the MIDP classes (javax.microedition.*) inside the sandbox.
 * Robolectric never loads javax.* there, so without this runner those classes would link against
 * the system class loader's android classes, not the sandbox's: any use from the app fails with
 * a LinkageError. Every test that reaches javax.microedition runs with this runner.
 */
public class MidpTestRunner extends RobolectricTestRunner {

    public MidpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new MidpConfiguration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    static class MidpConfiguration extends InstrumentationConfiguration {

        MidpConfiguration(Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
                    b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                    b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
                    || super.shouldAcquire(name);
        }

        /** A sandbox made under the plain configuration must not be reused for this one. */
        @Override
        public boolean equals(Object o) {
            return o instanceof MidpConfiguration && super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode() * 31 + 1;
        }
    }
}
