package com.quarilix.objects.java;

import com.quarilix.security.NdPrivilegedAction;

/**
 * Runs actions with the privileges of the calling code's protection domain.
 */
public interface NdAccessController {
    /**
     * The result comes back as an untyped Object, so callers cast it themselves.
     */
    Object doPrivileged(NdPrivilegedAction action);
}
