/*
 * Keeps a two-way map between remote objects and NdRemoteObjectID values. createRemoteObjectID
 * returns the existing id for an object or creates and stores one, and it listens for disposal of
 * NdNotifyingDisposable objects. releaseRemoteObject removes both entries. A disposal keeps the
 * id, now mapped to NULL_REMOTE_OBJECT.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdNotifyingDisposable;
import com.quarilix.util.ObjectEvent;
import com.quarilix.util.NotificationListener;

import java.util.Hashtable;

/**
 * <p/> The RemoteObjectTable is responsible for associating
 * objects with NdRemoteObjectID references.  This class is responsible
 * for listening to when the object has been disposed.
 */
public class RemoteObjectTable implements RemoteObjectManager, NotificationListener {

    private Hashtable objectsById = new Hashtable();
    private Hashtable idsByObject = new Hashtable();

    public NdRemoteObject getRemoteObject(NdRemoteObjectID ndObjectID) {
        return (NdRemoteObject) objectsById.get(ndObjectID);
    }

    public NdRemoteObjectID createRemoteObjectID(RemoteProxyRegistry registry,
                                                 NdRemoteObject ndObject) {
        // Found by the object's equals and hashCode, so equal objects share one id.
        NdRemoteObjectID ndRemoteObjectID = (NdRemoteObjectID) idsByObject.get(ndObject);
        if (ndRemoteObjectID == null) {
            ndRemoteObjectID = new NdRemoteObjectID(registry, ndObject);
            if (ndObject instanceof NdNotifyingDisposable) {
                ((NdNotifyingDisposable) ndObject).addNdDisposableListener(this);
            }
            idsByObject.put(ndObject, ndRemoteObjectID);
            objectsById.put(ndRemoteObjectID, ndObject);
        }
        return ndRemoteObjectID;
    }

    public void releaseRemoteObject(NdRemoteObject object) {
        NdRemoteObjectID id = (NdRemoteObjectID) idsByObject.remove(object);
        if (id != null) {
            objectsById.remove(id);
        }
    }

    public void onNotification(ObjectEvent e) {
        Object source = e.getSource();
        // remove references
        NdRemoteObjectID id = (NdRemoteObjectID) idsByObject.remove(source);
        // Keeping the id mapped to the placeholder lets a disposed id return NULL_REMOTE_OBJECT,
        // while an unknown id returns null. The cast that follows holds for events from listeners
        // added in createRemoteObjectID.
        if (id != null) {
            // disable this object id
            objectsById.put(id, NULL_REMOTE_OBJECT);
        }
        ((NdNotifyingDisposable) source).removeNdDisposableListener(this);
    }

    /**
     * A shared empty NdRemoteObject that stands for disposed objects in objectsById.
     */
    public static NdRemoteObject NULL_REMOTE_OBJECT = new NdRemoteObject() {
    };
}
