package com.quarilix.objects.java;

import com.quarilix.security.NdPrivilegedAction;

/**
 * Access controller for runtimes without Java 2 security: the action simply runs.
 */
public class NdJava1AccessController implements NdAccessController {
    /**
     * Runs the action on the calling thread and returns its result unchanged.
     */
    public Object doPrivileged(NdPrivilegedAction action) {
        return action.run();
    }
}
