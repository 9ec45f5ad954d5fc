/*
 * Chooses one InvocationContext implementation once, when the class loads, and hands that same
 * instance to every caller. The platforms are checked in the order .NET, Java 5, Java 2, and the
 * first that reports support decides which class is loaded by name. If none does, the holder stays
 * empty.
 */
package com.quarilix.security;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.objects.java5.Java5Support;
import com.quarilix.util.NdWrappedRuntimeException;

public class InvocationContextHolder {

    private static InvocationContext context;

    static {
        try {
            if (NdDotNETLib.isDotNETSupportEnabled()) {
                context = ((InvocationContext)
                        Class.forName("com.quarilix.security.dotnet.NdDotNETInvocationContext").newInstance());
            } else if (Java5Support.isAvailable()) {
                context = ((InvocationContext)
                        Class.forName("com.quarilix.security.java.java5.NdJava5InvocationContext").newInstance());
            } else if (Java2Support.isEnabled()) {
                context = ((InvocationContext)
                        Class.forName("com.quarilix.security.java.NdJava2InvocationContext").newInstance());
            } else {
                context = null;
            }
        } catch (Exception e) {
            context = null;
            // Rethrowing from the static initializer makes the class fail to initialize, rather
            // than leaving it silently empty.
            throw new NdWrappedRuntimeException(e);
        }
    }

    private InvocationContextHolder() {
    }

    public static InvocationContext getInvocationContext() {
        // When no platform matched, every call fails with a SecurityException instead of returning
        // null.
        if (context == null) throw new SecurityException(NdStrings.getString("ContextNotImplemented"));
        else return context;
    }
}
