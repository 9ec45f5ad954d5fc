/*
 * Creates an RPC channel factory reflectively, passing the channel type ahead of the configured
 * arguments.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.dynobj.NdFactoryBase;

public class NdGenericRPCChannelFactoryFactory extends NdFactoryBase
    implements NdRPCChannelFactoryFactory
{
  public NdGenericRPCChannelFactoryFactory()
  {
    this(null);
  }

  public NdGenericRPCChannelFactoryFactory(String a_className)
  {
    super(a_className);
  }

  // public interface NdRPCChannelFactoryFactory

  public NdRPCChannelFactory newRPCChannelFactory(int a_channelType)
  {
    NdRPCChannelFactory result = null;
    // The shared argument list is swapped and restored around newInstance, so calls are serialized
    // on this object.
    synchronized (this)
    {
      Object[] oldArgList = getJavaMethodArg();
      Object[] newArgList = new Object[oldArgList.length + 1];
      // Example: arguments [a, b] with type 1 become [1, a, b] for this one instantiation.
      newArgList[0] = new Integer(a_channelType);

      System.arraycopy(oldArgList, 0, newArgList, 1, oldArgList.length);
      setJavaMethodArg(newArgList);
      try
      {
        result = (NdRPCChannelFactory) newInstance();
      }
      finally
      {
        setJavaMethodArg(oldArgList);
      }
    }
    return (result);
  }
}
