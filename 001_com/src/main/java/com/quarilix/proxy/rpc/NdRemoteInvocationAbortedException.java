/*
 * Remote failure whose message is the localized aborted text followed, on a new line, by the
 * request's description.
 */
package com.quarilix.proxy.rpc;

public class NdRemoteInvocationAbortedException extends NdRemoteException {
    public NdRemoteInvocationAbortedException(MethodInvocationRequest requestMessage) {
        super(NdStrings.get("InvocationAborted") + "\n" + requestMessage.toString());
    }
}
