/*
 * Builds a native remote object factory through the reflective NdFactoryBase by swapping its
 * method arguments for a single settings Hashtable and restoring them afterwards.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.dynobj.NdFactoryBase;

import java.util.Hashtable;

public class NdGenericNativeRemoteObjectFactoryFactory extends NdFactoryBase
{
  private String remotingPort;

  private String remotingProtocol;

  private String remotingConfigurationFile;

  public NdGenericNativeRemoteObjectFactoryFactory()
  {
    // Defaults to the NdRmiRemoteObjectFactory class.
    this("com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectFactory");
  }

  public NdGenericNativeRemoteObjectFactoryFactory(String a_className)
  {
    super(a_className);
  }

  public String getRemotingPort()
  {
    return remotingPort;
  }

  public void setRemotingPort(String a_port)
  {
    remotingPort = a_port;
  }

  public String getRemotingProtocol()
  {
    return remotingProtocol;
  }

  public void setRemotingProtocol(String a_s)
  {
    remotingProtocol = a_s;
  }

  public String getRemotingConfigurationFile()
  {
    return remotingConfigurationFile;
  }

  public void setRemotingConfigurationFile(String a_remotingConfigurationFile)
  {
    remotingConfigurationFile = a_remotingConfigurationFile;
  }

  public NdNativeRemoteObjectFactory newNativeRemoteObjectFactory()
      throws NdRemoteException
  {
    NdNativeRemoteObjectFactory result;

    Hashtable settings = new Hashtable();

    if (remotingConfigurationFile != null)
      settings.put(NdNativeRemoteObjectFactory.REMOTING_CONFIG_FILE,
          remotingConfigurationFile);
    if (remotingPort != null)
      settings.put(NdNativeRemoteObjectFactory.REMOTING_PORT, remotingPort);
    if (remotingProtocol != null)
      settings.put(NdNativeRemoteObjectFactory.REMOTING_PROTOCOL,
          remotingProtocol);

    // get existing settings as key/value pairs.
    Object[] settingParams = getJavaMethodArg();

    // The existing arguments are read as key/value pairs and put after the properties, so a pair
    // with the same key overrides them; an odd last element is dropped, e.g. length 5 gives count
    // 2 and uses indices 0 to 3.
    int count = settingParams.length / 2;
    for (int i = 0; i < count; ++i)
      settings.put(settingParams[2 * i], settingParams[2 * i + 1]);

    // now set new settings.
    setJavaMethodArg(new Object[] { settings });

    try
    {
      // Runtime failures from reflective construction become NdRemoteException.
      result = (NdNativeRemoteObjectFactory) newInstance();
    }
    catch (RuntimeException e)
    {
      throw new NdRemoteException(e);
    }
    finally
    {
      // Restores the original pairs even on failure, so each call starts from the same arguments.
      setJavaMethodArg(settingParams);
    }

    return result;
  }
}
