/*
 * Keeps only the exception the reflectively invoked method itself threw as the nested cause.
 */
package com.quarilix.proxy.rpc;

import java.lang.reflect.InvocationTargetException;

public class NdRemoteInvocationTargetException extends NdRemoteException
{

    public NdRemoteInvocationTargetException(InvocationTargetException x) {
        super(x.getTargetException());
    }
}
