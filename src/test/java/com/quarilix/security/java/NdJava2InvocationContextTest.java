/*
 * Checks that NdJava2InvocationContext gives each runPrivileged and runPrivilegedChecked call its
 * own authentication and privileged-identity state. That state is visible only inside the action
 * and gone once the action returns.
 */
package com.quarilix.security.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NdJava2InvocationContextTest {

    @Test
    void eachRunGivesItsOwnStateOnlyWhileItRuns() throws Exception {
        NdJava2InvocationContext context = new NdJava2InvocationContext();
        // Inside runPrivileged the context is not authenticated but has a privileged identity;
        // inside runPrivilegedChecked it is the reverse.
        assertEquals(Arrays.asList(false, true), context.runPrivileged(
                () -> Arrays.asList(context.isAuthenticated(), context.hasPrivilegedIdentity())));
        assertEquals(Arrays.asList(true, false), context.runPrivilegedChecked(
                () -> Arrays.asList(context.isAuthenticated(), context.hasPrivilegedIdentity())));
        // After both runs neither flag is left set.
        assertFalse(context.isAuthenticated() || context.hasPrivilegedIdentity());
    }
}
