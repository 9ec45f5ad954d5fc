package com.quarilix.proxy;

/**
 * Interface to a local object within a local to remote marshaller scheme.
 * When functioning as the local representative of a remote object, an object
 * having this interface will be allowed to call remote back-reference methods
 * from the remote representative using the object (see NdRemoteObject).
 */
public interface NdLocalObject {
    /**
     * Returns the unique ID of the local object.
     */
    NameKey getLocalObjectID();
}
