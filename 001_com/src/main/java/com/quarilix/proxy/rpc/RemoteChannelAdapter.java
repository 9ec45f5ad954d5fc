/*
 * Exposes any NdRPCChannel through the RMI-style NdRemoteRPCChannel interface by forwarding each
 * call to the wrapped channel. Every NdRemoteException is rethrown as java.rmi.RemoteException
 * with an empty message and the original as its cause. close detaches the wrapped channel under
 * this object's lock before closing it.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNamingException;
import com.quarilix.system.NdSelectorFlagID;

import java.rmi.RemoteException;

/**
 Provides a pass through implementation of NdRemoteRPCChannel.  This enables an NdRPCChannel to implement both its interface and to implement the remote form offered by RMI.
*/
public class RemoteChannelAdapter implements NdRemoteRPCChannel
{ 
  private NdRPCChannel wrappedChannel;
  public RemoteChannelAdapter(NdRPCChannel wrappedChannel)
  {
    this.wrappedChannel = wrappedChannel;
  }
  /**
   * Returns normally without touching the wrapped channel, so a successful call shows only that
   * the adapter answered.
   */
  public void ping()  throws java.rmi.RemoteException
  {
    // Do nothing...
  }
  public void sendMessage(NdRPCMessage message)
    throws java.rmi.RemoteException
  {
    try
    {
      this.wrappedChannel.sendMessage(message);
    }
    catch (NdRemoteException e)
    {
      // The empty message means callers must read getCause() to learn what failed.
      throw new java.rmi.RemoteException("", e);
    }
  }
  public NdRPCMessage receiveMessage()
    throws java.rmi.RemoteException
  {
    try
    {
      return this.wrappedChannel.receiveMessage();
    }
    catch (NdRemoteException e)
    {
      throw new java.rmi.RemoteException("", e);
    }
  }
  public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlagIds)
    throws java.rmi.RemoteException
  {
    try
    {
      return this.wrappedChannel.receiveMessage(selectorFlagIds);
    }
    catch (NdRemoteException e)
    {
      throw new java.rmi.RemoteException("", e);
    }
  }
  public NdRPCMessage receiveMessage(long idleWait)
    throws java.rmi.RemoteException
  {
    try
    {
      return this.wrappedChannel.receiveMessage(idleWait);
    }
    catch (NdRemoteException e)
    {
      throw new java.rmi.RemoteException("", e);
    }
  }
  public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlagIds, long idleWait)
    throws java.rmi.RemoteException
  {
    try
    {
      return this.wrappedChannel.receiveMessage(selectorFlagIds, idleWait);
    }
    catch (NdRemoteException e)
    {
      throw new java.rmi.RemoteException("", e);
    }
  }
  public void notifySetSelectorFlag(NdSelectorFlagID flagID)
    throws java.rmi.RemoteException
  {
    try
    {
      this.wrappedChannel.notifySetSelectorFlag(flagID);
    }
    catch (NdRemoteException e)
    {
      throw new java.rmi.RemoteException("", e);
    }
  }
  public void close()
    throws java.rmi.RemoteException
  {
    NdRPCChannel channel = null;
    // Swapping the field to null inside the lock lets only one of several concurrent close calls
    // obtain the channel and close it. After that, the forwarding methods dereference a null field
    // and throw NullPointerException, which is not wrapped.
    synchronized (this)
    {
      channel = this.wrappedChannel;
      this.wrappedChannel = null;
    }
    // A second close finds null here and returns without doing anything.
    if (channel != null)
    {
      try
      {
        channel.close();
      }
      catch (NdNamingException e)
      {
        throw new java.rmi.RemoteException("", e);
      }
      catch (NdRemoteException e)
      {
        throw new java.rmi.RemoteException("", e);
      }
    }
  }
}
