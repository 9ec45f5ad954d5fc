package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdFieldMarshaller;
import com.quarilix.proxy.NdLocalMarshaller;
import com.quarilix.proxy.NdLocalObject;
import com.quarilix.proxy.NdLocalProxy;
import com.quarilix.proxy.NdMarshaller;
import com.quarilix.proxy.NdRemoteObject;
import com.quarilix.proxy.NdRemoteObjectID;
import com.quarilix.proxy.NdRemoteProxy;
import com.quarilix.proxy.NdRemoteSerializable;
import com.quarilix.proxy.LocalProxyFactory;
import com.quarilix.proxy.NameKey;
import com.quarilix.proxy.RemoteObjectTable;
import com.quarilix.proxy.RemoteObjectManager;
import com.quarilix.proxy.LocalObjectTable;
import com.quarilix.proxy.MarshalUtils;
import com.quarilix.proxy.ProxyArrayDescriptor;
import com.quarilix.util.NdWrappedIllegalArgumentException;

import java.io.Serializable;

/**
	A marshaller class that marshals parameters for remoting.
*/
public class RemoteParameterMarshaller implements ChainedMarshaller {
	/**
		Create an instance of <code>RemoteParameterMarshaller</code>.
		@param session the session whose remote objects that need to be sent remotely.
		@param proxyFactory the proxy factory containing the proxies to use for remotable objects.
		@param localProxyFactory the proxy factory containing proxies to use for parameters sent locally.
		@param localObjects the cache of stored local objects.
		@param remoteInterface the interface which defines the remote interface to the object.
	*/
	protected RemoteParameterMarshaller(NdRemoteSession session, RemoteProxyFactory proxyFactory, LocalProxyFactory localProxyFactory, LocalObjectTable localObjects, Class remoteInterface) {
		this.session = session;
		this.proxyFactory = proxyFactory;
		this.localProxyFactory = localProxyFactory;
		// The nested marshaller handles values sent locally, so it is built from the local proxy
		// factory, not the remote one.
		marshaller = new NdLocalMarshaller(localProxyFactory);
		// The field marshaller needs both this marshaller and the nested one, so it is created
		// only after the nested marshaller exists.
		fieldMarshaller = new ProxyFieldMarshaller(this, marshaller);
		this.localObjects = localObjects;
		// Each marshaller gets its own table of remote objects it has issued IDs for; the table is
		// private and never shared.
		this.remoteObjects = new RemoteObjectTable();
		this.proxyCache = new java.util.Hashtable();
		this.remoteInterface = remoteInterface;
	}
	
	public NdMarshaller getNestedMarshaller() {
		return marshaller;
	}
	
	/**
	 * Checks run in order and the first match wins. Remote objects become IDs, local objects
	 * become their local IDs, remotely serializable values pass through with the field marshaller
	 * attached, proxies collapse to IDs and arrays become descriptors. Only after all of these do
	 * plain Serializable values pass unchanged, so a remote object that is also Serializable is
	 * sent as an ID. Null is returned as is.
	 */
	public Object marshalObject(Object value) {
		if (value == null) {
			return value;
		}
		else
			if (value instanceof NdRemoteObject) {
				return remoteObjects.createRemoteObjectID(proxyFactory, (NdRemoteObject) value);
			}
			else
				if (value instanceof NdLocalObject) {
					return ((NdLocalObject) value).getLocalObjectID();
				}
				else
					if (value instanceof NdRemoteSerializable) {
						// a remotely serializable object
						NdRemoteSerializable remoteSerializable = (NdRemoteSerializable) value;
						// give it the field marshaller
						remoteSerializable.setMarshaller(fieldMarshaller);
						return value;
					}
					else
						if (value instanceof NdRemoteProxy) {
							// a remote object proxy
							return ((NdRemoteProxy) value).getRemoteObjectID();
						}
						else
							if (value instanceof NdLocalProxy) {
								// a local proxy
								return remoteObjects.createRemoteObjectID(proxyFactory, ((NdLocalProxy) value).getRemoteObject());
							}
							else
								if (MarshalUtils.isArray2(value)) {
									return new ProxyArrayDescriptor(this, proxyFactory, (Object[]) value);
								}
								else
									if (value instanceof Serializable) {
										return value;
									}
									else
										if (remoteInterface != null && remoteInterface.isInstance(value) ) {
											return value;
										}
										else {
											throw new IllegalArgumentException(NdStrings.format("CannotMarshalObject", String.valueOf(value)));
										}
	}
	
	/**
	 * Reverses marshalObject: IDs become our own remote objects or proxies, and name keys become
	 * stored local objects. Null is returned as is.
	 */
	public Object unmarshalObject(Object value) {
		if (value == null) {
			return value;
		}
		else
			if (value instanceof NdRemoteObjectID) {
				Object remoteObject = remoteObjects.getRemoteObject((NdRemoteObjectID) value);
				// An ID not in our table belongs to the peer. The proxy made earlier is reused, so
				// a repeated ID yields the same proxy object.
				if (remoteObject == null) {
					// not one of our remote objects, look for a cached proxy
					remoteObject = (NdRemoteProxy) proxyCache.get(value);
				}
				else
					if (remoteObject == RemoteObjectTable.NULL_REMOTE_OBJECT) {
						throw new IllegalArgumentException(NdStrings.format("CannotUnmarshalDisposedObject", String.valueOf(value)));
					}
				if (remoteObject == null) {
					remoteObject = proxyFactory.createProxy((NdRemoteObjectID) value, session);
					// cache the proxy in case we get the remote object back
					proxyCache.put(value, remoteObject);
				}
				return remoteObject;
			}
			else
				if (value instanceof NameKey) {
					Object localObject = localObjects.lookupLocal((NameKey) value);
					// A missing local object is an error, never passed on as a null argument.
					if (localObject == null) {
						throw new IllegalArgumentException(NdStrings.format("UnableToLookupLocalObject", String.valueOf(value)));
					}
					return localObject;
				}
				else
					if (value instanceof NdRemoteSerializable) {
						// a remotely serializable object
						NdRemoteSerializable remoteSerializable = (NdRemoteSerializable) value;
						// give it the field marshaller
						remoteSerializable.setMarshaller(fieldMarshaller);
						return value;
					}
					else
						if (value instanceof ProxyArrayDescriptor) {
							// an array of proxies or remote objects or local values
							ProxyArrayDescriptor proxyArrayDescriptor = (ProxyArrayDescriptor) value;
							// get the element class
							String keyName = proxyArrayDescriptor.getClassName();
							// map the key to the element class name for the kind of array
							String className;
							// The descriptor's class name is a key whose meaning depends on the
							// array kind, and each kind is mapped back through its own factory.
							// For any other kind the name is used directly.
							if (proxyArrayDescriptor.isRemoteObjectArray()) {
								className = proxyFactory.getClassNameFor(keyName);
							}
							else
								if (proxyArrayDescriptor.isRemoteProxyArray()) {
									className = proxyFactory.getKeyFor(keyName);
								}
								else
									if (proxyArrayDescriptor.isLocalProxyArray()) {
										className = localProxyFactory.getKeyFor(keyName);
									}
									else {
										className = keyName;
									}
							// A key that no factory knows yields null and is reported with the
							// original key.
							if (className == null) {
								throw new IllegalArgumentException(NdStrings.format("CannotUnmarshalArray", keyName));
							}
							// load the element class
							Class elementType = null;
							try {
								elementType = Class.forName(className);
							}
							catch (ClassNotFoundException ex) {
								throw new NdWrappedIllegalArgumentException(NdStrings.format("CannotUnmarshalArray", keyName), ex);
							}
							return MarshalUtils.unmarshalArrayOf(this, proxyArrayDescriptor.getElements(), elementType);
						}
						else
							if (MarshalUtils.isArray2(value)) {
								return MarshalUtils.unmarshalArray(this, (Object[]) value);
							}
							else
								if (value instanceof Serializable) {
									return value;
								}
								else if (remoteInterface != null && remoteInterface.isInstance(value) ) {
									return value;
								}
								else {
									throw new IllegalArgumentException(NdStrings.format("CannotUnmarshalObject", String.valueOf(value)));
								}
	}
	
	protected Class getRemoteInterface(){
		return remoteInterface;
	}
	
	private NdRemoteSession session;
	private RemoteProxyFactory proxyFactory;
	private LocalProxyFactory localProxyFactory;
	private NdFieldMarshaller fieldMarshaller;
	private NdMarshaller marshaller;
	private LocalObjectTable localObjects;
	private RemoteObjectManager remoteObjects;
	private java.util.Hashtable proxyCache;
	private Class remoteInterface;
}
