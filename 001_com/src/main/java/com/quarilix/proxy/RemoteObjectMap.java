/*
 * Assigns ids to exported remote objects and tracks them in two Hashtables kept as mirrors, one
 * keyed by id and one by object. Exporting the same object again returns its existing id. For
 * objects that can signal disposal, the map registers itself as a listener. When one is disposed,
 * its id stays mapped to the shared PLACEHOLDER, so the id still resolves, but no longer to the
 * disposed object.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdNotifyingDisposable;
import com.quarilix.util.ObjectEvent;
import com.quarilix.util.NotificationListener;

import java.util.Hashtable;

public class RemoteObjectMap implements RemoteObjectExporter, NotificationListener {
	public RemoteObjectMap() {
		objectsById = new Hashtable();
		idsByObject = new Hashtable();
	}

	/**
	 * 
	 * @see com.quarilix.proxy.RemoteObjectExporter#resolveRemoteObject(com.quarilix.proxy.NdRemoteObjectID)
	 */
	public NdRemoteObject resolveRemoteObject(NdRemoteObjectID pId) {
		return (NdRemoteObject) objectsById.get(pId);
	}

	/**
	 * 
	 * @see com.quarilix.proxy.RemoteObjectExporter#exportRemoteObject(com.quarilix.proxy.RemoteProxyRegistry, com.quarilix.proxy.NdRemoteObject)
	 */
	public NdRemoteObjectID exportRemoteObject(RemoteProxyRegistry pOwner, NdRemoteObject pObject) {
		// The lookup by object relies on the object's equals and hashCode, so equal objects share
		// one id.
		NdRemoteObjectID id = (NdRemoteObjectID) idsByObject.get(pObject);
		
		if(id == null) {
			id = new NdRemoteObjectID(pOwner,pObject);
			
			// Only objects that can report disposal are listened to; others leave the map only
			// through releaseRemoteObject.
			if(pObject instanceof NdNotifyingDisposable) {
				((NdNotifyingDisposable) pObject).addNdDisposableListener(this);
			}
			
			idsByObject.put(pObject,id);
			objectsById.put(id,pObject);
		}
		
		return id;
	}
	
	/**
	 * 
	 * @see com.quarilix.proxy.RemoteObjectExporter#releaseRemoteObject(com.quarilix.proxy.NdRemoteObject)
	 */
	public void releaseRemoteObject(NdRemoteObject pObject) {
		// An explicit release removes both entries, so the id then resolves to null, unlike
		// disposal, which leaves PLACEHOLDER behind.
		NdRemoteObjectID id = (NdRemoteObjectID) idsByObject.remove(pObject);
		
		if(id != null) {
			objectsById.remove(id);
		}
	}
	
	/**
	 * 
	 * @see com.quarilix.util.NotificationListener#onNotification(com.quarilix.util.ObjectEvent)
	 */
	public void onNotification(ObjectEvent pEvent) {
		// The event source is expected to be a registered NdNotifyingDisposable; removing the
		// listener means each object is handled once.
		Object obj = pEvent.getSource();
		NdRemoteObjectID id = (NdRemoteObjectID) idsByObject.remove(obj);
		
		if(id != null) {
			objectsById.put(id,PLACEHOLDER);
		}
		
		((NdNotifyingDisposable) obj).removeNdDisposableListener(this);
	}
	
	private Hashtable objectsById;
	private Hashtable idsByObject;
	
	/**
	 * A shared empty implementation stored under the ids of disposed objects.
	 */
	public static NdRemoteObject PLACEHOLDER = new NdRemoteObject() {

	};
}
