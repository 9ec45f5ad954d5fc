package com.quarilix.proxy.rpc;

import java.rmi.RemoteException;

/**
 * The base interface for every native remote object.
 * <p>
 * All remote objects should implement this interface and provide ping()
 * method.
 */
public interface NdNativeRemoteObject
{
  /**
   * Lets a caller check whether the remote object can still be reached.
   */
  void ping() throws RemoteException;
}
