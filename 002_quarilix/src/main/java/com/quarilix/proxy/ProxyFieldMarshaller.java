/*
 * Marshals values by binding any NdRemoteSerializable to this marshaller and passing every value
 * back unchanged. The deep marshaller unmarshals further: proxied remote objects are handed to the
 * local marshaller's marshalObject, and arrays have their elements unmarshalled in place.
 */
package com.quarilix.proxy;

public class ProxyFieldMarshaller implements NdFieldMarshaller {

	private final class DeepMarshaller implements NdMarshaller {

		public Object marshalObject(Object value) {
			return ProxyFieldMarshaller.this.marshalObject(value);
		}

		public Object unmarshalObject(Object value) {
			Object returned = value;
			if (value instanceof NdProxiedRemoteObject) {
				// proxied remote object, resolved through the local marshaller
				returned = localMarshaller.marshalObject(value);
			} else if (value instanceof NdRemoteSerializable) {
				((NdRemoteSerializable) value)
					.setMarshaller(ProxyFieldMarshaller.this);
			} else if (MarshalUtils.isArray2(value)) {
				Object[] array = (Object[]) value;
				for (int i = 0; i < array.length; ++i) {
					// Each result is written back into the same array, recursing into nested
					// arrays, so the caller's array itself is changed and returned.
					array[i] = unmarshalObject(array[i]);
				}
			}
			return returned;
		}
	}

	public ProxyFieldMarshaller(NdLocalMarshaller localMarshaller) {
	  this.localMarshaller = localMarshaller;
	  deepMarshaller = new DeepMarshaller();
	}

  private final NdMarshaller localMarshaller;
  private final NdMarshaller deepMarshaller;

  public Object marshalObject(Object value) {
		// The same object is returned; only the marshaller reference held by it changes.
		if (value instanceof NdRemoteSerializable) {
			// set this as the object's marshaller
			((NdRemoteSerializable) value).setMarshaller(this);
		}
		return value;
	}

	public Object unmarshalObject(Object value) {
		if (value instanceof NdRemoteSerializable) {
			((NdRemoteSerializable) value).setMarshaller(this);
		}
		return value;
	}

  /**
   * @return the marshaller that also unmarshals array elements and proxied remote objects
   */
  public NdMarshaller getMarshaller() {
    return deepMarshaller;
  }

}
