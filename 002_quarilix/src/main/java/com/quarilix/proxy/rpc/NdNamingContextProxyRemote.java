/*
 * Client-side proxy for a remote naming context: each NdNamingContext call goes through the
 * session from NdRemoteProxyBase as a remote invocation with the default timeout, identified by a
 * static RemoteMethodRef. Each method turns failures into NdNamingException; a naming exception
 * raised on the remote side is rethrown unchanged and anything else is wrapped.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.NdRemoteObjectID;

public class NdNamingContextProxyRemote extends NdRemoteProxyBase implements
    NdNamingContext
{
  /**
   * Built once when the class loads; each reference names the NdNamingContext method by name and
   * parameter types.
   */
  private static final RemoteMethodRef bindMethod = new RemoteMethodRef(
      (NdNamingContextProxyRemote.namingContextClass == null) ? (namingContextClass = loadClass("com.quarilix.proxy.NdNamingContext")) : NdNamingContextProxyRemote.namingContextClass,
      "bind", new Class[] {
          (NdNamingContextProxyRemote.stringClass == null) ? (stringClass = loadClass("java.lang.String")) : NdNamingContextProxyRemote.stringClass,
          (NdNamingContextProxyRemote.objectClass == null) ? (objectClass = loadClass("java.lang.Object")) : NdNamingContextProxyRemote.objectClass });

  private static final RemoteMethodRef unbindMethod = new RemoteMethodRef(
      (NdNamingContextProxyRemote.namingContextClass == null) ? (namingContextClass = loadClass("com.quarilix.proxy.NdNamingContext")) : NdNamingContextProxyRemote.namingContextClass,
      "unbind", new Class[] { (NdNamingContextProxyRemote.stringClass == null) ? (stringClass = loadClass("java.lang.String")) : NdNamingContextProxyRemote.stringClass });

  private static final RemoteMethodRef lookupMethod = new RemoteMethodRef(
      (NdNamingContextProxyRemote.namingContextClass == null) ? (namingContextClass = loadClass("com.quarilix.proxy.NdNamingContext")) : NdNamingContextProxyRemote.namingContextClass,
      "lookup", new Class[] { (NdNamingContextProxyRemote.stringClass == null) ? (stringClass = loadClass("java.lang.String")) : NdNamingContextProxyRemote.stringClass });

  /**
   * The close reference declares no parameters, and close() invokes it with null arguments.
   */
  private static final RemoteMethodRef closeMethod = new RemoteMethodRef(
      (NdNamingContextProxyRemote.namingContextClass == null) ? (namingContextClass = loadClass("com.quarilix.proxy.NdNamingContext")) : NdNamingContextProxyRemote.namingContextClass,
      "close", new Class[0]);

  /**
   * Declared after the references above but without initializers, so the values those initializers
   * assign are kept rather than reset.
   */
  static Class namingContextClass;

  static Class stringClass;

  static Class objectClass;

  /**
   * The object ID and session go to the base class, which getSession() later reads.
   */
  public NdNamingContextProxyRemote(NdRemoteObjectID a_remoteObjectID,
      NdRemoteSession a_session)
  {
    super(a_remoteObjectID, a_session);
  }

  // public interface NdNamingContext

  public void bind(String a_name, Object a_remoteRef) throws NdNamingException
  {
    try
    {
      // Arguments follow the parameter order in bindMethod: the name, then the reference.
      getSession().invokeWithDefaultTimeout(bindMethod,
          this, new Object[] { a_name,
              a_remoteRef });
    }
    catch (NdRemoteInvocationTargetException e)
    {
      // A naming exception thrown by the remote implementation reaches the caller unchanged; any
      // other remote cause is wrapped.
      Throwable sourceException = e.getSourceThrowable();
      if (sourceException instanceof NdNamingException)
        throw (NdNamingException) sourceException;
      throw new NdNamingException(e);
    }
    catch (NdRemoteException e)
    {
      // Session or transport failures are wrapped as well, so checked failures reach callers only
      // as NdNamingException.
      throw new NdNamingException(e);
    }
  }

  public void unbind(String a_name) throws NdNamingException
  {
    try
    {
      getSession().invokeWithDefaultTimeout(unbindMethod,
          this, new Object[] { a_name });

    }
    catch (NdRemoteInvocationTargetException e)
    {
      Throwable sourceException = e.getSourceThrowable();
      if (sourceException instanceof NdNamingException)
        throw (NdNamingException) sourceException;
      throw new NdNamingException(e);
    }
    catch (NdRemoteException e)
    {
      throw new NdNamingException(e);
    }
  }

  public Object lookup(String a_name) throws NdNamingException
  {
    try
    {
      // Returns whatever object the session yields as the remote lookup result.
      return getSession().invokeWithDefaultTimeout(lookupMethod,
          this, new Object[] { a_name });
    }
    catch (NdRemoteInvocationTargetException e)
    {
      Throwable sourceException = e.getSourceThrowable();
      if (sourceException instanceof NdNamingException)
        throw (NdNamingException) sourceException;
      throw new NdNamingException(e);
    }
    catch (NdRemoteException e)
    {
      throw new NdNamingException(e);
    }
  }

  public void close() throws NdNamingException
  {
    try
    {
      getSession().invokeWithDefaultTimeout(closeMethod,
          this, null);
    }
    catch (NdRemoteInvocationTargetException e)
    {
      Throwable sourceException = e.getSourceThrowable();
      if (sourceException instanceof NdNamingException)
        throw (NdNamingException) sourceException;
      throw new NdNamingException(e);
    }
    catch (NdRemoteException e)
    {
      throw new NdNamingException(e);
    }
  }

  /**
   * Same ClassNotFoundException to NoClassDefFoundError conversion the static method references
   * rely on.
   */
  static Class loadClass(String a_className)
  {
    try
    {
      return Class.forName(a_className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
