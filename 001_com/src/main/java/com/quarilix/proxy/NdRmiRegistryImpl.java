/*
 * Keeps name-to-Remote bindings in a Hashtable and serves them as a remote registry, exported at
 * construction through UnicastRemoteObject. bind and unbind perform their check and their change
 * under a lock on the table, so another bind or unbind cannot slip between the two. lookup reads
 * without taking that lock.
 */
package com.quarilix.proxy;

import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;

class NdRmiRegistryImpl extends UnicastRemoteObject implements NdRemoteRmiRegistry {
	private Hashtable bindings;
	
	NdRmiRegistryImpl() throws RemoteException {
		bindings = new Hashtable();
	}
	
	/**
	 * 
	 * @see java.rmi.registry.Registry#lookup(java.lang.String)
	 */
	public Remote lookup(String name) throws RemoteException, NotBoundException, AccessException {
		// A missing name raises NotBoundException rather than returning null.
		Remote obj = (Remote) bindings.get(name);
		
		if(obj == null) {
			throw new NotBoundException(name);
		} else {
			return obj;
		}
	}

	/**
	 * 
	 * @see java.rmi.registry.Registry#bind(java.lang.String, java.rmi.Remote)
	 */
	public void bind(String name, Remote obj) throws RemoteException, AlreadyBoundException, AccessException {
		synchronized(bindings) {
			Remote bound = (Remote) bindings.get(name);
			
			if(bound != null) {
				throw new AlreadyBoundException(name);
			}
			
			// Hashtable accepts no null values, so binding a null object throws
			// NullPointerException.
			bindings.put(name,obj);
		}
	}

	/**
	 * 
	 * @see java.rmi.registry.Registry#unbind(java.lang.String)
	 */
	public void unbind(String name) throws RemoteException, NotBoundException, AccessException {
		synchronized(bindings) {
			Remote obj = (Remote) bindings.get(name);
			
			if(obj == null) {
				throw new NotBoundException(name);
			}
			
			bindings.remove(name);
		}
	}

	/**
	 * 
	 * @see java.rmi.registry.Registry#rebind(java.lang.String, java.rmi.Remote)
	 */
	public void rebind(String name, Remote obj) throws RemoteException, AccessException {
		bindings.put(name,obj);
	}
	
	/**
	 * 
	 * @see java.rmi.registry.Registry#list()
	 */
	public String[] list() throws RemoteException, AccessException {
		synchronized(bindings) {
			// Holding the lock keeps bind and unbind from changing the table between reading the
			// count and walking the keys.
			int count = bindings.size();
			String[] bindingNames = new String[count];
			
			Enumeration names = bindings.keys();
			
			for(int i = 0; i < count; ++i) {
				bindingNames[i] = (String) names.nextElement();
			}
			
			return bindingNames;
		}
	}
}
