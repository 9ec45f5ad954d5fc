package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdFieldMarshaller;
import com.quarilix.proxy.NdMarshaller;
import com.quarilix.proxy.NdProxiedRemoteObject;
import com.quarilix.proxy.MarshalUtils;

/**
 * Field marshaller that delegates to a {@link ChainedMarshaller} and supplies a
 * nested marshaller that also handles proxied remote objects.
 */

public class ProxyFieldMarshaller implements NdFieldMarshaller {

	/**
	 * The marshaller to which marshalling and unmarshalling are delegated.
	 */

	private NdMarshaller localMarshaller;
	/**
	 * Marshals the proxied remote objects found by the nested marshaller.
	 */
	
	private NdMarshaller remoteMarshaller;
	
	/**
	 * The marshaller returned by {@link #getMarshaller()}.
	 */
	
	private NdMarshaller nestedMarshaller;
	
	/**
	 * Marshals like the enclosing object; after unmarshalling, it marshals
	 * proxied remote objects again, also inside object arrays.
	 */

	private class ProxyMarshaller implements NdMarshaller {

		@Override
		public Object marshalObject(Object value) {
			return ProxyFieldMarshaller.this.marshalObject(value);
		}

		/**
		 * Recursion into arrays changes the array in place and returns it.
		 */
		private Object marshalNested(Object result) {
			Object marshalledResult = result;
			// Proxied remote objects go through remoteMarshaller, not back through the parent
			// marshaller.
			if (result instanceof NdProxiedRemoteObject) {
				marshalledResult = ProxyFieldMarshaller.this.
					remoteMarshaller.marshalObject(result);
			} else if (MarshalUtils.isArray2(result)) {
				Object[] result_array = (Object[]) result;
				for (int i = 0; i < result_array.length; i++)
					result_array[i] = marshalNested(result_array[i]);
				marshalledResult = result;
			}
			return marshalledResult;
		}

		@Override
		public Object unmarshalObject(Object value) {
			// The value is first unmarshalled by the parent, then any proxies it contains are
			// marshalled again.
			return marshalNested(
				ProxyFieldMarshaller.this.unmarshalObject(value));
		}

	}

	/**
	 * The parent marshaller handles marshalObject and unmarshalObject, and remoteMarshaller
	 * handles only the nested proxied objects.
	 */
	ProxyFieldMarshaller(ChainedMarshaller parentMarshaller, NdMarshaller remoteMarshaller) {
		this.localMarshaller = parentMarshaller;
		this.remoteMarshaller = remoteMarshaller;
		this.nestedMarshaller = new ProxyMarshaller();
	}

	@Override
	public Object marshalObject(Object value) {
		return localMarshaller.marshalObject(value);
	}

	@Override
	public Object unmarshalObject(Object value) {
		return localMarshaller.unmarshalObject(value);
	}

	@Override
	public NdMarshaller getMarshaller() {
		return nestedMarshaller;
	}

}
