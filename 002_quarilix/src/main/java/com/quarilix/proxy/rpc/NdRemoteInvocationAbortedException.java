package com.quarilix.proxy.rpc;

/**
 * Signifies that an invocation failed for some reason so it
 * aborted.
 *
 */

public class NdRemoteInvocationAbortedException extends NdRemoteException {
    /**
     * The message is the localized abort text, a newline, then the request's toString, so a null
     * request fails here with a NullPointerException.
     */
    public NdRemoteInvocationAbortedException(InvocationRequest p_invocation) {
        super(
                NdStrings.getString("InvocationAborted") + "\n" + p_invocation.toString()
        );
    }
}
