/*
 * Creates RMI server objects for a requested remote object class. It derives the name of an
 * implementation class, loads it, checks that it implements java.rmi.Remote, and invokes a
 * constructor that fits the given parameters. Anonymous objects are returned as they are, while
 * well-known ones are also bound under a name in a naming context. The java.rmi.Remote class is
 * loaded on first use and kept in a static field shared by both places that need it.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory;
import com.quarilix.proxy.rpc.NdRemoteException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.util.Hashtable;

/**
 * A factory for RMI native remote objects.
 */
public class NdRmiRemoteObjectFactory implements NdNativeRemoteObjectFactory {
	/**
	 * Create an instance of <code>NdRmiRemoteObjectFactory</code>.
	 * @param environment the factory environment properties.
	 * @throws NdRemoteException if the factory can't be created.
	 */
	public NdRmiRemoteObjectFactory(Hashtable environment)throws NdRemoteException {
	}
	
	/**
	 * Builds the name from the package part and short name that NdBeanInfo returns: the package,
	 * then "rmi.", then "Nd" if the short name had that prefix, then "Rmi", the rest of the short
	 * name and "Impl". If those parts are com.quarilix.proxy.rpc and NdRemoteRPCChannel, this
	 * gives com.quarilix.proxy.rpc.rmi.NdRmiRemoteRPCChannelImpl; with an empty package the name
	 * starts at "rmi.".
	 */
	protected Class getRmiImplementationClass(Class remoteObjectClass)throws NdRemoteException {
		// create a class name for the implementation class
		String className = remoteObjectClass.getName();
		StringBuffer implementationClassName = new StringBuffer(NdBeanInfo.getPackageName(className));
		if( implementationClassName.length() > 0 )
			implementationClassName.append(".");
		implementationClassName.append("rmi.");
		String baseClassName = NdBeanInfo.getShortClassName(className);
		if( baseClassName.startsWith("Nd") ) {
			baseClassName = baseClassName.substring(2);
			implementationClassName.append("Nd");
		}
		implementationClassName.append("Rmi");
		implementationClassName.append(baseClassName);
		implementationClassName.append("Impl");
		// find the class
		Class implementationClass;
		try {
			implementationClass = Class.forName(implementationClassName.toString());
		}
		catch( ClassNotFoundException systemError ) {
			throw new NdRemoteException(NdStrings.formatTwo("UnableToFindRemoteObjectImplementationClass",
				implementationClassName.toString(), className));
		}
		// make sure the implementation class implements Remote
		Class remoteInterface = remoteClass == null? (remoteClass = loadClass("java.rmi.Remote")): remoteClass;
		if( remoteInterface.isAssignableFrom(implementationClass) )
			return implementationClass;
		// class can't be used as a remote
		throw new NdRemoteException(NdStrings.formatTwo("RemoteObjectImplementationClassIsNotRemoteObject",
			implementationClassName.toString(), className));
	}
	
	private Remote createRemoteObject(Class remoteObjectClass, Object [] params)throws NdRemoteException {
		// get the remote object class to instantiate
		Class implementationClass = getRmiImplementationClass(remoteObjectClass);
		// determine how to make the remote object
		Constructor implementationConstructor;
		try {
			// NdFactoryBase chooses the constructor for the given params, and its runtime failure
			// is turned into the checked NdRemoteException that callers declare.
			implementationConstructor = NdFactoryBase.findInvocableConstructor(implementationClass, params);
		}
		catch( NdDynObjRuntimeException systemError ) {
			throw new NdRemoteException(systemError);
		}
		// create the remote object
		Remote remoteObject;
		try {
			// Every reflective failure is wrapped the same way, and an InvocationTargetException
			// carries whatever the constructor itself threw.
			remoteObject = (Remote)implementationConstructor.newInstance(params);
		}
		catch( InstantiationException systemError ) {
			throw new NdRemoteException(systemError);
		}
		catch( IllegalAccessException systemError ) {
			throw new NdRemoteException(systemError);
		}
		catch( IllegalArgumentException systemError ) {
			throw new NdRemoteException(systemError);
		}
		catch( InvocationTargetException systemError ) {
			throw new NdRemoteException(systemError);
		}
		return remoteObject;
	}
	
	public Object newAnonymousRemoteObject(Class remoteObjectClass, Object [] params)throws NdRemoteException {
		return createRemoteObject(remoteObjectClass, params);
	}
	
	/**
	 * If binding throws NdNamingException, it propagates and the new object is not returned.
	 */
	public Object newWellKnownRemoteObject(Class remoteObjectClass, Object [] params, NdNamingContext namingContext,
			String objectName)throws NdRemoteException, NdNamingException {
		// create the remote object
		Remote remoteObject = createRemoteObject(remoteObjectClass, params);
		// bind it to the naming context
		namingContext.bind(objectName, remoteObject);
		return remoteObject;
	}
	
	public Class getNativeRemoteObjectType() {
		Class remoteInterface = remoteClass == null? (remoteClass = loadClass("java.rmi.Remote")): remoteClass;
		return remoteInterface;
	}
	
	public void close() {
	}
	
	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers such as
	 * getNativeRemoteObjectType need no throws clause for it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch( ClassNotFoundException classError ) {
			throw new NoClassDefFoundError(classError.getMessage());
		}
	}
	
	/**
	 * Null until first needed, then holds java.rmi.Remote, shared by all factory instances.
	 */
	static Class remoteClass;
}
