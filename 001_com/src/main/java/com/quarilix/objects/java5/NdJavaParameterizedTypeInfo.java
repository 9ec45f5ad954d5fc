/*
 * Describes a generic class applied to type arguments, including arguments that belong to
 * enclosing parameterized classes. The reflection constructor pairs each argument with a
 * type-variable name, outermost class first. The owner type is converted lazily by
 * resolveRawClass, which equals, hashCode, naming, serialization and getOwnerType all call first.
 * The parsing constructor reads back what serializeToBuffer writes and marks the instance
 * resolved.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Type information about a Java 5 type backed by a java.lang.reflect.ParameterizedType.
 */
public final class NdJavaParameterizedTypeInfo extends TypeInfo {

	NdJavaParameterizedTypeInfo(ParameterizedType genericType, TypeDescriptor[] typeArguments) {
		super(genericType, (Class) genericType.getRawType());
		NdBaseObject.advAssert(typeArguments.length > 0);
		this.typeArguments = typeArguments;
		TypeVariable[] tvs;
		tvs = getRawClass().getTypeParameters();
		Type ownerType = genericType.getOwnerType();
		// For an inner class of a parameterized class, the arguments cover the variables of every
		// parameterized level. seqs collects each non-empty array, innermost first.
		if (ownerType instanceof ParameterizedType) {
			int count = 0;
			NdArrayList seqs = new NdArrayList();
			if (tvs.length > 0) {
				count += tvs.length;
				seqs.addElement(tvs);
			}
			while (ownerType instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) ownerType;
				tvs = ((Class) pt.getRawType()).getTypeParameters();
				if (tvs.length > 0) {
					count += tvs.length;
					seqs.addElement(tvs);
				}
				ownerType = pt.getOwnerType();
			}
			// After the loop, tvs holds the outermost owner's variables, and a larger count means
			// other levels contributed too. For example, Outer<A>.Inner<B> collects [B] and then
			// [A], and the reversed copy gives [A, B].
			if (count > tvs.length) {
				// Concatenate the outermost type's parameters first.
				tvs = new TypeVariable[count];
				count = 0;
				for (int an = seqs.size() - 1; an >= 0; an--) {
					TypeVariable[] tmps = (TypeVariable[]) seqs.elementAt(an);
					System.arraycopy(tmps, 0, tvs, count, tmps.length);
					count += tmps.length;
				}
			}
		}
		// Names and arguments must line up index by index.
		NdBaseObject.advAssert(tvs.length == typeArguments.length);
		this.genericParameterNames = new String[tvs.length];
		for (int an = 0; an < typeArguments.length; an++) {
			genericParameterNames[an] = tvs[an].getName();
		}
	}

	@Override
	boolean hasRawClass() {
		return this.resolved;
	}

	@Override
	void resolveRawClass() {
		if (!hasRawClass()) {
			ParameterizedType pt = (ParameterizedType) toType();
			Type ownerType = pt.getOwnerType();
			if (ownerType != null) {
				// The owner is converted only on the first call; resolved then short-circuits
				// later calls.
				this.ownerType = TypeInfo.toTypeDescriptor(ownerType, this);
			} else {
				this.ownerType = null;
			}
			this.resolved = true;
		}
	}

	public NdJavaParameterizedTypeInfo(NdClassLoadingContext context, TypeInfo.ParseCursor cursor) throws ClassNotFoundException {
		super(context, cursor);
		String countString;
		// After the base part the layout is "count|", each argument's serialized form, each name
		// followed by "|", then the owner's serialized form or a lone "|" when there is none.
		int indexOfBar = cursor.source.indexOf("|", cursor.offset);
		countString = cursor.source.substring(cursor.offset, indexOfBar);
		int parameterCount;
		try {
			parameterCount = Integer.parseInt(countString);
		} catch (NumberFormatException e) {
			throw new NdWrappedRuntimeException(e);
		}
		cursor.offset = indexOfBar + 1;
		this.typeArguments = new TypeDescriptor[parameterCount];
		for (int an = 0; an < parameterCount; an++) {
			this.typeArguments[an] = TypeInfo.deserializeFrom(context, cursor);
		}
		this.genericParameterNames = new String[parameterCount];
		for (int an = 0; an < parameterCount; an++) {
			indexOfBar = cursor.source.indexOf("|", cursor.offset);
			this.genericParameterNames[an] = cursor.source.substring(cursor.offset, indexOfBar);
			cursor.offset = indexOfBar + 1;
		}
		indexOfBar = cursor.source.indexOf("|", cursor.offset);
		// A bar right at the cursor marks an absent owner and is skipped. Anything else is parsed
		// as the owner.
		if (indexOfBar > cursor.offset) {
			this.ownerType = TypeInfo.deserializeFrom(context, cursor);
		} else {
			this.ownerType = null;
			cursor.offset = indexOfBar + 1;
		}
		this.resolved = true;
	}

	@Override
	StringBuffer serializeToBuffer() {
		resolveRawClass();
		StringBuffer result = super.serializeToBuffer();
		result.append(this.typeArguments.length);
		result.append("|");
		for (int an = 0; an < this.typeArguments.length; an++) {
			result.append(this.typeArguments[an].getResourcePropertyValue());
		}
		for (int an = 0; an < this.genericParameterNames.length; an++) {
			result.append(this.genericParameterNames[an]);
			result.append("|");
		}
		if (this.ownerType != null) {
			result.append(this.ownerType.getResourcePropertyValue());
		} else {
			result.append("|");
		}
		return result;
	}

	@Override
	public boolean equals(Object object) {
		// Equality needs the same raw class, owners that are both null or equal, and pairwise
		// equal arguments in order.
		resolveRawClass();
		if (object instanceof NdJavaParameterizedTypeInfo) {
			boolean result = getRawClass().equals(((NdJavaParameterizedTypeInfo)object).getRawClass());
			if (result) {
				// Owners are compared by equals, matching how hashCode mixes them in.
				TypeDescriptor otherOwnerType = ((NdJavaParameterizedTypeInfo)object).getOwnerType();
				result = this.ownerType == null ? otherOwnerType == null : this.ownerType.equals(otherOwnerType);
				if (result) {
					TypeDescriptor[] otherTypeArguments = ((NdJavaParameterizedTypeInfo)object).typeArguments;
					result = this.typeArguments.length == otherTypeArguments.length;
					if (result) {
						for (int an = 0; an < this.typeArguments.length; an++) {
							result = this.typeArguments[an].equals(otherTypeArguments[an]);
							if (!result) {
								break;
							}
						}
					}
				}
			}
			return result;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		resolveRawClass();
		// XOR of the raw class, owner, argument count and arguments, which equal instances share.
		// Swapped arguments give the same hash but are still told apart by equals.
		int result = getRawClass().hashCode();
		if (this.ownerType != null) {
			result ^= this.ownerType.hashCode();
		}
		result ^= this.typeArguments.length;
		for (int an = 0; an < this.typeArguments.length; an++) {
			result ^= this.typeArguments[an].hashCode();
		}
		return result;
	}

	@Override
	String computeName() {
		resolveRawClass();
		StringBuffer result;
		if (ownerType != null) {
			result = new StringBuffer(((TypeInfo) ownerType).getCachedName());
			// The owner's name is followed by "$" and the raw class's simple name.
			result.append("$");
			result.append(getRawClass().getSimpleName());
		} else {
			result = new StringBuffer(getRawClass().getName());
		}
		// Each argument's cached name goes inside angle brackets, separated by ", ". With no
		// arguments the brackets are omitted.
		TypeDescriptor[] typeArguments = ReflectTypeInfoFactory.getTypeArguments(this);
		if (typeArguments.length > 0) result.append("<");
		for (int a2 = 0; a2 < typeArguments.length; a2++) {
			if (a2 > 0) result.append(", ");
			result.append(((TypeInfo) typeArguments[a2]).getCachedName());
		}
		if (typeArguments.length > 0) result.append(">");
		return result.toString();
	}

	@Override
	String computeQualifiedName() {
		resolveRawClass();
		StringBuffer result;
		if (ownerType != null) {
			// Mirrors computeName, but uses qualified names for the owner and for every argument.
			result = new StringBuffer(((TypeInfo) ownerType).getQualifiedName());
			result.append("$");
			result.append(getRawClass().getSimpleName());
		} else {
			result = new StringBuffer(getRawClass().getName());
		}
		TypeDescriptor[] typeArguments = ReflectTypeInfoFactory.getTypeArguments(this);
		if (typeArguments.length > 0) result.append("<");
		for (int a2 = 0; a2 < typeArguments.length; a2++) {
			if (a2 > 0) result.append(", ");
			result.append(((TypeInfo) typeArguments[a2]).getQualifiedName());
		}
		if (typeArguments.length > 0) result.append(">");
		return result.toString();
	}

	@Override
	public boolean isGenericType() {
		return genericParameterNames.length > 0;
	}
	
	@Override
	public boolean isOpenGenericType() {
		// The arguments are bound, so the type is never open even when it has parameter names.
		return false;
	}
	
	@Override
	public TypeDescriptor[] getGenericArguments() {
		return this.typeArguments;
	}
	
	@Override
	public String[] getGenericParameterNames() {
		return this.genericParameterNames;
	}
	
	@Override
	public boolean isArray() {
		return false;
	}

	/**
	 * @return null; a parameterized type is never an array.
	 */
	@Override
	public TypeDescriptor getComponentType() {
		return null;
	}

	/**
	 * @return The owner type (or null).
	 */
	@Override
	public TypeDescriptor getOwnerType() {
		// The owner field stays unset until resolveRawClass has converted it.
		resolveRawClass();
		return this.ownerType;
	}

	private TypeDescriptor ownerType;
	private final TypeDescriptor[] typeArguments;
	private final String[] genericParameterNames;
	private boolean resolved;
	
}
