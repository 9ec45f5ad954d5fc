package com.quarilix.objects.java5;

import com.quarilix.objects.java.NdExternalJavaType;

/**
 * External interface for generic type information about a type in a java
 * virtual machine.
 */
public interface NdExternalJavaGenericType extends NdExternalJavaType {

	/**
	 * @return This type's generic type information.
	 */
	public TypeDescriptor getGenericTypeInfo();
	
}
