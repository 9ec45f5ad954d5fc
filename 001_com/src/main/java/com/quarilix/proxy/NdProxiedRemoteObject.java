package com.quarilix.proxy;

/**
 * Marker interface of a remote object that is replaced by its local proxy when it is found
 * inside a remotely serializable value.
 */
public interface NdProxiedRemoteObject extends NdRemoteObject {
}
