/*
 * Contract for exporting a remote object under an ID for an owning registry, resolving an ID back
 * to its object, and releasing an export.
 */
package com.quarilix.proxy;

public interface RemoteObjectExporter {
    NdRemoteObject resolveRemoteObject(NdRemoteObjectID key);

    NdRemoteObjectID exportRemoteObject(RemoteProxyRegistry owner,
                                        NdRemoteObject object);

    void releaseRemoteObject(NdRemoteObject object);
}
