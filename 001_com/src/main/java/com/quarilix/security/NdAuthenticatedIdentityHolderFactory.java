/*
 * Creates a new authenticated-identity holder on each call by loading the Java implementation
 * class by name. Only the Java 5 branch yields an instance. With .NET support enabled, or without
 * Java 5 support, it throws a RuntimeException naming the missing implementation.
 */
package com.quarilix.security;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java5.Java5Support;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdAuthenticatedIdentityHolderFactory {

    private static final String javaImplClassName =
        "com.quarilix.security.java.NdJavaAuthenticatedIdentityHolder";

    private NdAuthenticatedIdentityHolderFactory() {
    }

    public static NdAuthenticatedIdentityHolder createIdentityHolder() {
        // .NET is checked first, so it wins even when Java 5 support is also available.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            throw new RuntimeException(NdStrings.formatWithArg("NoImplementation",
                                                               "NdAuthenticatedIdentityHolder"));
        } else if (Java5Support.isAvailable()) {
            String classname = javaImplClassName;
            try {
                return (NdAuthenticatedIdentityHolder)Class.forName(classname).newInstance();
            } catch (Exception e) {
                // Any load or instantiation failure is wrapped with a message naming the class.
                throw new NdWrappedRuntimeException(
                    NdStrings.formatWithArg("UnableToLoadClass", classname), e);
            }
        } else {
            throw new RuntimeException(NdStrings.formatWithArg("NoImplementation",
                                                               "NdAuthenticatedIdentityHolder"));
        }
    }
}
