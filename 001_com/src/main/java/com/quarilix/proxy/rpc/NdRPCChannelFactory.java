/*
 * Contract for creating an RPC channel bound to a native factory, a naming context and a name, and
 * the chained marshaller for a remote session with its proxy factories, local object table and
 * source class.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.LocalObjectTable;
import com.quarilix.proxy.LocalProxyFactory;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;

public interface NdRPCChannelFactory {
    NdRPCChannel newRPCChannel(NdNativeRemoteObjectFactory nativeFactory, NdNamingContext namingContext, String jndiName) throws NdNamingException, NdRemoteException;

    ChainedMarshaller newRemoteMarshaller(NdRemoteSession remoteSession, RemoteProxyFactory remoteProxyFactory, LocalProxyFactory localProxyFactory, LocalObjectTable localObjectTable, Class sourceClass);
}
