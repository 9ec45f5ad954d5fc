/*
 * RMI remote interface with a single call, ping, which returns nothing and can fail with
 * RemoteException.
 */
package com.quarilix.proxy.rpc;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdNativeRemoteObject extends Remote {
    void ping() throws RemoteException;
}
