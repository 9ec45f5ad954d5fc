/*
 * Helpers that apply an NdMarshaller to each element of an object array and return a new array of
 * the same length, or null for a null input.
 */
package com.quarilix.proxy;

import java.lang.reflect.Array;

public class MarshalUtils {

	/**
	 * Gives false for null; otherwise reports whether the runtime class is an array type of any
	 * kind, primitive arrays included.
	 */
	public static boolean isArray2(Object element) {
		boolean array = false;
		if (element != null) {
			array = element.getClass().isArray();
		}
		return array;
	}

	public static Object[] marshalArray(NdMarshaller marshaller, Object[] elements) {
		Object[] marshalled = null;
		if (elements != null) {
			// The input array is left untouched, and the results go into a plain Object[].
			marshalled = new Object[elements.length];
			for (int i = 0; i < elements.length; i++) {
				marshalled[i] = marshaller.marshalObject(elements[i]);
			}
		}
		return marshalled;
	}

	public static Object[] marshalArrayOf(
			NdMarshaller marshaller,
			Object[] elements,
			Class elementClass) {
		Object[] marshalled = null;
		if (elements != null) {
			// The result gets elementClass as its component type, so each marshalled value must be
			// assignable to it or the store throws ArrayStoreException.
			marshalled = (Object[]) Array.newInstance(elementClass, elements.length);
			for (int i = 0; i < elements.length; i++) {
				marshalled[i] = marshaller.marshalObject(elements[i]);
			}
		}
		return marshalled;
	}

	public static Object[] unmarshalArray(NdMarshaller marshaller, Object[] elements) {
		Object[] unmarshalled = null;
		if (elements != null) {
			unmarshalled = new Object[elements.length];
			for (int i = 0; i < elements.length; i++) {
				unmarshalled[i] = marshaller.unmarshalObject(elements[i]);
			}
		}
		return unmarshalled;
	}

	public static Object[] unmarshalArrayOf(
			NdMarshaller marshaller,
			Object[] elements,
			Class elementClass) {
		Object[] unmarshalled = null;
		if (elements != null) {
			unmarshalled = (Object[]) Array.newInstance(elementClass, elements.length);
			for (int i = 0; i < elements.length; i++) {
				unmarshalled[i] = marshaller.unmarshalObject(elements[i]);
			}
		}
		return unmarshalled;
	}
}
