// Stand-in for the desugar runtime's ThrowableExtension, left in the code by desugaring; see README.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
