/*
 * Describes a type variable, using a class derived from its bounds as the raw class and its one
 * name as the only parameter name. resolveRawClass computes that class lazily through
 * leastCommonSuperclass, and builds component info when the result is an array class.
 * Serialization appends the variable name and a bar after the base part.
 */
package com.quarilix.objects.java5;

import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Type information about a Java 5 type backed by a Java 5 reflect TypeVariable.
 */
public final class NdJavaTypeVariableTypeInfo extends TypeInfo {

	private static Class getUpperBoundClass(TypeVariable genericType) {
		return leastCommonSuperclass(genericType, genericType.getBounds(), null);
	}
	
	/**
	 * Folds the bounds into one class. It starts from seedClass or the first bound's raw class.
	 * For each further bound it keeps whichever class NdBaseObject.isAssignableFrom reports as the
	 * wider, or else climbs the current class's superclasses until one accepts the bound. Reaching
	 * Object ends the scan, and empty or null bounds yield seedClass or Object.
	 */
	static Class leastCommonSuperclass(Type genericType, Type[] bounds, Class seedClass) {
		Class result;
		if (bounds != null && bounds.length > 0) {
			int an = 0;
			if (seedClass == null) {
				// A first bound equal to the variable itself gives no raw class, so the method
				// throws.
				if (genericType.equals(bounds[an])) {
					throw new IllegalArgumentException(NdStrings.format("CannotGetRawClassForBoundDueToRecursion", bounds[an]));
				}
				result = TypeInfo.toTypeDescriptor(bounds[an], null).getRawClass();
				an++;
			} else {
				result = seedClass;
			}
			if (!NdJavaTypes.JAVA_OBJECT_CLASS.equals(result)) {
				// Widen the result against each remaining bound to find a common class.
				for (int another = an; another < bounds.length; another++) {
					if (NdJavaTypes.JAVA_OBJECT_CLASS.equals(result))
						break;
					Class rawClass = TypeInfo.toTypeDescriptor(bounds[another], null).getRawClass();
					if (NdBaseObject.isAssignableFrom(rawClass, result)) {
						result = rawClass;
					} else if (NdBaseObject.isAssignableFrom(result, rawClass)) {
					} else {
						Class check = result;
						while (true) {
							check = check.getSuperclass();
							// A null superclass, as for an interface, ends the climb with Object
							// as the result.
							if (check == null) {
								result = NdJavaTypes.JAVA_OBJECT_CLASS;
								break;
							} else if (NdJavaTypes.JAVA_OBJECT_CLASS.equals(check) || NdBaseObject.isAssignableFrom(check, rawClass)) {
								result = check;
								break;
							}
						}
					}
				}
			}
		} else if (seedClass == null) {
			result = NdJavaTypes.JAVA_OBJECT_CLASS;
		} else {
			result = seedClass;
		}
		return result;
	}
	
	/**
	 * Constructor.
	 */
	NdJavaTypeVariableTypeInfo(TypeVariable genericType) {
		super(genericType);
		variableNames = new String[] { genericType.getName() };
	}

	@Override
	void resolveRawClass() {
		if (!hasRawClass()) {
			setRawClass(getUpperBoundClass((TypeVariable) toType()));
			if (getRawClass().isArray()) {
				componentTypeInfo = new NdJava5ClassTypeInfo(getRawClass().getComponentType());
			} else {
				componentTypeInfo = null;
			}
		}
	}

	public NdJavaTypeVariableTypeInfo(NdClassLoadingContext context, TypeInfo.ParseCursor cursor) throws ClassNotFoundException {
		super(context, cursor);
		if (getRawClass().isArray()) {
			componentTypeInfo = new NdJava5ClassTypeInfo(getRawClass().getComponentType());
		} else {
			componentTypeInfo = null;
		}
		variableNames = new String[1];
		// Reads the name up to the next bar, matching the "name|" that serializeToBuffer writes.
		int indexOfBar = cursor.source.indexOf("|", cursor.offset);
		variableNames[0] = cursor.source.substring(cursor.offset, indexOfBar);
		cursor.offset = indexOfBar + 1;
	}	

	@Override
	String computeName() {
		return typeNameOf(this, toType());
	}

	@Override
	StringBuffer serializeToBuffer() {
		StringBuffer result = super.serializeToBuffer();
		result.append(this.variableNames[0]);
		result.append("|");
		return result;
	}
	
	@Override
	public boolean isGenericType() {
		return true;
	}

	@Override
	public boolean isOpenGenericType() {
		return true;
	}
	
	@Override
	public TypeDescriptor[] getGenericArguments() {
		return EMPTY_INFOS;
	}
	
	@Override
	public String[] getGenericParameterNames() {
		return this.variableNames;
	}
	
	/**
	 * @return getRawClass().isArray()
	 */
	@Override
	public boolean isArray() {
		return getRawClass().isArray();
	}

	/**
	 * @return Type information for the component of the bound class (or null).
	 */
	@Override
	public TypeDescriptor getComponentType() {
		// componentTypeInfo is only set once the bound class is known.
		resolveRawClass();
		return this.componentTypeInfo;
	}

	private NdJava5ClassTypeInfo componentTypeInfo;
	private final String[] variableNames;	
	
}
