/*
 * Keeps a registry from remote class names to proxy constructors and builds proxies from it.
 * registerProxyClass checks that a class is a remote proxy, finds its public constructor taking a
 * remote object ID and a remote session, and stores that constructor under the remote class name.
 * createProxy looks the constructor up by the ID's class name and invokes it. Each new factory
 * registers the naming context proxy first. The Class objects it needs are loaded by name on first
 * use and cached in static fields shared by all instances.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdProxyRuntimeException;
import com.quarilix.proxy.NdRemoteObjectID;
import com.quarilix.proxy.NdRemoteProxy;
import com.quarilix.proxy.RemoteProxyRegistry;
import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RemoteProxyFactory extends RemoteProxyRegistry
{
	/**
	 * Each of these is null until first needed, then filled by classForName; the ternaries below
	 * load and cache the class in one expression.
	 */
	static Class namingContextClass;
	static Class namingContextProxyRemoteClass;
	
	static Class remoteProxyClass;
	static Class remoteObjectIdClass;
	static Class remoteSessionClass;
	
	/**
	 * Registers the remote proxy class for the naming context.
	 */
	protected RemoteProxyFactory() {
		registerProxyClass(
			(namingContextClass == null ?
				(namingContextClass = classForName("com.quarilix.proxy.NdNamingContext")) :
				namingContextClass).getName(),
			namingContextProxyRemoteClass == null ?
				(namingContextProxyRemoteClass = classForName("com.quarilix.proxy.rpc.NdNamingContextProxyRemote")) :
				namingContextProxyRemoteClass
		);
	}
	
	
	/**
	 * Creates a proxy for the remote object with the constructor
	 * registered for its class.
	 */
	public NdRemoteProxy createProxy(NdRemoteObjectID id,
		NdRemoteSession session) throws NdProxyRuntimeException {

		Constructor ctor = getConstructor(id.getClassName());
		// When no constructor is registered for the ID's class name, this is reported as a proxy
		// runtime exception rather than a null result.
		if (ctor == null)
		{
			throw new NdProxyRuntimeException(
				NdStrings.formatOne("NoRemoteProxyClassRegisteredForClass",
				id.getClassName()));
		}
		// Every reflection failure is wrapped with the same message and kept as the cause,
		// including an exception thrown by the proxy constructor itself, which arrives as
		// InvocationTargetException.
		try {
			return (NdRemoteProxy)
				ctor.newInstance(id, session);
		} catch (InvocationTargetException e) {
			throw new NdProxyRuntimeException(
				NdStrings.formatTwo("FailedToConstructProxyForInstance",
				ctor.getDeclaringClass().getName(), id), e);
		} catch (InstantiationException e) {
			throw new NdProxyRuntimeException(
				NdStrings.formatTwo("FailedToConstructProxyForInstance",
				ctor.getDeclaringClass().getName(), id), e);
		} catch (IllegalAccessException e) {
			throw new NdProxyRuntimeException(
				NdStrings.formatTwo("FailedToConstructProxyForInstance",
				ctor.getDeclaringClass().getName(), id), e);
		} catch (IllegalArgumentException e) {
			throw new NdProxyRuntimeException(
				NdStrings.formatTwo("FailedToConstructProxyForInstance",
				ctor.getDeclaringClass().getName(), id), e);
		} catch (SecurityException e) {
			throw new NdProxyRuntimeException(
				NdStrings.formatTwo("FailedToConstructProxyForInstance",
				ctor.getDeclaringClass().getName(), id), e);
		}
	}
	
	public void registerProxyClass(String remoteClassName, Class proxyClass) {
		// Rejects proxyClass with IllegalArgumentException unless NdBaseObject.isAssignableFrom
		// accepts it against NdRemoteProxy; this check runs before any constructor lookup.
		if (!NdBaseObject.isAssignableFrom(
			remoteProxyClass == null ?
			(remoteProxyClass = classForName("com.quarilix.proxy.NdRemoteProxy")) :
			remoteProxyClass, proxyClass)) {
			throw new IllegalArgumentException(
				NdStrings.formatOne("InvalidRemoteProxyClass", proxyClass.getName()));
		}
		Constructor ctor;
		try {
			ctor = proxyClass.getConstructor(
				new Class[] {
					remoteObjectIdClass == null ?
					(remoteObjectIdClass = classForName("com.quarilix.proxy.NdRemoteObjectID")) :
					remoteObjectIdClass, 
					remoteSessionClass == null ?
					(remoteSessionClass = classForName("com.quarilix.proxy.rpc.NdRemoteSession")) :
					remoteSessionClass
				});
		} catch (NoSuchMethodException e) {
			throw new NdProxyRuntimeException(
				NdStrings.formatOne("FailedToGetRemoteProxyConstructor", proxyClass.getName()), e);
		} catch (SecurityException e) {
			throw new NdProxyRuntimeException(
				NdStrings.formatOne("FailedToGetRemoteProxyConstructor", proxyClass.getName()), e);
		}
		register(remoteClassName, ctor);
	}

	public void unregisterProxyClass(String remoteClassName) {
		unregister(remoteClassName);
	}
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class becomes an unchecked error, so callers such as the constructor need
			// no checked exception handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
