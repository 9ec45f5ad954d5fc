package com.quarilix.proxy;

/**
 * Manages the remote objects and their IDs.
 */
public interface RemoteObjectManager {

    /** Returns the RemoteObject identified.
     *
     * @param  oid unique object ID for the remote object
     *
     * @return RemoteObject
     */
    public abstract NdRemoteObject getRemoteObject(NdRemoteObjectID oid);

    /** Creates a RemoteObjectID for the object and registers the
     *  object against the ID.
     *
     * @param  scheme registry of the proxy classes
     * @param  target the remote object
     *
     * @return RemoteObjectID that identifies the object
     */

    public abstract NdRemoteObjectID createRemoteObjectID(
            RemoteProxyRegistry scheme,
						NdRemoteObject target);

    /** Called by the client when it is done with the object.
     */

    public abstract void releaseRemoteObject(NdRemoteObject target);

}
