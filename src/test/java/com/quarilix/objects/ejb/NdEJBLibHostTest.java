/*
 * Checks that NdEJBLib reports no EJB support. Its queries, including couldBeEJBObject for a plain
 * JDK class, answer false, and isEJBSupportEnabled(true) throws NdWrappedRuntimeException wrapping
 * NdEJBSupportException.
 */
package com.quarilix.objects.ejb;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.util.NdWrappedRuntimeException;
import org.junit.jupiter.api.Test;

/** The EJB bridge finds no host on this JVM. */
class NdEJBLibHostTest {
    @Test
    void answersFalseAndStrictFormThrows() {
        assertFalse(NdEJBLib.isEJBSupportEnabled());
        assertFalse(NdEJBLib.isEJB11SupportEnabled());
        assertFalse(NdEJBLib.isEJBObject("not EJB"));
        assertFalse(NdEJBLib.couldBeEJBObject(String.class));
        assertInstanceOf(NdEJBSupportException.class, assertThrows(NdWrappedRuntimeException.class,
                () -> NdEJBLib.isEJBSupportEnabled(true)).getSourceThrowable());
    }
}
