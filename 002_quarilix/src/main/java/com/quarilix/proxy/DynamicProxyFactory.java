/*
 * Keeps a registry that maps target classes to dynamic proxy constructors and builds proxies for
 * targets on demand. registerProxyClass stores a constructor under the target class name and maps
 * that name to the proxy class. A registered interface also goes into a set, so an unregistered
 * class that implements it can resolve through the most specific such interface. createProxy finds
 * or resolves the constructor and builds the proxy from the target and marshaller. It then sets
 * the target type, any extra supported interface and an optional invocation handler before
 * returning the transparent proxy.
 */
package com.quarilix.proxy;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Factory class for the dynamic proxy objects.
 * <p>
 * A proxy class is registered for a target class with registerProxyClass().
 * If the registered proxy class is an interface, the default dynamic proxy
 * class is used to implement it; otherwise the proxy class must extend
 * NdDynamicProxy and the target class must be an NdRemoteObject.
 * <p>
 * A target class without its own registration is resolved through the most
 * specific registered remote object interface it implements.
 * 
 * @see NdDynamicProxy
 */
public class DynamicProxyFactory extends RemoteProxyRegistry
{
  private static Class defaultProxyClass;
  private static Constructor defaultProxyConstructor;

  /**
   * Chooses the .NET default proxy when .NET support is enabled, otherwise the Java one, and looks
   * up its public (Object, NdDynamicMarshaller) constructor. On any caught exception both fields
   * can stay null, or only the class is set, and registering an interface proxy later throws
   * NoDefaultDynamicProxyClass.
   */
  static
  {
    try
    {
      if (NdDotNETLib.isDotNETSupportEnabledForceInitialization())
        defaultProxyClass = Class
            .forName("com.quarilix.proxy.NdDefDotNETDynamicProxy");
      else
        defaultProxyClass = Class
            .forName("com.quarilix.proxy.NdDefJavaDynamicProxy");
      defaultProxyConstructor = defaultProxyClass.getConstructor(new Class[] {
          (DynamicProxyFactory.objectClass == null) ?
              (objectClass = loadClass("java.lang.Object")) :
              DynamicProxyFactory.objectClass,
          (DynamicProxyFactory.dynamicMarshallerClass == null) ?
              (dynamicMarshallerClass = loadClass("com.quarilix.proxy.NdDynamicMarshaller")) :
              DynamicProxyFactory.dynamicMarshallerClass });
    }
    catch (Exception ex)
    {
      /*
       * No default dynamic proxy class found. In this case, the user of the
       * factory must register dynamic proxy class.
       */
    }
  }

  /**
   * Maps a registered target class name to its proxy class; namesByType holds the reverse pair,
   * keyed by the proxy class.
   */
  private Hashtable typesByName = new Hashtable();
  private Hashtable namesByType = new Hashtable();
  /**
   * Registered remote object interfaces; only the keys are read, the value is just the interface
   * name.
   */
  private Hashtable remoteObjectTypes = new Hashtable();
  /**
   * Target class to an interface proxy class it does not implement itself; createProxy adds such
   * an interface to the proxy as a supported type.
   */
  private Hashtable proxyTypeMappings = new Hashtable();

  /**
   * Optional; while null, createProxy attaches no invocation handler.
   */
  private InvocationHandlerFactory invocationHandlerFactory;

  /**
   * These Class fields start null and are filled on first use by the conditional loadClass
   * expressions, then reused.
   */
  static Class objectClass;

  static Class dynamicMarshallerClass;

  static Class dynamicProxyClass;

  static Class remoteObjectClass;

  public NdDynamicProxy createProxy(Object a_target,
      NdDynamicMarshaller a_marshaller) throws NdProxyRuntimeException
  {
    try
    {
      // Runs first because it may register the target class through interface resolution, which
      // getProxyClass on the next line then finds.
      NdDynamicProxy proxy = newProxyInstance(a_target, a_marshaller);
      Class type = getProxyClass(a_target.getClass());
      proxy.setTargetType(type);
      Class proxyTypeMapping = getProxyTypeMapping(type);
      if (proxyTypeMapping != null)
        proxy.addSupportedType(proxyTypeMapping);
      if (invocationHandlerFactory != null)
      {
        proxy.setInvocationHandler(invocationHandlerFactory
            .createInvocationHandler(a_target, a_marshaller));
      }
      return proxy.getTransparentProxy();
    }
    catch (ClassCastException e)
    {
      // A ClassCastException can come from the cast in newProxyInstance; the message names the
      // declaring class of the constructor registered under the target's class name, or null when
      // there is none.
      Constructor ctor = getConstructor(a_target.getClass().getName());
      String className = null;
      if (ctor != null)
        className = ctor.getDeclaringClass().getName();
      throw new NdProxyRuntimeException(NdStrings.formatTwo(
          "FailedToConstructProxyForInstance", className, a_target), e);
    }
  }

  public void registerProxyClass(Class a_class, Class a_proxyClass)
  {
    Constructor ctor;
    // Interface proxies are implemented by the default proxy class, so its constructor must have
    // been found.
    if (a_proxyClass.isInterface())
    {
      if (defaultProxyClass == null || defaultProxyConstructor == null)
        throw new IllegalArgumentException(NdStrings.formatOne(
            "NoDefaultDynamicProxyClass", a_proxyClass.getName()));
      // When the target does not already implement the interface, the mapping lets the proxy
      // expose it as an extra type.
      if (!NdBaseObject.isAssignableFrom(a_proxyClass, a_class))
      {
        addProxyTypeMapping(a_class, a_proxyClass);
      
      }
      ctor = defaultProxyConstructor;
    }
    else
    {
      // A concrete proxy class must be an NdDynamicProxy and its target an NdRemoteObject.
      if (!NdBaseObject
          .isAssignableFrom(((dynamicProxyClass == null) ?
              (dynamicProxyClass = loadClass("com.quarilix.proxy.NdDynamicProxy")) :
              dynamicProxyClass), a_proxyClass))
        throw new IllegalArgumentException(NdStrings.formatOne(
            "InvalidDynamicProxyClass", a_proxyClass.getName()));
      if (!NdBaseObject
          .isAssignableFrom(((remoteObjectClass == null) ?
              (remoteObjectClass = loadClass("com.quarilix.proxy.NdRemoteObject")) :
              remoteObjectClass), a_class))
        throw new IllegalArgumentException(NdStrings.formatOne(
            "InvalidRemoteObjectClass", a_class.getName()));
      try
      {
        // Requires a public constructor taking exactly (a_class, NdDynamicMarshaller); reflection
        // failures become NdProxyRuntimeException.
        ctor = a_proxyClass.getConstructor(new Class[] {
            a_class,
            (dynamicMarshallerClass == null) ?
                (dynamicMarshallerClass = loadClass("com.quarilix.proxy.NdDynamicMarshaller")) :
                dynamicMarshallerClass });
      }
      catch (NoSuchMethodException e)
      {
        throw new NdProxyRuntimeException(NdStrings.formatTwo(
            "FailedToGetDynamicProxyConstructor", a_proxyClass.getName(),
            a_class.getName()), e);
      }
      catch (SecurityException e)
      {
        throw new NdProxyRuntimeException(NdStrings.formatTwo(
            "FailedToGetDynamicProxyConstructor", a_proxyClass.getName(),
            a_class.getName()), e);
      }
    }
    // Registering a name again replaces its name-to-class entry.
    register(a_class.getName(), ctor);
    mapNameToClass(a_class.getName(), a_proxyClass);
    // An interface target joins remoteObjectTypes, so classes implementing it can later resolve
    // through findRemoteObjectConstructor.
    if (a_class.isInterface())
      addRemoteObjectType(a_class);
  }

  public void unregisterClass(Class a_class)
  {
    unregister(a_class.getName());
    removeName(a_class.getName());
    removeClassName(a_class);
    if (a_class.isInterface())
      removeRemoteObjectType(a_class);
    removeProxyTypeMapping(a_class);
  }

  public boolean isRegistered(Class a_class)
  {
    // The third check is not read-only: a successful resolution registers a_class, and unrelated
    // candidate interfaces throw AmbiguousRemoteObjectClass.
    if (findClassByName(a_class.getName()) != null)
      return true;
    if (remoteObjectTypes.get(a_class) != null)
      return true;
    if (findRemoteObjectConstructor(a_class) != null)
      return true;
    return false;
  }

  public Class getProxyTypeMapping(Class a_class)
  {
    return (Class) proxyTypeMappings.get(a_class);
  }

  public Class getProxyClass(Class a_class)
  {
    String className;
    Class proxyClass = null;

    // A registered interface is its own proxy type.
    if (a_class.isInterface())
    {
      if (isRegistered(a_class))
        return a_class;
    }

    className = a_class.getName();
    Class result = findClassByName(className);
    if (result != null)
      return result;
    // resolving through a remote object interface registers the class
    if (findRemoteObjectConstructor(a_class) != null)
      proxyClass = findClassByName(className);
    // Example: Impl implements the registered interface IRemote and has no entry of its own; the
    // first name lookup misses, resolution maps Impl to IRemote, and the second lookup returns
    // IRemote. Null means no registration applies.
    return proxyClass;
  }

  public InvocationHandlerFactory getInvocationHandlerFactory()
  {
    return invocationHandlerFactory;
  }

  public void setInvocationHandlerFactory(
      InvocationHandlerFactory a_invocationHandlerFactory)
  {
    invocationHandlerFactory = a_invocationHandlerFactory;
  }

  protected NdDynamicProxy newProxyInstance(Object a_target,
      NdDynamicMarshaller a_marshaller) throws NdProxyRuntimeException
  {
    // The target's own registration wins; otherwise the most specific registered interface it
    // implements is used.
    Constructor ctor = getConstructor(a_target.getClass().getName());
    if (ctor == null)
    {
      ctor = findRemoteObjectConstructor(a_target.getClass());
      if (ctor == null)
        throw new NdProxyRuntimeException(NdStrings.formatOne(
            "NoDynamicProxyClassRegisteredForClass", a_target.getClass()
                .getName()));
    }
    try
    {
      // Every reflective failure, including an exception thrown inside the proxy constructor, is
      // rethrown as NdProxyRuntimeException naming the proxy class and target.
      return (NdDynamicProxy) ctor.newInstance(new Object[] { a_target,
          a_marshaller });
    }
    catch (InvocationTargetException e)
    {
      throw new NdProxyRuntimeException(NdStrings.formatTwo(
          "FailedToConstructProxyForInstance", ctor.getDeclaringClass()
              .getName(), a_target), e);
    }
    catch (InstantiationException e)
    {
      throw new NdProxyRuntimeException(NdStrings.formatTwo(
          "FailedToConstructProxyForInstance", ctor.getDeclaringClass()
              .getName(), a_target), e);
    }
    catch (IllegalAccessException e)
    {
      throw new NdProxyRuntimeException(NdStrings.formatTwo(
          "FailedToConstructProxyForInstance", ctor.getDeclaringClass()
              .getName(), a_target), e);
    }
    catch (IllegalArgumentException e)
    {
      throw new NdProxyRuntimeException(NdStrings.formatTwo(
          "FailedToConstructProxyForInstance", ctor.getDeclaringClass()
              .getName(), a_target), e);
    }
    catch (SecurityException e)
    {
      throw new NdProxyRuntimeException(NdStrings.formatTwo(
          "FailedToConstructProxyForInstance", ctor.getDeclaringClass()
              .getName(), a_target), e);
    }
  }

  protected String getNameForClass(Class a_class)
  {
    // Prefers the inherited registry's key for the class name and falls back to namesByType.
    String result = getKeyFor(a_class.getName());
    if (result == null)
      result = (String) namesByType.get(a_class);
    return result;
  }

  protected void mapNameToClass(String a_name, Class a_class)
  {
    typesByName.put(a_name, a_class);
    namesByType.put(a_class, a_name);
  }

  protected void removeRemoteObjectType(Class a_class)
  {
    remoteObjectTypes.remove(a_class);
  }

  protected void removeProxyTypeMapping(Class a_class)
  {
    proxyTypeMappings.remove(a_class);
  }

  protected void removeClassName(Class a_class)
  {
    namesByType.remove(a_class);
  }

  protected void removeName(String a_name)
  {
    typesByName.remove(a_name);
  }

  protected void addRemoteObjectType(Class a_remoteInterface)
  {
    remoteObjectTypes.put(a_remoteInterface, a_remoteInterface.getName());
  }

  protected void addProxyTypeMapping(Class a_class, Class a_proxyClass)
  {
    proxyTypeMappings.put(a_class, a_proxyClass);
  }

  protected Class findClassByName(String a_className)
  {
    return (Class) typesByName.get(a_className);
  }

  private Constructor findRemoteObjectConstructor(Class a_class)
  {
    // Keeps the most specific matching interface: a subtype of the current candidate replaces it,
    // a supertype is skipped, and one unrelated to it throws. Example: with A and B extends A both
    // registered and Impl implementing B, the result is B whichever comes first.
    Enumeration e = remoteObjectTypes.keys();
    Class remoteObjectType = null;
    while (e.hasMoreElements())
    {
      Class type = (Class) e.nextElement();
      if (NdBaseObject.isAssignableFrom(type, a_class))
      {
        if (remoteObjectType == null)
        {
          remoteObjectType = type;
          continue;
        }

        if (NdBaseObject.isAssignableFrom(remoteObjectType, type))
        {
          remoteObjectType = type;
        }
        else if (NdBaseObject.isAssignableFrom(type, remoteObjectType) == false)
        {
          throw new NdProxyRuntimeException(NdStrings.formatThree(
              "AmbiguousRemoteObjectClass", a_class.getName(), remoteObjectType
                  .getName(), type.getName()));
        }
      }
    }
    Constructor ctor = null;
    if (remoteObjectType != null)
      ctor = getConstructor(remoteObjectType.getName());
    // Registers a_class with the chosen interface as its proxy class through the interface branch
    // of registerProxyClass, which throws if no default proxy exists.
    if (ctor != null)
      registerProxyClass(a_class, remoteObjectType);
    return ctor;
  }

  static Class loadClass(String a_className)
  {
    try
    {
      // Turns ClassNotFoundException into the unchecked NoClassDefFoundError so this can be used
      // inside field initializers and expressions.
      return Class.forName(a_className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
