/*
 * Keeps name-to-Remote bindings in a Hashtable inside an exported UnicastRemoteObject, so other
 * JVMs can reach it through its stub. bind, unbind and list do their check and change while
 * holding the table's lock, so no other binding change can slip in between.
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

/**
 * <p/> The NdRmiRegistryImpl provides the bind/lookup functionality in the remote JVM.
 */
class NdRmiRegistryImpl
        extends UnicastRemoteObject
        implements NdRemoteRmiRegistry {
    private Hashtable bindings = new Hashtable();

    /**
     * The UnicastRemoteObject constructor exports this object, which is why it can throw
     * RemoteException.
     */
    NdRmiRegistryImpl() throws RemoteException {
        super();
    }

    public Remote lookup(String name)
            throws RemoteException, NotBoundException, AccessException {
        Remote obj = (Remote) bindings.get(name);
        // Hashtable stores no null values, so null here only means that the name is unbound.
        if (obj == null) {
            throw new NotBoundException(name);
        }
        return obj;
    }

    public void bind(String name, Remote obj)
            throws RemoteException, AlreadyBoundException, AccessException {
        // Holding the lock keeps the check and the put together, so a second bind of the same name
        // gets AlreadyBoundException.
        synchronized (bindings) {
            Remote binding = (Remote) bindings.get(name);
            if (binding != null) {
                throw new AlreadyBoundException(name);
            }
            bindings.put(name, obj);
        }
    }

    public void unbind(String name)
            throws RemoteException, NotBoundException, AccessException {
        synchronized (bindings) {
            Remote binding = (Remote) bindings.get(name);
            if (binding == null) {
                throw new NotBoundException(name);
            }
            bindings.remove(name);
        }

    }

    /**
     * Replaces any earlier binding without checking for it. A null obj makes the Hashtable throw
     * NullPointerException.
     */
    public void rebind(String name, Remote obj)
            throws RemoteException, AccessException {
        bindings.put(name, obj);
    }

    public String[] list()
            throws RemoteException, AccessException {
        // The size and the enumeration are read under one lock, so the array length matches the
        // keys that are walked.
        synchronized (bindings) {
            int size = bindings.size();
            String[] keys = new String[size];
            Enumeration e = bindings.keys();
            for (int i = 0; i < size; i++) {
                keys[i] = (String) e.nextElement();
            }

            return keys;
        }
    }
}
