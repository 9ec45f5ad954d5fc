/*
 * Creates RPC channel factories for a channel type, client (0) or server (1).
 */
package com.quarilix.proxy.rpc;

public interface NdRPCChannelFactoryFactory
{
  public static final int RPC_CHANNEL_TYPE_CLIENT = 0;
  public static final int RPC_CHANNEL_TYPE_SERVER = 1;
  
  NdRPCChannelFactory newRPCChannelFactory(int a_channelType);
}
