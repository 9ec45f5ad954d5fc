/*
 * Creates RPC channels bound to a native remote object factory, naming context and name, and the
 * marshaller a remote session uses for parameters and a given return type.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.LocalObjectTable;
import com.quarilix.proxy.LocalProxyFactory;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;

public interface NdRPCChannelFactory
{
  NdRPCChannel newRPCChannel(NdNativeRemoteObjectFactory a_factory,
      NdNamingContext a_context, String a_name) throws NdNamingException,
      NdRemoteException;

  ParentMarshaller newRemoteMarshaller(NdRemoteSession a_session,
      RemoteProxyFactory a_proxyFactory,
      LocalProxyFactory a_localProxyFactory, LocalObjectTable a_localObjectTable, 
      Class a_returnType);
}
