package com.quarilix.objects.java5;

import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.SerializationHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Java 1.5 type information class.
 *
 */
public abstract class AbstractJava5TypeInfo implements TypeDescriptor, Serializable {
	
	private static final String REPLACEMENT_GROUPS = "$1$2"; //$NON-NLS-1$
	private static final String JAVA_LANG_PACKAGE = "java.lang"; //$NON-NLS-1$
	/**
	 * Matches "java.lang." only when it follows '<' or whitespace and the simple name ends at
	 * whitespace, ',' or '>', so a bare top-level name is left qualified. For example
	 * "Map<java.lang.String, java.lang.Integer>" becomes "Map<String, Integer>".
	 */
	private static final Pattern JAVA_LANG_PATTERN = Pattern.compile("(\\<|\\s+)java\\.lang\\.([^\\.\\s,\\>]+[\\s,\\>]{1})"); //$NON-NLS-1$
	
	/**
	 * The reflection information on the type.
	 * Can be null if this instance was restored from persistent storage.
	 */
	private final transient Type reflectType;
	/**
	 * The simple name of this type.
	 */
	private String typeName;
	/**
	 * The basic class name of this type.
	 */
	private String rawName;
	/**
	 * The underlying raw class for this type info.
	 */
	private transient Class rawClass;
	
	/***************************************************************************
	 *
	 * Serialization methods
	 * 
	 **************************************************************************/
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Ensure that the lazily computed names are set before serializing
		getTypeName();
		// Both names are computed from reflectType, which is transient; filling them in here is
		// the only way they survive serialization.
		getRawName();
		out.defaultWriteObject();
		
		// Write the transient raw class separately
		SerializationHelper.writeClass2(out, rawClass);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// On a restored instance reflectType is null, so equals and hashCode fall back to the type
		// names written above.
		in.defaultReadObject();
		
		// Restore the transient raw class
		rawClass = SerializationHelper.readTaggedClass(in);
	}
	
	/****************************************************************************************
	 * Type resolution methods                                                              *
	 ****************************************************************************************/
	private static TypeDescriptor resolveTypeVariable(Type reflectType, TypeDescriptor[] genericTypes, String[] typeNames) {
		TypeDescriptor type = null;
		
		if (genericTypes != null && reflectType instanceof TypeVariable) {
			String typeName = ((TypeVariable)reflectType).getName();
			
			for (int i = 0; i < genericTypes.length; ++ i) {
				// typeNames is assumed to be at least as long as genericTypes and in the same
				// order; a missing name makes this return null, so the caller builds fresh type
				// info instead.
				if (typeNames[i].equals(typeName)) {
					type = genericTypes[i];
					break;
				}
			}
		}
		return type;
	}

	/**
	 * Recursive method for creating type information on the given reflection type.
	 * 
	 * @param type the <code>java.lang.reflect.Type</code> instance for which to create type
	 *        information.
	 * @param owner the owner type, if any.
	 * @return generic type information for the given type.
	 */
	static TypeDescriptor createTypeInfo(Type type, TypeDescriptor owner) {
		TypeDescriptor info;
		
		if (type instanceof Class) {
			// A simple type for a single non-generic class.
			info = new NdJava5ClassTypeInfo((Class)type);
		}
		else if (type instanceof ParameterizedType) {
			Type[] typeArgs = ((ParameterizedType)type).getActualTypeArguments();
			
			/* ActualTypeArguments contains information for the current type only; the owner types'
			 * arguments are available through getOwnerType().
			 */
			
			// Wind-up if necessary to the top of the owner chain
			final Type ownerType = ((ParameterizedType)type).getOwnerType();
			// The inner type's own arguments are stored first and each owner's after them; the
			// copy below reverses that list. For example A<String>.B<Integer> becomes [String,
			// Integer], outermost first.
			if (ownerType instanceof ParameterizedType) {
				int argCount = 0;
				NdArrayList argList = new NdArrayList();
				
				// Current class' arguments
				if (typeArgs.length > 0) {
					argCount += typeArgs.length;
					argList.addElement(typeArgs);
				}
				
				Type typeNode = ownerType;
				// Traverse the owner type chain and collect its arguments
				while (typeNode instanceof ParameterizedType) {
					Type[] ownerArgs = ((ParameterizedType)typeNode).getActualTypeArguments();
					if (ownerArgs.length > 0) {
						argCount += ownerArgs.length;
						argList.addElement(ownerArgs);
					}
					typeNode = ((ParameterizedType)typeNode).getOwnerType();
				}
				
				// When every owner has zero arguments, typeArgs keeps the inner type's own array.
				if (argCount > typeArgs.length) {
					// Create an array with the combined type arguments, outermost first
					typeArgs = new Type[argCount];
					int copyPos = 0;
					for (int i = argList.size() - 1; i >= 0; -- i) {
						Type[] args = (Type[])argList.elementAt(i);
						System.arraycopy(args, 0, typeArgs, copyPos, args.length);
						copyPos += args.length;
					}
				}
			}
			
			if (typeArgs.length > 0) {
				// A parameterized type based on a single non-generic class with parameters.
				TypeDescriptor[] genericTypes = null;
				String[] typeVarNames = null;
				
				if (owner instanceof NdJavaParameterizedTypeInfo) {
					genericTypes = ((NdJavaParameterizedTypeInfo)owner).getGenericArguments();
					typeVarNames = ((NdJavaParameterizedTypeInfo)owner).getGenericParameterNames();
				}
				
				boolean skipToFallback = false;
				TypeDescriptor[] typeArgInfo = new TypeDescriptor[typeArgs.length];
				for (int i = 0; i < typeArgs.length; ++ i) {
					// A type filling in a type parameter could be a type variable, e.g. T or E.
					typeArgInfo[i] = resolveTypeVariable(typeArgs[i], genericTypes, typeVarNames);
					
					// An unresolved wildcard or type variable, including one as a generic array
					// component, makes the whole type fall back to a class type with no argument
					// info.
					if (typeArgInfo[i] == null) {
						if (typeArgs[i] instanceof WildcardType) {
							skipToFallback = true;
							break;
						}
						else if (typeArgs[i] instanceof TypeVariable) {
							skipToFallback = true;
							break;
						}
						else if (typeArgs[i] instanceof GenericArrayType) {
							// Resolve the component type of a generic array argument
							Type componentType = ((GenericArrayType)typeArgs[i]).getGenericComponentType();
							TypeDescriptor resolvedComponentType = resolveTypeVariable(componentType, genericTypes, typeVarNames);
							if (resolvedComponentType == null) {
								if (componentType instanceof WildcardType) {
									skipToFallback = true;
									break;
								}
								else if (componentType instanceof TypeVariable) {
									skipToFallback = true;
									break;
								}
								else {
									typeArgInfo[i] = new NdJavaGenericArrayTypeInfo((GenericArrayType)typeArgs[i], createTypeInfo(componentType, owner));
								}
							}
							else {
								typeArgInfo[i] = new NdJavaGenericArrayTypeInfo((GenericArrayType)typeArgs[i], resolvedComponentType);
							}
						}
						else {
							// Recursion passes the same owner down, so nested type variables
							// resolve against the outer argument bindings.
							typeArgInfo[i] = createTypeInfo(typeArgs[i], owner);
						}
					}
				}
				if (skipToFallback) {
					info = new NdJava5ClassTypeInfo((ParameterizedType)type, null);
				}
				else {
					info = new NdJavaParameterizedTypeInfo((ParameterizedType)type, typeArgInfo);
				}
			}
			else {
				// Create non-parameterized type for the class
				info = new NdJava5ClassTypeInfo((Class)((ParameterizedType)type).getRawType());
			}
		}
		else if (type instanceof GenericArrayType) {
			// A generic array type such as T[] or List<String>[].
			TypeDescriptor[] genericTypes = null;
			String[] typeVarNames = null;
			
			if (owner instanceof NdJavaParameterizedTypeInfo) {
				genericTypes = ((NdJavaParameterizedTypeInfo)owner).getGenericArguments();
				typeVarNames = ((NdJavaParameterizedTypeInfo)owner).getGenericParameterNames();
			}
			
			Type componentType = ((GenericArrayType)type).getGenericComponentType();
			TypeDescriptor componentTypeInfo = resolveTypeVariable(componentType, genericTypes, typeVarNames);
			
			if (componentTypeInfo == null) {
				// An unresolved T[] component recurses and becomes a type variable info inside the
				// array info; it does not trigger the fallback used for parameterized arguments.
				componentTypeInfo = createTypeInfo(componentType, owner);
			}
			info = new NdJavaGenericArrayTypeInfo((GenericArrayType)type, componentTypeInfo);
		}
		else if (type instanceof TypeVariable) {
			TypeDescriptor[] genericTypes = null;
			String[] typeVarNames = null;
			
			if (owner instanceof NdJavaParameterizedTypeInfo) {
				genericTypes = ((NdJavaParameterizedTypeInfo)owner).getGenericArguments();
				typeVarNames = ((NdJavaParameterizedTypeInfo)owner).getGenericParameterNames();
			}
			
			TypeDescriptor resolvedType = resolveTypeVariable(type, genericTypes, typeVarNames);
			
			if (resolvedType != null) {
				info = resolvedType;
			}
			else {
				// Create a type variable assignment.
				info = new NdJavaTypeVariableTypeInfo((TypeVariable)type);
			}
		}
		else if (type instanceof TypeWrapper) {
			// Lets a type built from parsed text, which has no reflection type, be fed back in
			// through toReflectType.
			info = ((TypeWrapper)type).getWrappedInfo();
		}
		else {
			// Unknown reflection type - generic type information could not be created.
			throw new IllegalArgumentException(NdStrings.format("UnsupportedGenericType", type.getClass().getName())); //$NON-NLS-1$
		}
		return info;
	}
	
	static final class ParseCursor {
		public final String text;
		public int position;
		ParseCursor(String text) {
			this.text = text;
		}
	}
	
	/**
	 * Parse a given Java 1.5 type info resource value.
	 * 
	 * @param loadingPolicy the class loading context used to load the classes.
	 * @param text the text of the type name.
	 * @returns generic type information instance for the given text.
	 */
	static TypeDescriptor parse(NdClassLoadingContext loadingPolicy, String text) throws ClassNotFoundException {
		return AbstractJava5TypeInfo.parseAt(loadingPolicy, new ParseCursor(text));
	}
	
	/**
	 * Recursive method to parse a given Java 1.5 type info resource value.
	 * 
	 * @param loadingPolicy the class loading context used to load the classes.
	 * @param cursor the text and the current parse position.
	 * @returns generic type information instance for the remaining portion of the given text.
	 */
	static TypeDescriptor parseAt(NdClassLoadingContext loadingPolicy, ParseCursor cursor) throws ClassNotFoundException {
		int index;
		final String rem = cursor.text.substring(cursor.position);
		// Text layout is "kind|rawClass|typeName|rawName|" followed by any subclass fields; kind
		// indexes TYPE_INFO_CLASSES. A missing '|' makes indexOf return -1 and substring throw.
		int i = rem.indexOf("|"); //$NON-NLS-1$
		String num = rem.substring(0, i);
		try {
			index = Integer.parseInt(num);
		}
		catch (NumberFormatException e) {
			throw new NdWrappedRuntimeException(e);
		}
		// Skip past this entry and the separator character
		cursor.position += i + 1;
		
		// An index outside 0..3 throws ArrayIndexOutOfBoundsException; the index must match the
		// order of TYPE_INFO_CLASSES at write time.
		Class typeClass = TYPE_INFO_CLASSES[index];
		// Instantiate the type info class through its parsing constructor
		
		Constructor constructor = null;
		try {
			constructor = typeClass.getConstructor(CONSTRUCTOR_PARAM_TYPES);
		} catch(NoSuchMethodException e) {
			throw new NdWrappedRuntimeException(e);
			
		} 

		try {
			// Each subclass constructor reads its own fields and advances the shared cursor, so
			// nested types parse through this same method recursively.
			return (TypeDescriptor)constructor.newInstance(loadingPolicy, cursor);
		}
		catch(RuntimeException e) {
			// Runtime exceptions are rethrown directly so they are not wrapped a second time.
			throw(e);
		}
		catch (Exception e) { 
			throw new NdWrappedRuntimeException(e);
		}
	}

	
	/**
	 * Constructor.
	 * 
	 * @param type the reflection type for this type info.
	 */
	AbstractJava5TypeInfo(final Type type, Class rawClass) {
		this.reflectType = type;
		this.rawClass = rawClass;
	}

	/**
	 * Constructor.
	 * 
	 * @param typeName the name of this type.
	 * @param rawName the basic name of this type for string representation.
	 * @param rawClass the "raw" class representation of this type, based on erasure
	 *        (i.e. without type parameters)
	 */
	AbstractJava5TypeInfo(final String typeName, final String rawName, final Class rawClass) {
		this.reflectType = null;
		this.typeName = typeName;
		this.rawName = rawName;
		this.rawClass = rawClass;
	}
	
	AbstractJava5TypeInfo(NdClassLoadingContext loadingPolicy, ParseCursor cursor) throws ClassNotFoundException {
		reflectType = null;
		int i = cursor.text.indexOf("|", cursor.position); //$NON-NLS-1$
		// Reads three fields in the same order buildResourceValue writes them; each substring
		// stops before the next '|'.
		rawClass = NdBaseObject.loadClassOrType(loadingPolicy, cursor.text.substring(cursor.position, i));
		// Skip past this entry and the separator
		cursor.position = i + 1;
		
		i = cursor.text.indexOf("|", cursor.position); //$NON-NLS-1$
		typeName = cursor.text.substring(cursor.position, i);
		
		// Skip past this entry and the separator
		cursor.position = i + 1;
		
		i = cursor.text.indexOf("|", cursor.position); //$NON-NLS-1$
		rawName = cursor.text.substring(cursor.position, i);

		// Skip past this entry and the separator
		cursor.position = i + 1;
	}
	
	/**
	 * Recursive method to build the resource value for this object. This method is used indirectly
	 * by {@link #getResourcePropertyValue()} to generate the result string recursively when
	 * the given type info is complex.
	 * 
	 * @return a string buffer containing the partial result.
	 */
	StringBuffer buildResourceValue() {
		// Kind comes from the position of the class in TYPE_INFO_CLASSES, so reordering that array
		// changes the meaning of stored values.
		StringBuffer resVal = new StringBuffer(Integer.toString(getTypeKind()));
		// Add the separator
		resVal.append("|"); //$NON-NLS-1$
		// Add the raw class name
		resVal.append(getRawClass().getName());
		// Add another separator
		resVal.append("|"); //$NON-NLS-1$
		resVal.append(getTypeName());
		// Add another separator
		resVal.append("|"); //$NON-NLS-1$
		resVal.append(getRawName());
		// Add another separator
		resVal.append("|"); //$NON-NLS-1$

		return resVal;
	}
	
	/**
	 * Method to create a String property representation of this type info.
	 * 
	 * @return a published resource property value string.
	 */
	public String getResourcePropertyValue() {
		return buildResourceValue().toString();
	}
	
	/**
	 * Method to get the type kind value for this type info, i.e. the index
	 * of this class among the type info classes.
	 * 
	 * @return the type kind value of this type info.
	 */
	int getTypeKind() {
		// Throws NullPointerException for a subclass that is not listed in TYPE_INFO_CLASSES.
		return ((Integer)TYPE_INFO_INDEXES.get(getClass())).intValue();
	}

	static String getSimpleTypeName(Class rawClass, Type reflectType) {
		String typeName;
		if (reflectType instanceof Class) {
			// Just use the full class name for non-generic types.
			typeName = ((Class)reflectType).getName();
		}
		else {
			// Get the complete name for the generic type
			typeName = reflectType.toString();
			/*
			 * If the raw class is nested and its outer class name appears again
			 * in the type name before the first '$', strip the leading outer
			 * class name.
			 */
			boolean needsCorrection = false;
			int index = rawClass.getName().indexOf('$');

			if (index > 0) {
				String prefix = rawClass.getName().substring(0, index);
				// Searches only after the first prefix.length() characters, so the leading
				// occurrence of the outer class name is skipped. For example, raw class
				// "a.Outer$In" gives prefix "a.Outer"; if the name contains "a.Outer" again before
				// its first '$', the first index+1 characters (the "a.Outer" prefix and the
				// character after it) are cut off.
				int paramIndex = typeName.indexOf(prefix, prefix.length());	
				int thisParamIndex = typeName.indexOf('$');
				if (paramIndex > 0 && paramIndex < thisParamIndex) {
					needsCorrection = true;
				}
			}
			if (needsCorrection) {
				typeName = typeName.substring(index + 1);
			}
		}
		return typeName;
	}
	
	/**
	 * Method to compute the simple name for this type.
	 * 
	 * @return the simple name for this type.
	 */
	abstract String computeTypeName();
	
	/**
	 * Method to get the simple name for this type, computing it
	 * on first use.
	 * 
	 * @return the simple name for this type. 
	 */
	final String getTypeName() {
		// Restored instances have no reflectType, so a null typeName stays null here.
		if (typeName == null && reflectType != null) {
			typeName = computeTypeName();
		}
		return typeName;
	}
	
	/**
	 * Method to compute the basic name for this type.
	 * 
	 * @return the basic string name for this type.
	 */
	String computeRawName() {
		return getSimpleTypeName(getRawClass(), reflectType);
	}
	
	/**
	 * Method to get the basic name for this type, computing it
	 * on first use.
	 * 
	 * @return the basic string name for this type.
	 */
	final String getRawName() {
		String s = rawName;
		if (s == null && reflectType != null) {
			// Read through a local and assigned once, so a concurrent reader sees either null or
			// the complete value.
			rawName = s = computeRawName();
		}
		return s;
	}
	
	public String getJavaTypeName() {
		return getRawName().replace('$', '.');
	}
	
	/*
	 * Get the Java type name without java.lang and given package qualifiers.
	 */
	public String getShortJavaTypeName(String packageName) {
		String typeName = JAVA_LANG_PATTERN.matcher(getRawName()).replaceAll(REPLACEMENT_GROUPS);
		// An empty package or "java.lang" needs no second pass, because the first pass has already
		// removed java.lang.
		if (packageName.length() > 0 && !JAVA_LANG_PACKAGE.equals(packageName)) {
			String quotedPackageName = Pattern.quote(packageName + "."); //$NON-NLS-1$
			Pattern searchPattern = Pattern.compile("(\\<|\\s+)" + quotedPackageName + "([^\\.\\s,\\>]+[\\s,\\>]{1})"); //$NON-NLS-1$ //$NON-NLS-2$
			typeName = searchPattern.matcher(typeName).replaceAll(REPLACEMENT_GROUPS);
		}
		return typeName.replace('$', '.');
	}
	
	/**
	 * Return the Java reflection class object that corresponds to the
	 * simple type name.
	 * 
	 * @return the reflection class object that corresponds to this simple type.
	 * 
	 */
	public final Class getRawClass() {
		return rawClass;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public TypeDescriptor getOwnerType() {
		return null;
	}
	
	/**
	 * Check equality of this type with another type information instance.
	 * The comparison is performed on the reflection types if both have one,
	 * otherwise on the type name.
	 * 
	 * @param obj the object to test the equality of.
	 * @return whether the given object represents the same type.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result;

		if (obj instanceof AbstractJava5TypeInfo) {
			if (reflectType != null && ((AbstractJava5TypeInfo)obj).reflectType != null) {
				result = reflectType.equals(((AbstractJava5TypeInfo)obj).reflectType);
			}
			else {
				// Mixed cases compare names; a null typeName throws NullPointerException here.
				result = getTypeName().equals(((AbstractJava5TypeInfo)obj).getTypeName());
			}
		}
		else {
			result = false;
		}
		return result;
	}

	/**
	 * Get the hash code for this type. The hash code is implemented on the type name.
	 *
	 * @return the hash code for this type.
	 */
	@Override
	public int hashCode() {
		// Hashing on the name is consistent with the reflection-type comparison only while equal
		// reflection types produce equal names.
		return getTypeName().hashCode();
	}
	
	/**
	 * Empty-typed type instance array.
	 */
	static final AbstractJava5TypeInfo[] EMPTY_TYPES = new AbstractJava5TypeInfo[0];
	
	/**
	 * Empty-typed String array.
	 */
	static final String[] EMPTY_STRINGS = new String[0];

	// Constants for type indexing
	private static final Class[] CONSTRUCTOR_PARAM_TYPES = new Class[] {NdClassLoadingContext.class, ParseCursor.class};
	/**
	 * Order defines the persisted kind index: 0 parameterized, 1 class, 2 generic array, 3 type
	 * variable.
	 */
	private static final Class[] TYPE_INFO_CLASSES = new Class[] {NdJavaParameterizedTypeInfo.class, NdJava5ClassTypeInfo.class, 
																  NdJavaGenericArrayTypeInfo.class, NdJavaTypeVariableTypeInfo.class};
	private static final HashMap<Class, Integer> TYPE_INFO_INDEXES = new HashMap<Class, Integer>();
	
	/*
	 * Initialization of indices; ensure mapping between indices and types is done.
	 */
	static {
		for (int i = 0; i < TYPE_INFO_CLASSES.length; ++ i) {
			TYPE_INFO_INDEXES.put(TYPE_INFO_CLASSES[i], i);
		}
	}
	
	/**
	 * A wrapper for a {@link TypeDescriptor} that conforms to the
	 * <code>java.lang.reflect.Type</code> interface.
	 */
	static final class TypeWrapper implements Type {
		private final TypeDescriptor wrappedInfo;
		
		/**
		 * Constructor.
		 * 
		 * @param info the type information to wrap.
		 */
		TypeWrapper(TypeDescriptor info) {
			wrappedInfo = info;
		}
		
		/**
		 * Retrieve the generic type information stored in this type wrapper.
		 * 
		 * @return the type information instance referenced in this wrapper.
		 */
		TypeDescriptor getWrappedInfo() {
			return wrappedInfo;
		}
	}
	
	/**
	 * Convert this type info instance to a Java reflection type instance.
	 * 
	 * @return a reflection type representation of this type information instance.
	 */
	Type toReflectType() {
		Type toReturn = reflectType;
		// If we don't have a reflection type implementation, create one.
		if (toReturn == null) {
			// The wrapper lets createTypeInfo return this instance unchanged.
			toReturn = new TypeWrapper(this);
		}
		return toReturn;
	}
	
	/**
	 * Return the string representation of the type.
	 * In this case it's simply the Java type name.
	 * 
	 * @return the string representation of this type.
	 */
	@Override
	public String toString() {
		return getJavaTypeName();
	}
}
