package com.quarilix.proxy;

/**
 * Interface to the proxy for an object being offloaded from a client to a server. 
 */

public interface NdRemoteProxy {

    /**
     * Returns the remote object ID that uniquely identifies the remote object.
     * A remote object ID contains an object unique ID and the class name
     * of the local proxy for the object.
     */
    NdRemoteObjectID getRemoteObjectID();

}
