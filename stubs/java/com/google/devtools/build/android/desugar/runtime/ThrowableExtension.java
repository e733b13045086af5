/*
 * Stand-in for the desugar runtime's ThrowableExtension, a class that Android's desugar tool injects into the
 * application at build time (it is no Maven artifact). On the JVM and under Robolectric it only hands on to the
 * Throwable's own method.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
