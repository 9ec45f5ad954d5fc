/*
 * Carries NdRPCMessage objects both ways; receive overloads take selector flags, a timeout, both
 * or neither, and notifySetSelectorFlag tells the channel a flag was set.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNamingException;
import com.quarilix.system.NdSelectorFlagID;

public interface NdRPCChannel
{
  void sendMessage(NdRPCMessage a_message) throws NdRemoteException;

  NdRPCMessage receiveMessage() throws NdRemoteException;

  NdRPCMessage receiveMessage(NdSelectorFlagID flags[])
      throws NdRemoteException;

  NdRPCMessage receiveMessage(long a_timeout) throws NdRemoteException;

  NdRPCMessage receiveMessage(NdSelectorFlagID flags[], long a_timeout)
      throws NdRemoteException;

  // Notifies the channel that the given selector flag has been set.
  void notifySetSelectorFlag(NdSelectorFlagID responseType)
      throws NdRemoteException;

  void close() throws NdNamingException, NdRemoteException;
}
