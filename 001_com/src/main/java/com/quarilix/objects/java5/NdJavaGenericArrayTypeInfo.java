/*
 * Describes an array whose component is itself a generic type, and derives its names, equality and
 * generic queries from that component alone. Both names append "[]" to the component's name, so a
 * component whose qualified name is X gives X[]. The raw array class is built lazily from the
 * component's raw class. Serialization appends the component's own serialized form after the base
 * part, and the parsing constructor reads it back with deserializeFrom.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;

import java.lang.reflect.GenericArrayType;

/**
 * Type information about a Java 5 Type backed by a java.lang.reflect.GenericArrayType.
 */
public final class NdJavaGenericArrayTypeInfo extends TypeInfo {

	private static String getBinaryArrayName(TypeDescriptor componentType) {
		return ((TypeInfo) componentType).getCachedName() + "[]";
	}
	
	private static String getGenericArrayName(TypeDescriptor componentType) {
		return ((TypeInfo) componentType).getQualifiedName() + "[]";
	}
	
	/**
	 * Array of the given component type, named from the component's names.
	 */
	NdJavaGenericArrayTypeInfo(TypeInfo componentType) {
		super(getBinaryArrayName(componentType), getGenericArrayName(componentType), null);
		this.componentType = componentType;
	}
	
	NdJavaGenericArrayTypeInfo(GenericArrayType genericArrayType, TypeDescriptor componentType) {
		super(genericArrayType);
		this.componentType = componentType;
	}

	@Override
	void resolveRawClass() {
		if (!hasRawClass()) {
			// Requests a single array dimension over the component's raw class, once.
			setRawClass(NdBaseObject.getArrayClass(componentType.getRawClass(), 1));
		}
	}

	public NdJavaGenericArrayTypeInfo(NdClassLoadingContext context, TypeInfo.ParseCursor cursor) throws ClassNotFoundException {
		super(context, cursor);
		componentType = TypeInfo.deserializeFrom(context, cursor);
	}

	@Override
	String computeName() {
		return getBinaryArrayName(this.componentType);
	}

	@Override
	String computeQualifiedName() {
		return getGenericArrayName(this.componentType);
	}

	@Override
	StringBuffer serializeToBuffer() {
		StringBuffer result = super.serializeToBuffer();
		result.append(this.componentType.getResourcePropertyValue());
		return result;
	}

	@Override
	public boolean equals(Object object) {
		// Only the component is compared, so instances built from different GenericArrayType
		// objects with equal components are equal, and hashCode agrees.
		if (object instanceof NdJavaGenericArrayTypeInfo) {
			return this.componentType.equals(((NdJavaGenericArrayTypeInfo) object).componentType);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.componentType.hashCode();
	}

	@Override
	public boolean isGenericType() {
		return componentType.isGenericType();
	}
	
	@Override
	public boolean isOpenGenericType() {
		return componentType.isOpenGenericType();
	}
	
	@Override
	public TypeDescriptor[] getGenericArguments() {
		return componentType.getGenericArguments();
	}
	
	@Override
	public String[] getGenericParameterNames() {
		return componentType.getGenericParameterNames();
	}

	@Override
	public boolean isArray() {
		return true;
	}

	/**
	 * @return The component type of the GenericArrayType.
	 */
	@Override
	public TypeDescriptor getComponentType() {
		return this.componentType;
	}

	private final TypeDescriptor componentType;

}
