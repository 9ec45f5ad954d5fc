package com.quarilix.proxy;

/**
 * Interface to the local proxy of a remote object.
 */
public interface NdLocalProxy {
    /**
     * Returns the remote object that this local proxy stands for.
     */
    NdRemoteObject getRemoteObject();
}
