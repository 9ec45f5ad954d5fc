/*
 * Wraps RPC failures. Every constructor passes straight to the wrapped-exception base, so callers
 * can attach a message, a Java cause, a non-Java cause, or nothing.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;

public class NdRemoteException extends NdWrappedException {
    public NdRemoteException() {
    }

    public NdRemoteException(Throwable p_nested) {
        super(p_nested);
    }

    public NdRemoteException(String p_message) {
        super(p_message);
    }

    public NdRemoteException(String p_message, Throwable p_nested) {
        super(p_message, p_nested);
    }

    public NdRemoteException(NdNonJavaException p_nested) {
        super(p_nested);
    }

    public NdRemoteException(String p_message, NdNonJavaException p_nested) {
        super(p_message, p_nested);
    }

}
