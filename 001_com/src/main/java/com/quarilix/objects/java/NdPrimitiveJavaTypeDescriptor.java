/*
 * Type descriptor for a Java class, registered with NdExternalJavaClassProvider; getJavaClass
 * casts the stored native descriptor back to that Class.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

public abstract class NdPrimitiveJavaTypeDescriptor extends NdExternalTypeDescriptor implements NdExternalJavaType {

	protected NdPrimitiveJavaTypeDescriptor(Class javaClass) {
		super(NdExternalJavaClassProvider.class, javaClass);
	}

	public Class getJavaClass() {
		return (Class)getNativeTypeDescriptor();
	}
}
