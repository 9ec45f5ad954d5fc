/*
 * Produces RPC channels of one fixed type, client lookup or server, and builds remote parameter
 * marshallers for sessions.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.LocalObjectTable;
import com.quarilix.proxy.LocalProxyFactory;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;

public class NdDefaultRPCChannelFactory implements NdRPCChannelFactory
{
  /**
   * Expected to be RPC_CHANNEL_TYPE_CLIENT or RPC_CHANNEL_TYPE_SERVER; the constructor accepts any
   * int and the value is only checked when a channel is requested.
   */
  private int channelType;

  public NdDefaultRPCChannelFactory(int a_channelType)
  {
    channelType = a_channelType;
  }

  protected int getRPCChannelType()
  {
    return channelType;
  }

  // public interface NdRPCChannelFactory

  public NdRPCChannel newRPCChannel(NdNativeRemoteObjectFactory a_factory,
      NdNamingContext a_context, String a_name) throws NdNamingException,
      NdRemoteException
  {
    NdRPCChannel result = null;

    switch (channelType)
    {
      case NdRPCChannelFactoryFactory.RPC_CHANNEL_TYPE_CLIENT:
        result = new LookupRPCChannel(a_factory, a_context, a_name);
        break;
      case NdRPCChannelFactoryFactory.RPC_CHANNEL_TYPE_SERVER:
        result = new NdServerRPCChannel(a_factory, a_context, a_name);
        break;
      // Any other value, such as 2, throws IllegalArgumentException naming the type.
      default:
        throw new IllegalArgumentException(NdStrings.formatOne(
            "UnsupportedRPCChannelType", Integer.toString(channelType)));
    }
    return result;
  }

  public ParentMarshaller newRemoteMarshaller(NdRemoteSession a_session,
      RemoteProxyFactory a_remoteProxyFactory,
      LocalProxyFactory a_localProxyFactory,
      LocalObjectTable a_localObjectTable, Class a_returnType)
  {
    // Builds a new marshaller on each call, carrying the expected return type along with the
    // session, factories and object table.
    return new RemoteParameterMarshaller(a_session, a_remoteProxyFactory,
        a_localProxyFactory, a_localObjectTable, a_returnType);
  }
}
