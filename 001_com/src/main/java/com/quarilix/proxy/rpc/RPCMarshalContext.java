package com.quarilix.proxy.rpc;

import com.quarilix.proxy.ProxyArrayDescriptor;
import com.quarilix.proxy.LocalObjectTable;
import com.quarilix.proxy.LocalProxyFactory;
import com.quarilix.proxy.NdFieldMarshaller;
import com.quarilix.proxy.NdLocalMarshaller;
import com.quarilix.proxy.NdLocalObject;
import com.quarilix.proxy.NdLocalProxy;
import com.quarilix.proxy.NdMarshaller;
import com.quarilix.proxy.NdRemoteObject;
import com.quarilix.proxy.NdRemoteObjectID;
import com.quarilix.proxy.NdRemoteProxy;
import com.quarilix.proxy.NdRemoteSerializable;
import com.quarilix.proxy.NameKey;
import com.quarilix.proxy.MarshalUtils;
import com.quarilix.proxy.RemoteObjectExporter;
import com.quarilix.proxy.RemoteObjectMap;
import com.quarilix.util.NdWrappedIllegalArgumentException;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Supports the marshalling of remote object references during
 * client/server RPC interactions.
 * Remote objects, local objects, proxies and object arrays are replaced
 * by transferable references when marshalled, and resolved again
 * when unmarshalled.
 */

public class RPCMarshalContext implements ChainedMarshaller {

	/**
	 * Field marshaller handed to {@link NdRemoteSerializable} values.
	 */
	
	private NdFieldMarshaller proxyMarshaller;

	/**
	 * Marshaller built on the local proxy factory.
	 */

	private NdMarshaller localMarshaller;

	/**
	 * Looks up local objects by {@link NameKey}.
	 */

    private LocalObjectTable localObjectTable;
    
    private NdRemoteSession session;
    private RemoteProxyFactory remoteResolver;
    private LocalProxyFactory localResolver;
    
    /**
     * Exports remote objects for marshalling and resolves remote object IDs.
     */
    
    private RemoteObjectExporter exporter;
    
    /**
     * Caches proxies created for unmarshalled references to remote objects
     * so that the same proxy is returned for references to
     * the same object.
     */
    
    private Hashtable proxyCache;

    /**
     * Optional type for objects being marshalled.
     * Objects that are not otherwise recognized can be passed as long as they implement this {@link Class}.
     */
    
    private Class expectedType;
    
    /**
     * @return the type that objects being marshalled must implement, or <code>null</code>.
     */
    
    protected Class getExpectedType() {
    	return this.expectedType;
    }
    
    /**
     * @param localObjects looks up local objects by {@link NameKey}.
     * @param expectedType optional type for objects being marshalled.
     * Objects that are not otherwise recognized can be passed as long as they implement this {@link Class}.
     */

    protected RPCMarshalContext(NdRemoteSession session,
    		RemoteProxyFactory remoteResolver,
    		LocalProxyFactory localResolver,
    		LocalObjectTable localObjects,
    		Class expectedType) {
    	this.session = session;
    	this.remoteResolver = remoteResolver;
    	this.localResolver = localResolver;
    	this.localMarshaller = new NdLocalMarshaller(localResolver);
    	// The marshaller for nested values is built on this context, so values inside
    	// NdRemoteSerializable objects are marshalled by these same rules.
    	this.proxyMarshaller = new ProxyFieldMarshaller(this, localMarshaller);
    	this.localObjectTable = localObjects;
    	this.exporter = new RemoteObjectMap();
    	// The cache never removes proxies, so it keeps one proxy per remote id for as long as this
    	// context lives.
    	this.proxyCache = new Hashtable();
    	this.expectedType = expectedType;
    }
    
    /**
     * Gets the local {@link NdMarshaller} used by this object.
     * @return the local {@link NdMarshaller}.
     */
    
    @Override
    public NdMarshaller getNestedMarshaller() {
    	return this.localMarshaller;
    }
	
	@Override
	public Object marshalObject(Object value) {
		// A null value is passed through unchanged.
		Object marshalledValue = null;
		if (value == null) {
			marshalledValue = value;
		} else {
			boolean recognized = false;

			/*
			 * If the value is a reference to a local or remote object,
			 * replace it with a transferable reference.
			 */

			if (value instanceof NdRemoteObject) {
				recognized = true;
				marshalledValue = exporter.exportRemoteObject(remoteResolver, (NdRemoteObject) value);
			} else if (value instanceof NdLocalObject) {
				recognized = true;
				marshalledValue = (((NdLocalObject) value).getLocalObjectID());
			} else if (value instanceof NdRemoteSerializable) {
				recognized = true;
				marshalledValue = value;
				/*
				 * Because NdRemoteSerializable objects can still contain proxies,
				 * they have to be marshalled recursively using the same marshaller
				 * that's currently being used to process them.
				 */
				((NdRemoteSerializable) marshalledValue).
					setMarshaller(this.proxyMarshaller);
			} else if (value instanceof NdRemoteProxy) {
				recognized = true;
				marshalledValue = (((NdRemoteProxy) value).getRemoteObjectID());
			} else if (value instanceof NdLocalProxy) {
				recognized = true;
				marshalledValue = (exporter.exportRemoteObject(
					remoteResolver,
					((NdLocalProxy) value).getRemoteObject()));
			} else if (MarshalUtils.isArray2(value)) {
				// Arrays get a descriptor carrying the element type, so that unmarshalObject can
				// rebuild an array of the same type.
				recognized = true;
				marshalledValue = new ProxyArrayDescriptor(
					this,
					remoteResolver,
					(Object[]) value);
			} else if (value instanceof Serializable) {
				recognized = true;
				marshalledValue = value;
			}
			if (!recognized) {
				// expectedType is the fallback for values that no branch recognized; without it
				// such a value throws IllegalArgumentException.
				if (this.expectedType != null &&
						this.expectedType.isInstance(value)) {
					marshalledValue = value;
				} else {
					throw new IllegalArgumentException(
						NdStrings.format(
							"CannotMarshalObject", String.valueOf(value)));
				}
			}
		}
		return marshalledValue;
	}

	@Override
	public Object unmarshalObject(Object value) {
		Object unmarshalledValue = null;
		if (value == null) {
			unmarshalledValue = value;
		} else {
			boolean recognized = false;

			/*
			 * If the value is a reference to a local or remote object, replace it with
			 * that object or its proxy.
			 */

			if (value instanceof NdRemoteObjectID) {
				recognized = true;
				// Objects exported here come first, then cached proxies, and only then is a new
				// proxy created.
				unmarshalledValue = exporter.resolveRemoteObject((NdRemoteObjectID) value);
				if (unmarshalledValue == null) {
					unmarshalledValue = (NdRemoteProxy) proxyCache.get(value);
				} else if (unmarshalledValue == RemoteObjectMap.PLACEHOLDER) {
					throw new IllegalArgumentException(
						NdStrings.format(
							"CannotUnmarshalDisposedObject",
							String.valueOf(value)));
				}
				if (unmarshalledValue == null) {
					/*
					 * Always try to return the same object when asked to
					 * resolve the same ID.
					 */
					unmarshalledValue =
						remoteResolver.createProxy((NdRemoteObjectID) value, session);
					// Caches the new proxy so that later lookups of the same id return the same
					// proxy, keeping identity stable.
					proxyCache.put(value, unmarshalledValue);
				}
			} else if (value instanceof NameKey) {
				recognized = true;
				// A missing local object is an error, and no proxy is created for it.
				unmarshalledValue = localObjectTable.lookupLocal((NameKey) value);
				if (unmarshalledValue == null) {
					throw new IllegalArgumentException(
							NdStrings.format(
								"UnableToLookupLocalObject",
								String.valueOf(value)));
				}
			} else if (value instanceof NdRemoteSerializable) {
				recognized = true;
				unmarshalledValue = value;
				/*
				 * Because NdRemoteSerializable objects can still contain proxies,
				 * they have to be marshalled recursively using the same marshaller
				 * that's currently being used to process them.
				 */
				((NdRemoteSerializable) unmarshalledValue).
					setMarshaller(this.proxyMarshaller);
			} else if (value instanceof ProxyArrayDescriptor) {
				recognized = true;
				ProxyArrayDescriptor descr = (ProxyArrayDescriptor) value;
				String typeName = descr.getClassName();
				String className;
				// The descriptor's flags choose which resolver maps the type name to a local class
				// name; with no flag the name is used as it is.
				if (descr.isRemoteObjectArray()) {
					className = remoteResolver.getClassNameFor(typeName);
				} else if (descr.isRemoteProxyArray()) {
					className = remoteResolver.getKeyFor(typeName);
				} else if (descr.isLocalProxyArray()) {
					className = localResolver.getKeyFor(typeName);
				} else {
					className = typeName;
				}
				if (className == null) {
					throw new IllegalArgumentException(
						NdStrings.format("CannotUnmarshalArray", typeName));
				} else {
					Class elementClass;
					try {
						// The resolved class must be loadable here, otherwise the array cannot be
						// rebuilt.
						elementClass = Class.forName(className);
					} catch (ClassNotFoundException e) {
						throw new NdWrappedIllegalArgumentException(
							NdStrings.format("CannotUnmarshalArray", typeName),
							e);
					}
					unmarshalledValue = MarshalUtils.unmarshalArrayOf(
						this,
						descr.getElements(),
						elementClass);
				}
			} else if (MarshalUtils.isArray2(value)) {
				recognized = true;
				// A plain Object[] without a descriptor has each element unmarshalled.
				unmarshalledValue =
					MarshalUtils.unmarshalArray(this, (Object[]) value);
			} else if (value instanceof Serializable) {
				recognized = true;
				unmarshalledValue = value;
			}
			if (!recognized) {
				if (this.expectedType != null &&
						this.expectedType.isInstance(value)) {
					unmarshalledValue = value;
				} else {
					throw new IllegalArgumentException(
						NdStrings.format(
							"CannotUnmarshalObject", String.valueOf(value)));
				}
			}
		}
		return unmarshalledValue;
	}

}
