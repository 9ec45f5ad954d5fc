/*
 * Describes a plain reflection Class, which may be generic or an array, as a TypeInfo and
 * round-trips it through a bar-delimited text form. It records the class's type-parameter names,
 * component info for arrays, and an optional generic signature string. The ParameterizedType
 * constructor can defer that signature to another TypeInfo held in source. resolveRawClass takes
 * the name from source and drops it, and serialization and qualified naming both resolve first so
 * that the deferred signature is used.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.TypeVariable;

/**
 * Type information about a Java 5 type backed by a straightforward reflection
 * class.
 */
public final class NdJava5ClassTypeInfo extends TypeInfo implements JavaTypeInfo {

	/**
	 * Constructor.
	 */
	NdJava5ClassTypeInfo(Class c, TypeVariable[] genericParameters, ParameterizedType qualifiedName, TypeInfo source) {
		super(c, c);
		if (c.isArray()) {
			componentInfo = new NdJava5ClassTypeInfo(c.getComponentType());
		} else {
			componentInfo = null;
		}
		if (genericParameters.length > 0) {
			genericParameterNames = new String[genericParameters.length];
			for (int an = 0; an < genericParameters.length; an++) {
				genericParameterNames[an] = genericParameters[an].getName();
			}
		} else {
			genericParameterNames = EMPTY_NAMES;
		}
		// A signature is kept only when a ParameterizedType is given. With a source it is computed
		// later from source.computeName(); without one it is computed now from the class and that
		// type.
		if (qualifiedName != null) {
			if (source != null) {
				this.source = source;
			} else {
				this.genericSignature = typeNameIn(c, qualifiedName);
			}
		} else {
			genericSignature = null;
		}
	}

	/**
	 * Constructor.
	 */
	NdJava5ClassTypeInfo(Class c, TypeVariable[] genericParameters) {
		this(c, genericParameters, null, null);
	}

	/**
	 * Constructor.
	 */
	NdJava5ClassTypeInfo(Class c) {
		this(c, c.getTypeParameters());
	}

	/**
	 * Constructor.
	 */
	NdJava5ClassTypeInfo(ParameterizedType type, TypeInfo source) {
		// The raw type supplies both the class and its declared type variables, so the recorded
		// names are the declaration's names, not the actual arguments.
		this((Class) type.getRawType(), ((Class)type.getRawType()).getTypeParameters(), type, source);
	}
	
	@Override
	boolean hasRawClass() {
		return source == null;
	}
	
	@Override
	void resolveRawClass() {
		if (!hasRawClass()) {
			try {
				// source is cleared in finally even if computeName throws, so hasRawClass turns
				// true and the name is never requested again.
				genericSignature = source.computeName();
			} finally {
				source = null;	
			}
		}
	}

	/**
	 * @return True if the class declares type parameters.
	 */
	@Override
	public boolean isGenericType() {
		return genericParameterNames.length > 0;
	}
	
	/**
	 * @return isGenericType().
	 */
	@Override
	public boolean isOpenGenericType() {
		return isGenericType();
	}

	@Override
	public TypeDescriptor[] getGenericArguments() {
		return EMPTY_INFOS;
	}
	
	@Override
	public String[] getGenericParameterNames() {
		return genericParameterNames;
	}
	
	/**
	 * Constructor.
	 */
	public NdJava5ClassTypeInfo(NdClassLoadingContext context, TypeInfo.ParseCursor cursor) throws ClassNotFoundException {
		super(context, cursor);
		if (getRawClass().isArray()) {
			componentInfo = new NdJava5ClassTypeInfo(getRawClass().getComponentType());
		} else {
			componentInfo = null;
		}
		String countString;
		// After the base part the input reads "count|name1|...|nameN|signature|", so "2|K|V||"
		// gives names K and V and no signature. A bad count becomes NdWrappedRuntimeException, and
		// a missing bar makes substring throw.
		int indexOfBar = cursor.source.indexOf("|", cursor.offset);
		countString = cursor.source.substring(cursor.offset, indexOfBar);
		int parameterCount;
		try {
			parameterCount = Integer.parseInt(countString);
		} catch (NumberFormatException e) {
			throw new NdWrappedRuntimeException(e);
		}
		cursor.offset = indexOfBar + 1;
		genericParameterNames = new String[parameterCount];
		for (int an = 0; an < parameterCount; an++) {
			indexOfBar = cursor.source.indexOf("|", cursor.offset);
			this.genericParameterNames[an] = cursor.source.substring(cursor.offset, indexOfBar);
			cursor.offset = indexOfBar + 1;
		}
		indexOfBar = cursor.source.indexOf("|", cursor.offset);
		// A bar right at the cursor means an empty field, which restores a null signature.
		if (indexOfBar != cursor.offset) {
			genericSignature = cursor.source.substring(cursor.offset, indexOfBar);
		} else {
			genericSignature = null;
		}
		cursor.offset = indexOfBar + 1;
	}

	@Override
	StringBuffer serializeToBuffer() {
		// Resolving first writes out a deferred signature, because the transient source would
		// otherwise be lost.
		resolveRawClass();
		StringBuffer result = super.serializeToBuffer();
		// For a non-generic class with no signature this writes "0||".
		result.append(this.genericParameterNames.length);
		for (int an = 0; an < this.genericParameterNames.length; an++) {
			result.append("|");
			result.append(this.genericParameterNames[an]);
		}
		result.append("|");
		if (this.genericSignature != null) {
			result.append(this.genericSignature);
		}
		result.append("|");
		return result;
	}

	/**
	 * @return getRawClass().isArray().
	 */
	@Override
	public boolean isArray() {
		return getRawClass().isArray();
	}

	/**
	 * @return getRawClass().getComponentType() (or null).
	 */
	@Override
	public TypeDescriptor getComponentType() {
		return componentInfo;
	}

	@Override
	String computeName() {
		Class clazz = getRawClass();
		int arrayDepth = 0;
		// Array levels are counted and stripped, so int[][] gives "int" plus two "[]" suffixes
		// instead of the JVM's binary form.
		while (clazz.isArray()) {
			arrayDepth++;
			clazz = clazz.getComponentType();
		}
		String result = clazz.getName();
		if (arrayDepth > 0) {
			for (int an = 0; an < arrayDepth; an++) {
				result = result + "[]";
			}
		}
		return result;
	}

	@Override
	String computeQualifiedName() {
		resolveRawClass();
		return genericSignature != null ? genericSignature : super.computeQualifiedName();
	}

	private final NdJava5ClassTypeInfo componentInfo;
	private final String[] genericParameterNames;
	private String genericSignature;
	private transient TypeInfo source;
	
}
