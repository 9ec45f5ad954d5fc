package com.quarilix.proxy;

/**
 * Marker interface of an object that stays on its own side and is reached from the other side
 * through a proxy.
 */
public interface NdRemoteObject {
}
