package com.quarilix.objects.dotnet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.util.NdWrappedRuntimeException;
import org.junit.jupiter.api.Test;

/** The .NET bridge finds no host on this JVM (issue 24). */
class NdDotNETLibHostTest {
    @Test
    void answersFalseAndStrictFormThrows() {
        assertFalse(NdDotNETLib.isDotNETSupportEnabled());
        assertFalse(NdDotNETLib.isDotNETSupportEnabledForceInitialization());
        NdWrappedRuntimeException e = assertThrows(NdWrappedRuntimeException.class,
                () -> NdDotNETLib.isDotNETSupportEnabled(true));
        assertInstanceOf(NdDotNETSupportException.class, e.getSourceThrowable());
        // a class that was never loaded is assignable to and from nothing
        assertFalse(NdDotNETLib.isClassAssignableFrom(null, String.class));
    }
}
