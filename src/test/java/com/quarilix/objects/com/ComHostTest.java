/*
 * Checks that ComSupport and ClassChecks report COM as unavailable. For each class the strict call
 * runs first, then the plain queries, then the strict call again. This shows that both a first
 * call and a later call throw NdWrappedRuntimeException, while the queries answer false.
 */
package com.quarilix.objects.com;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.util.NdWrappedRuntimeException;
import org.junit.jupiter.api.Test;

/** The COM bridges find no host on this JVM. */
class ComHostTest {
    @Test
    void answersFalseAndStrictFormsThrow() {
        // the strict form throws on the first, loading call as well as on later ones
        assertInstanceOf(NdCOMSupportException.class, assertThrows(NdWrappedRuntimeException.class,
                () -> ComSupport.checkComEnabled(true)).getSourceThrowable());
        assertFalse(ComSupport.isComEnabled());
        assertFalse(ComSupport.isUnknownToPtrEnabled());
        assertFalse(ComSupport.isMtsEnabled());
        assertFalse(ComSupport.isComObject("not COM"));
        assertThrows(NdWrappedRuntimeException.class, () -> ComSupport.checkComEnabled(true));

        // ClassChecks follows the same pattern as ComSupport, with enableCom(true) as its strict
        // form.
        assertInstanceOf(NdCOMSupportException.class, assertThrows(NdWrappedRuntimeException.class,
                () -> ClassChecks.enableCom(true)).getSourceThrowable());
        assertFalse(ClassChecks.isComEnabled());
        assertFalse(ClassChecks.isMtsEnabled());
        // A plain JDK class must not count as a COM class.
        assertFalse(ClassChecks.isComClass(String.class));
        assertThrows(NdWrappedRuntimeException.class, () -> ClassChecks.enableCom(true));
    }
}
