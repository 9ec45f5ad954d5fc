/*
 * Marshals and unmarshals through a parent marshaller. It also offers a second marshaller view
 * whose unmarshal passes every proxied remote object in the result through a separate remote
 * marshaller, including objects nested in object arrays.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdFieldMarshaller;
import com.quarilix.proxy.NdMarshaller;
import com.quarilix.proxy.NdProxiedRemoteObject;
import com.quarilix.proxy.MarshalUtils;

public class ProxyFieldMarshaller implements NdFieldMarshaller {
	private NdMarshaller baseMarshaller;
	private NdMarshaller remoteMarshaller;
	private NdMarshaller proxyMarshaller;
	
	private class ProxyMarshaller implements NdMarshaller {
		public Object marshal(Object localObject) {
			return ProxyFieldMarshaller.this.marshal(localObject);
		}
		
		// Marshals proxied remote objects, also inside object arrays,
		// with the remote marshaller.
		private Object replaceProxies(Object object) {
			// Recursion covers arrays of arrays; elements are replaced in place, so the array
			// returned is the same one the base unmarshal produced.
			Object result = object;
			if (object instanceof NdProxiedRemoteObject) {
				result = remoteMarshaller.marshal(object);
			} else if (MarshalUtils.isObjectArray(object)) {
				// check for an array of objects
				Object[] array = (Object[]) object;
				for (int i = 0; i < array.length; i++) {
					array[i] = replaceProxies(array[i]);
				}
				result = object;
			}
			return result;
		}

		public Object unmarshal(Object remoteObject) {
			Object baseUnmarshal = ProxyFieldMarshaller.this.unmarshal(remoteObject);
			return replaceProxies(baseUnmarshal);
		}
	}
	
	ProxyFieldMarshaller(ParentMarshaller parentMarshaller, NdMarshaller aMarshaller) {
		baseMarshaller = parentMarshaller;
		remoteMarshaller = aMarshaller;
		// One ProxyMarshaller is created per instance and handed out by getProxyMarshaller.
		proxyMarshaller = new ProxyMarshaller();
	} 

	public Object marshal(Object localObject) {
		return baseMarshaller.marshal(localObject);
	}

	public Object unmarshal(Object remoteObject) {
		return baseMarshaller.unmarshal(remoteObject);
	}

	public NdMarshaller getProxyMarshaller() {
		return proxyMarshaller;
	}
}
