/*
 * Captures an array as a Serializable record of its element kind, a class name and its marshalled
 * elements, all fixed at construction.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdBaseObject;

import java.io.Serializable;

public class ProxyArrayDescriptor implements Serializable {

	public ProxyArrayDescriptor(
			NdMarshaller marshaller,
			RemoteProxyRegistry registry,
			Object[] elements) {
		// The kind checks run in order and stop at the first match, so at most one flag is set,
		// and an element type matching none leaves all three false.
		Class arrayType = elements.getClass();
		Class elementType = arrayType.getComponentType();

		// what kind of array is it?
		if (NdBaseObject.isAssignableFrom(NdRemoteObject.class, elementType)) {
			remoteObjectArray = true;
		} else if (NdBaseObject.isAssignableFrom(NdRemoteProxy.class, elementType)) {
			remoteProxyArray = true;
		} else if (NdBaseObject.isAssignableFrom(NdLocalProxy.class, elementType)) {
			localProxyArray = true;
		}

		// remote object arrays use the key registered for the element class
		if (remoteObjectArray) {
			// Remote object arrays carry the registry key for their element class rather than the
			// class name; every other array, proxies included, carries the element class name.
			className = registry.getKeyOfClass(elementType);
			if (className == null) {
				// problem-- not registered
				throw new IllegalArgumentException(
            NdStrings.formatOne(
                "NoProxyClassRegisteredForRemoteObject",
                elementType.getName()));
			}
		} else {
			className = elementType.getName();
		}

		// copy the elements and marshal
		this.elements = MarshalUtils.marshalArray(marshaller, elements);
	}

	public boolean isRemoteObjectArray() {
		return remoteObjectArray;
	}

	public boolean isLocalProxyArray() {
		return localProxyArray;
	}

	public boolean isRemoteProxyArray() {
		return remoteProxyArray;
	}

	public String getClassName() {
		return className;
	}

	public Object[] getElements() {
		return elements;
	}

	private String className;
	private Object[] elements;
	private boolean remoteObjectArray;
	private boolean remoteProxyArray;
	private boolean localProxyArray;
}
