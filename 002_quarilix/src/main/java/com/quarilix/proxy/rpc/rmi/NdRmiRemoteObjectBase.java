/*
 * Wraps a local object in an RMI server object whose identity follows the wrapped object: equals
 * and hashCode compare and hash only that object, and subclasses reach it through getLocalObject.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.rpc.NdNativeRemoteObject;
import com.quarilix.util.NdBaseObject;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Base class for RMI remote objects.
 */
public abstract class NdRmiRemoteObjectBase extends UnicastRemoteObject implements NdNativeRemoteObject {
	protected NdRmiRemoteObjectBase(Object remoteObject)throws RemoteException {
		this.wrappedObject = remoteObject;
	}
	
	/**
	 * Has an empty body, so a remote caller gets a normal return whenever the call reaches this
	 * object.
	 */
	public final void ping()throws RemoteException {
	}
	
	public final boolean equals(Object other) {
		if( other instanceof NdRmiRemoteObjectBase ) {
			NdRmiRemoteObjectBase otherObject = (NdRmiRemoteObjectBase)other;
			return NdBaseObject.areEqual(this.wrappedObject, otherObject.wrappedObject);
		}
		return false;
	}
	
	public final int hashCode() {
		return wrappedObject != null? wrappedObject.hashCode(): 0;
	}
	
	protected final Object getLocalObject() {
		return this.wrappedObject;
	}
	
	private Object wrappedObject;
}
