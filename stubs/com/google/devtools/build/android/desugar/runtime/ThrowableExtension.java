// Stand-in for the desugar runtime (com.google.devtools.build.android.desugar.runtime) that the
// Android build injects; here the platform prints stack traces itself.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
