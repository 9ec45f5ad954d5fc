/*
 * Checks that NdCORBALib answers false to its queries, and that enableCorba(true) throws
 * NdWrappedRuntimeException wrapping NdCORBAException. Here the queries run before the strict
 * call.
 */
package com.quarilix.objects.corba;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.util.NdWrappedRuntimeException;
import org.junit.jupiter.api.Test;

/** The CORBA bridge finds no host on this JVM. */
class NdCORBALibHostTest {
    @Test
    void answersFalseAndStrictFormThrows() {
        assertFalse(NdCORBALib.isCorbaEnabled());
        assertFalse(NdCORBALib.isCorbaObject("not CORBA"));
        assertInstanceOf(NdCORBAException.class, assertThrows(NdWrappedRuntimeException.class,
                () -> NdCORBALib.enableCorba(true)).getSourceThrowable());
    }
}
