/*
 * Describes NdRegExMatch to the JavaBeans introspector as two read-only properties, "match" and
 * the indexed "submatch", with "match" as the default property.
 */
package com.quarilix.patterns;

import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class NdRegExMatchBeanInfo extends SimpleBeanInfo {
	private static PropertyDescriptor matchDescriptor;
	private static final PropertyDescriptor[] descriptors = new PropertyDescriptor[2];
	static {
		// Built once at class load; an IntrospectionException, such as a missing getter, becomes
		// an Error, so the class fails to initialize.
		try {
			descriptors[0] = matchDescriptor = new PropertyDescriptor("match",
				NdRegExMatch.class,
				"getMatch", null);
			descriptors[1] = new IndexedPropertyDescriptor("submatch",
				NdRegExMatch.class,
				"getSubmatch", null,
				"getSubmatch", null);
		 } catch (IntrospectionException e) {throw new Error(e.toString()) ;}   
	}

	public NdRegExMatchBeanInfo() {	   
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
	   // Returns the shared array itself.
	   return descriptors;
	}

	@Override
	public int getDefaultPropertyIndex() {
		// Finds matchDescriptor by identity, which gives 0 with the current array.
		for (int i = 0; i < descriptors.length; i++) {
			if (descriptors[i] == matchDescriptor) {
				return i;
			}
		}
		return -1;
	}

} // NdRegExMatchBeanInfo
