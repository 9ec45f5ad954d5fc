package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.rpc.NdNativeRemoteObject;
import com.quarilix.util.NdBaseObject;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Base class for the Java RMI object implementation classes that wrap
 * a locally instantiated object and export it as a remote object.
 * Equality and hash codes are based on the wrapped object.
 */

public abstract class NdRmiRemoteObjectBase
    extends UnicastRemoteObject implements NdNativeRemoteObject {

    /**
     * Held for the life of the wrapper and used as the sole basis of equals and hashCode, so two
     * exported wrappers around equal local objects compare equal.
     */
    private Object wrappedObject;

/**
 *  Creates a new instance of a remote object wrapper around the specified
 *  local object.
 *
 *@param  wrappedObject  The local object wrapped by this remote object
 *@exception  RemoteException  Thrown if there is an RMI communication error
 */
    protected NdRmiRemoteObjectBase (Object wrappedObject)
        throws RemoteException {
        // The superclass constructor has already exported this object by the time the field is
        // set, so the wrapped object may be null here and nothing checks it.
        this.wrappedObject = wrappedObject;
    }


/**
 *  Checks to see if the specified object is a remote object wrapping an object
 *  equal to the local-side implementer of this remote object.
 *
 *@param  o  The object to compare with.
 */
    public final boolean equals (Object o) {
        boolean areEqual = false;

        if (o instanceof NdRmiRemoteObjectBase) {
            // Only the wrapped objects are compared, so wrappers of different subclasses around
            // equal objects are still equal.
            areEqual = NdBaseObject.areEqual (wrappedObject, ((NdRmiRemoteObjectBase) o).wrappedObject);
        }
        return areEqual;
    }


/**
 *  Generates a hashcode based upon the wrapped object. Used for equality testing.
 */
    public final int hashCode () {
        // A null wrapped object hashes to 0, matching equals treating two null-wrapping instances
        // as equal.
        return wrappedObject != null ? wrappedObject.hashCode () : 0;
    }


/**
 *  Does nothing; lets callers check that the remote object can be reached.
 */
    public final void ping ()
        throws RemoteException {}


/**
 *  Gives access to the wrapped local object reference.
 *
 *@return    The LocalObject value
 */
    protected final Object getLocalObject () {
        return wrappedObject;
    }

}
