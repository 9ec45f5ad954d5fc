/*
 * Server-side RPC channel that wraps each NdRPCChannel passed to createChannel in an
 * NdRmiRPCChannelImpl, and closes that wrapper in destroyChannel. RMI and naming failures from
 * either step are rethrown as NdRemoteException.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdRPCChannel;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.proxy.rpc.NdServerRPCChannel;

import java.rmi.RemoteException;

/**
 * Server RPC channel that exposes each channel as an RMI remote object.
 */

public class NdRmiServerRPCChannel extends NdServerRPCChannel
{
   // Constructors
   public NdRmiServerRPCChannel(NdNamingContext ctx, String qname)
      throws NdNamingException, NdRemoteException
   {
      // The superclass gets an NdRmiRemoteObjectFactory built with a null argument, along with the
      // naming context and qualified name it was given.
      super(new NdRmiRemoteObjectFactory(null), ctx, qname);
   }

   // Protected Instance Methods
   protected Object createChannel(NdRPCChannel channel)
      throws NdRemoteException
   {
      // A RemoteException from building the wrapper is converted, so callers only have to handle
      // NdRemoteException.
      try
      { return(new NdRmiRPCChannelImpl(channel)); }
      catch(RemoteException e)
      { throw new NdRemoteException(e); }
   }

   protected void destroyChannel(Object o)
      throws NdRemoteException
   {
      // The object must be one returned by createChannel; any other type fails the cast with
      // ClassCastException, which is not converted.
      try
      { ((NdRmiRPCChannelImpl) o).close(); }
      catch(NdNamingException e)
      { throw new NdRemoteException(e); }
	  catch(RemoteException e)
      { throw new NdRemoteException(e); }
   }
}
