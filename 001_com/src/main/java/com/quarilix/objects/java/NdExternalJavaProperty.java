/*
 * Describes a Java bean property as an external property through its PropertyDescriptor. The name,
 * description, flags and type are read directly from the descriptor, and the getter and setter
 * become external methods of the declaring class. The indexed subclass reuses the accessor helper
 * for its indexed getter and setter.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalPropertyBase;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * A bean property of a Java class seen as an external property, read and written through its
 * accessor methods.
 */
public class NdExternalJavaProperty extends NdExternalPropertyBase {

	private final NdExternalJavaClass declaringClass;
	private final PropertyDescriptor descriptor;

	NdExternalJavaProperty(NdExternalJavaClass declaringClass, PropertyDescriptor descriptor) {
		this.declaringClass = declaringClass;
		this.descriptor = descriptor;
	}

	/** The external method of an accessor; null when there is none. */
	NdExternalMethod accessor(Method method) {
		// Shared with the indexed subclass: a missing getter or setter maps to null, and otherwise
		// the declaring class supplies the external method, with null as the second argument.
		return (method == null) ? null : declaringClass.externalMethodOf(method, null);
	}

	public NdExternalClass getDeclaringClass() {
		return declaringClass;
	}

	public String getName() {
		return descriptor.getName();
	}

	public String getImplementationPropertyName() {
		// The bean property name also serves as the implementation name, so this matches getName.
		return descriptor.getName();
	}

	public String getShortDescription() {
		return descriptor.getShortDescription();
	}

	public boolean isExpert() {
		return descriptor.isExpert();
	}

	public boolean isHidden() {
		return descriptor.isHidden();
	}

	public boolean isStatic() {
		// Bean properties here belong to instances, so this is fixed at false.
		return false;
	}

	public boolean isBound() {
		return descriptor.isBound();
	}

	public NdExternalTypeDescriptor getPropertyType() {
		// getTypeDescriptor turns a null property type into a null result.
		return NdExternalJavaClassProvider.getTypeDescriptor(descriptor.getPropertyType());
	}

	public NdExternalMethod getReadMethod() {
		return accessor(descriptor.getReadMethod());
	}

	public NdExternalMethod getWriteMethod() {
		return accessor(descriptor.getWriteMethod());
	}

	public String toString() {
		// For example, a property "size" of a class named "Box" prints as "Box.size".
		return declaringClass.getName() + "." + getName();
	}
}
