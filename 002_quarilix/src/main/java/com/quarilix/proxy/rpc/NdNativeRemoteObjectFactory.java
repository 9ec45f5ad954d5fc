/*
 * Creates remote objects of a native type, either anonymous or bound to a path in a naming
 * context, and can be closed.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;

/**
 * The base for every native remote object factory.
 */
public interface NdNativeRemoteObjectFactory
{
  /**
   * Settings keys; NdGenericNativeRemoteObjectFactoryFactory puts its port, protocol and
   * configuration file values under these in the Hashtable it passes to newInstance.
   */
  public static final String REMOTING_PORT = "com.quarilix.proxy.rpc.remoting_port"; //NOTRANS

  public static final String REMOTING_PROTOCOL = "com.quarilix.proxy.rpc.remoting_protocol"; //NOTRANS
  
  public static final String PORT_DYNAMIC = "0"; //NOTRANS

  // the name of the config file
  public static final String REMOTING_CONFIG_FILE = "com.quarilix.proxy.rpc.remoting_config_file"; //NOTRANS
  
  
  public Object newAnonymousRemoteObject(Class a_proxiedClass, Object[] a_args)
      throws NdRemoteException;

  public Object newWellKnownRemoteObject(Class a_proxiedClass, Object[] a_args,
      NdNamingContext a_namingContext, String a_path) throws NdRemoteException,
      NdNamingException;

  public Class getNativeRemoteObjectType();

  public void close() throws NdRemoteException;
}
