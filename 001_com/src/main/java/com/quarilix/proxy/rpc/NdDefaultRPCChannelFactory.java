/*
 * Creates RPC channels of one type, fixed at construction, along with the marshal context paired
 * with them. newRPCChannel picks a naming-based client channel or a server channel from the two
 * type constants. Any other type is rejected with IllegalArgumentException, and the check happens
 * when a channel is created, not in the constructor.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.LocalObjectTable;
import com.quarilix.proxy.LocalProxyFactory;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;

public class NdDefaultRPCChannelFactory implements NdRPCChannelFactory {
    /**
     * Not validated here; an unsupported value only fails when newRPCChannel is called.
     */
    private int channelType;

    public NdDefaultRPCChannelFactory(int channelType) {
        this.channelType = channelType;
    }

    protected int getRPCChannelType() {
        return channelType;
    }

    @Override
    public NdRPCChannel newRPCChannel(NdNativeRemoteObjectFactory nativeFactory, NdNamingContext namingContext, String jndiName) throws NdNamingException, NdRemoteException {
        NdRPCChannel rpcChannel;
        switch (channelType) {
            // Both channel kinds receive the same native factory, naming context and name.
            case NdRPCChannelFactoryFactory.RPC_CHANNEL_TYPE_CLIENT:
                rpcChannel = new NamingRPCChannel(nativeFactory, namingContext, jndiName);
                break;
            case NdRPCChannelFactoryFactory.RPC_CHANNEL_TYPE_SERVER:
                rpcChannel = new NdServerRPCChannel(nativeFactory, namingContext, jndiName);
                break;
            default:
                throw new IllegalArgumentException(NdStrings.format("UnsupportedRPCChannelType", Integer.toString(channelType)));
        }

        return rpcChannel;
    }

    @Override
    public ChainedMarshaller newRemoteMarshaller(NdRemoteSession remoteSession, RemoteProxyFactory remoteProxyFactory, LocalProxyFactory localProxyFactory, LocalObjectTable localObjectTable, Class sourceClass) {
        // Independent of the channel type: each call returns a new RPCMarshalContext over the
        // given session, proxy factories, object table and class.
        return new RPCMarshalContext(remoteSession, remoteProxyFactory, localProxyFactory, localObjectTable, sourceClass);
    }
}
