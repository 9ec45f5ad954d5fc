/*
 * Runs a caller's NdPrivilegedAction inside AccessController.doPrivileged by wrapping it in an
 * anonymous PrivilegedAction whose run forwards to the action and returns its result.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.java.NdAccessController;
import com.quarilix.security.NdPrivilegedAction;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class NdJava2AccessController implements NdAccessController {
    public Object doPrivileged(final NdPrivilegedAction action) {
        return AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return action.run();
            }
        });
    }
}
