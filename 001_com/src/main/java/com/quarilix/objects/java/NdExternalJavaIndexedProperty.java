/*
 * Describes a Java indexed bean property as an external property with a single int index. The
 * element type and the indexed getter and setter come from the IndexedPropertyDescriptor, and the
 * inherited accessor helper turns those methods into external methods of the declaring class.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalParameterBase;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.beans.IndexedPropertyDescriptor;

/**
 * An indexed bean property of a Java class: one int index, read and written through its indexed
 * accessor methods.
 */
public class NdExternalJavaIndexedProperty extends NdExternalJavaProperty implements NdExternalIndexedProperty {

	/**
	 * The same descriptor is passed to the superclass; keeping it here with its indexed type
	 * reaches the indexed accessors without a cast.
	 */
	private final IndexedPropertyDescriptor indexedDescriptor;

	NdExternalJavaIndexedProperty(NdExternalJavaClass declaringClass, IndexedPropertyDescriptor descriptor) {
		super(declaringClass, descriptor);
		this.indexedDescriptor = descriptor;
	}

	public int getNumDimensions() {
		return 1;
	}

	/**
	 * Builds a new array on each call, holding one parameter named "index" of primitive int type.
	 */
	public NdExternalParameter[] getIndices() {
		return new NdExternalParameter[] {
			new NdExternalParameterBase("index", NdExternalJavaClassProvider.getTypeDescriptor(Integer.TYPE)) };
	}

	/** The type of one element. */
	public NdExternalTypeDescriptor getPropertyType() {
		return NdExternalJavaClassProvider.getTypeDescriptor(indexedDescriptor.getIndexedPropertyType());
	}

	public NdExternalMethod getReadMethod() {
		// Null when the descriptor has no indexed read method, even if a whole-array getter
		// exists.
		return accessor(indexedDescriptor.getIndexedReadMethod());
	}

	public NdExternalMethod getWriteMethod() {
		return accessor(indexedDescriptor.getIndexedWriteMethod());
	}
}
