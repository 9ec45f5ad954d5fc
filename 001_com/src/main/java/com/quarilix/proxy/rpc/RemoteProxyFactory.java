package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdProxyRuntimeException;
import com.quarilix.proxy.NdRemoteObjectID;
import com.quarilix.proxy.NdRemoteProxy;
import com.quarilix.proxy.RemoteProxyRegistry;
import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
* This factory provides support for creating and registering classes
* to use as proxies for remote objects.
*/
public class RemoteProxyFactory extends RemoteProxyRegistry
{
  /**
   Constructs a remote proxy factory and registers the NamingContext proxy.
  */
  protected RemoteProxyFactory()
  {
    // The naming context proxy is always registered, so lookups can work before any other class is
    // registered.
    registerProxyClass(NdNamingContext.class.getName(), NdNamingContextProxyRemote.class);
  }
  
  /**
  * Creates a proxy given a remote object id.
   @param id The descriptor of the remote object that the new proxy will refer to.
   @param session The session over which the proxy operates.
   @return The proxy that was created.
  */
  public NdRemoteProxy createProxy(NdRemoteObjectID id, NdRemoteSession session)
    throws NdProxyRuntimeException
  {
    // The key is the proxy class name from the id, matching the remoteClassQualifiedName given to
    // registerProxyClass.
    Constructor constructor = getConstructor(id.getProxyClassName());
    if (constructor == null)
    {
      throw new NdProxyRuntimeException(NdStrings.format("NoRemoteProxyClassRegisteredForClass", id.getProxyClassName()));
    }
    try
    {
      // The argument order must match the (NdRemoteObjectID, NdRemoteSession) constructor looked
      // up in registerProxyClass.
      return (NdRemoteProxy) constructor.newInstance(new Object[] { id, session });
    }
    catch (InvocationTargetException e)
    {
      // Every reflection failure is wrapped the same way, with the proxy class and id in the
      // message and the original exception as cause.
      throw new NdProxyRuntimeException(NdStrings.format("FailedToConstructProxyForInstance", constructor.getDeclaringClass().getName(), id), e);
    }
    catch (InstantiationException e)
    {
      throw new NdProxyRuntimeException(NdStrings.format("FailedToConstructProxyForInstance", constructor.getDeclaringClass().getName(), id), e);
    }
    catch (IllegalAccessException e)
    {
      throw new NdProxyRuntimeException(NdStrings.format("FailedToConstructProxyForInstance", constructor.getDeclaringClass().getName(), id), e);
    }
    catch (IllegalArgumentException e)
    {
      throw new NdProxyRuntimeException(NdStrings.format("FailedToConstructProxyForInstance", constructor.getDeclaringClass().getName(), id), e);
    }
    catch (SecurityException e)
    {
      throw new NdProxyRuntimeException(NdStrings.format("FailedToConstructProxyForInstance", constructor.getDeclaringClass().getName(), id), e);
    }
  }
  /**
   Registers a constructor to use in creating proxies for a proxy class.
  */
  public void registerProxyClass(String remoteClassQualifiedName, Class proxyClass)
  {
    // Rejected before the constructor lookup, so a class that is not an NdRemoteProxy fails with
    // IllegalArgumentException rather than NdProxyRuntimeException.
    if (! NdBaseObject.isAssignableFrom(NdRemoteProxy.class, proxyClass))
    {
      throw new IllegalArgumentException(NdStrings.format("InvalidRemoteProxyClass", proxyClass.getName()));
    }
    Constructor constructor = null;
    try
    {
      // getConstructor finds only public constructors; a proxy class without a public
      // (NdRemoteObjectID, NdRemoteSession) constructor cannot be registered.
      constructor = proxyClass.getConstructor(new Class[]{NdRemoteObjectID.class, NdRemoteSession.class});
    }
    catch (NoSuchMethodException e)
    {
      throw new NdProxyRuntimeException(NdStrings.format("FailedToGetRemoteProxyConstructor", proxyClass.getName()), e);
    }
    catch (SecurityException e)
    {
      throw new NdProxyRuntimeException(NdStrings.format("FailedToGetRemoteProxyConstructor", proxyClass.getName()), e);
    }
    // Registering the same name again goes through register with the new constructor.
    register(remoteClassQualifiedName, constructor);
  }
  /**
   Un-registers a proxy class for a remotely managed class.
  */
  public void unregisterProxyClass(String remoteClassQualifiedName)
  {
    unregister(remoteClassQualifiedName);
  }
}
