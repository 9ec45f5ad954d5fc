package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdHashMap;

/**
 * A collection of information about the Java primitive types.
 * 
 */
public class NdJavaTypes {
    /**
     * Keys are boxed classes and values are primitive classes; boxedTypes holds the reverse
     * mapping. Void is included in both directions.
     */
    private static final NdHashMap unboxedTypes;

    private static final NdHashMap boxedTypes;

    private static final NdHashMap primitiveDefaults;

    private static final NdHashMap primitiveTypesByName;

    private static final NdHashMap boxedTypesByName;

    static {
        unboxedTypes = new NdHashMap();
        boxedTypes = new NdHashMap();
        primitiveDefaults = new NdHashMap();
        primitiveTypesByName = new NdHashMap();
        boxedTypesByName = new NdHashMap();

        unboxedTypes.put(Boolean.class, Boolean.TYPE);
        unboxedTypes.put(Long.class, Long.TYPE);
        unboxedTypes.put(Integer.class, Integer.TYPE);
        unboxedTypes.put(Short.class, Short.TYPE);
        unboxedTypes.put(Byte.class, Byte.TYPE);
        unboxedTypes.put(Double.class, Double.TYPE);
        unboxedTypes.put(Float.class, Float.TYPE);
        unboxedTypes.put(Character.class, Character.TYPE);
        unboxedTypes.put(Void.class, Void.TYPE);

        boxedTypes.put(Boolean.TYPE, Boolean.class);
        boxedTypes.put(Long.TYPE, Long.class);
        boxedTypes.put(Integer.TYPE, Integer.class);
        boxedTypes.put(Short.TYPE, Short.class);
        boxedTypes.put(Byte.TYPE, Byte.class);
        boxedTypes.put(Double.TYPE, Double.class);
        boxedTypes.put(Float.TYPE, Float.class);
        boxedTypes.put(Character.TYPE, Character.class);
        boxedTypes.put(Void.TYPE, Void.class);

        boxedTypesByName.put(Boolean.class.getName(), Boolean.class);
        boxedTypesByName.put(Long.class.getName(), Long.class);
        boxedTypesByName.put(Integer.class.getName(), Integer.class);
        boxedTypesByName.put(Short.class.getName(), Short.class);
        boxedTypesByName.put(Byte.class.getName(), Byte.class);
        boxedTypesByName.put(Double.class.getName(), Double.class);
        boxedTypesByName.put(Float.class.getName(), Float.class);
        boxedTypesByName.put(Character.class.getName(), Character.class);
        boxedTypesByName.put(Void.class.getName(), Void.class);

        // Defaults are the zero value of each primitive. Void maps to null, so
        // getBoxedDefaultValueForType returns null for "void" as it does for unknown names.
        primitiveDefaults.put(Long.TYPE, new Long(0));
        primitiveDefaults.put(Integer.TYPE, new Integer(0));
        primitiveDefaults.put(Short.TYPE, new Short((short) 0));
        primitiveDefaults.put(Byte.TYPE, new Byte((byte) 0));
        primitiveDefaults.put(Double.TYPE, new Double(0));
        primitiveDefaults.put(Float.TYPE, new Float(0));
        primitiveDefaults.put(Character.TYPE, new Character('\0'));
        primitiveDefaults.put(Boolean.TYPE, Boolean.FALSE);
        primitiveDefaults.put(Void.TYPE, null);

        // Keys are the language names returned by getName() on a primitive class, such as "int" or
        // "boolean". Boxed names are fully qualified, for example "java.lang.Integer".
        primitiveTypesByName.put(Long.TYPE.getName(), Long.TYPE);
        primitiveTypesByName.put(Integer.TYPE.getName(), Integer.TYPE);
        primitiveTypesByName.put(Short.TYPE.getName(), Short.TYPE);
        primitiveTypesByName.put(Byte.TYPE.getName(), Byte.TYPE);
        primitiveTypesByName.put(Double.TYPE.getName(), Double.TYPE);
        primitiveTypesByName.put(Float.TYPE.getName(), Float.TYPE);
        primitiveTypesByName.put(Character.TYPE.getName(), Character.TYPE);
        primitiveTypesByName.put(Boolean.TYPE.getName(), Boolean.TYPE);
        primitiveTypesByName.put(Void.TYPE.getName(), Void.TYPE);
    }

    /**
     * <p>
     * Returns true if the name identifies a Java primitive type.
     * </p>
     * 
     * @param typeName
     *            the name of a Java type.
     * 
     * @return true if the name identifies a Java primitive type.
     */
    public static boolean isJavaPrimitiveType(String typeName) {
        return primitiveTypesByName.containsKey(typeName);
    }

    /**
     * <p>
     * Returns the Java primitive type identified by the name.
     * </p>
     * 
     * @param typeName
     *            the name of a Java type.
     * 
     * @return the Java primitive type, if any, an identified by the given name.
     */
    public static Class getJavaPrimitiveType(String typeName) {
        return (Class) primitiveTypesByName.get(typeName);
    }

    /**
     * <p>
     * Returns true if the given name identifies a boxed Java primitive type.
     * For example, Integer is a boxed Java primitive type and returns true
     * whereas String is not and returns false.
     * </p>
     * 
     * @param typeName
     *            the name of a Java type.
     * 
     * @return true if the given text names a boxed Java primitive type. For
     *         example, Integer returns true, whereas String returns false.
     */
    public static boolean isBoxedJavaPrimitiveType(String typeName) {
        return boxedTypesByName.containsKey(typeName);
    }

    /**
     * <p>
     * Returns the boxed Java primitive type identified by the given name.
     * </p>
     * 
     * @param typeName
     *            the name of a Java type.
     * 
     * @return the Java boxed primitive type identified by the given name.
     */
    public static Class getBoxedJavaPrimitiveType(String typeName) {
        return (Class) boxedTypesByName.get(typeName);
    }

    /**
     * <p>
     * Returns true if the Java type is primitive.
     * </p>
     * 
     * @param type
     *            a Java type.
     * 
     * @return true if <i>type</i> identifies a Java primitive type.
     */
    public static boolean isJavaPrimitiveType(Class type) {
        boolean result;

        if (NdDotNETLib.isDotNETSupportEnabled()) {
            // If the .NET support is enabled then we use a hash map lookup
            // instead of the "isPrimitive" call.
            result = primitiveDefaults.containsKey(type);
        } else {
            result = type.isPrimitive();
        }

        return result;
    }

    /**
     * <p>
     * Returns true if the given type is a boxed Java primitive class, for
     * example the class Boolean or Integer.
     * </p>
     * 
     * @param clazz
     *            a Java type.
     * 
     * @return true if <i>type</i> is a boxed Java primitive type, for example
     *         Boolean or Integer. The result is false if <i>clazz</i> is a
     *         non-primitive type or an unboxed Java primitive type.
     */
    public static boolean isBoxedJavaPrimitiveType(Class clazz) {
        // The keys of unboxedTypes are exactly the boxed classes, so a primitive class such as
        // int.class returns false here.
        return unboxedTypes.containsKey(clazz);
    }

    /**
     * <p>
     * If the given type is a boxed Java primitive type, for example the class
     * Boolean or Integer, the returns the corresponding unboxed type. In all
     * other cases returns <i>clazz</i>
     * </p>
     * 
     * @param clazz
     *            a Java class.
     * 
     * @return if <i>clazz</i> is a boxed Java primitive type, for example,
     *         Boolean or Integer, returns the corresponding unboxed Java
     *         primitive type. In all other cases returns <i>clazz</i>
     */
    public static Class getUnboxedType(Class clazz) {
        Class unboxedClass = (Class) unboxedTypes.get(clazz);

        if (unboxedClass == null) {
            unboxedClass = clazz;
        }

        return unboxedClass;
    }

    /**
     * <p>
     * Returns the boxed Java primitive type corresponding to the given type. If
     * the class is a non-primitive type, then it's returned unchanged. If the
     * class is an unboxed Java primitive type, for example, Boolean.TYPE, then
     * the boxed form, for example, Boolean.class is returned.
     * </p>
     * 
     * @param clazz
     *            a Java type.
     * 
     * @return the boxed form of a Java primitive type corresponding to
     *         <i>clazz</i>. If <i>clazz</i> is not an unboxed Java primitive
     *         class, for example, Boolean.TYPE or Integer.TYPE, then
     *         <i>clazz</i> is returned.
     */
    public static Class getBoxedType(Class clazz) {
        Class boxedType = (Class) boxedTypes.get(clazz);

        if (boxedType == null) {
            boxedType = clazz;
        }

        return boxedType;
    }

    /**
     * <p>
     * Returns the boxed default value for a Java type. If <i>typeName</i>
     * names an unboxed Java primitive type, then the corresponding default value
     * boxed, for example, Boolean.FALSE is returned. For all other types, null
     * is returned.
     * 
     * @param typeName
     *            the name of a Java type.
     * 
     * @return the boxed default value for the given type. If <i>typeName</i>
     *         names an unboxed Java primitive type then the corresponding
     *         default value boxed, for example, Boolean.FALSE is returned. For
     *         all other types, null is returned.
     * 
     */
    public static Object getBoxedDefaultValueForType(String typeName) {
        Object result = null;
        Class type = (Class) primitiveTypesByName.get(typeName);

        if (type != null) {
            result = primitiveDefaults.get(type);
        }

        return result;
    }

    private static String conversionErrorMessage(Class fromType, Class toType) {
        return NdStrings.formatTwo("CannotConvertJavaValueOfTypeTo", fromType.getName(), toType.getName());
    }

    private static String rangeErrorMessage(Class fromType, Class toType) {
        return conversionErrorMessage(fromType, toType) + "\n" + NdStrings.formatOne("JavaValueIsOutOfRangeForJavaType", toType.getName());
    }

    /**
     * <p>
     * Converts <i>value</i> to an instance of <i>toType</i>, if possible.
     * </p>
     * 
     * @param value
     *            the value to convert.
     * @param toType
     *            the type of the resulting instance. If <i>toType</i> is a
     *            primitive, then the result shall also be converted to an exact
     *            instance of <i>toType</i>. For example, if <i>toType</i> is
     *            Integer.TYPE, then the method always return an instance of
     *            Integer.TYPE, never merely a Long instance.
     * 
     * @return the value converted from <i>value</i>.
     * 
     * @throws IllegalArgumentException
     *             if the value couldn't be converted.
     */
    public static Object convertTo(Object value, Class toType) throws IllegalArgumentException {
        if (value == null) {
            // Null can become any reference type but no primitive type.
            if (toType.isPrimitive()) {
                throw new IllegalArgumentException(NdStrings.formatTwo("CannotConvertJavaValueOfTypeTo", "null", toType.getName()));
            } else {
                return null;
            }
        }

        Class fromType = value.getClass();

        // Only String, Long and Double sources are accepted. Integer, Short and other boxed values
        // are rejected even when the target type could hold them.
        if (value instanceof String) {
            return convertStringTo((String) value, toType);
        } else if (value instanceof Long) {
            return convertLongTo((Long) value, toType);
        } else if (value instanceof Double) {
            return convertDoubleTo((Double) value, toType);
        } else {
            throw new IllegalArgumentException(conversionErrorMessage(fromType, toType));
        }
    }

    private static Object convertStringTo(String value, Class toType) throws IllegalArgumentException {
        if (toType.equals(JAVA_STRING_CLASS)) {
            return value;
        } else if (toType.equals(Character.TYPE) || toType.equals(JAVA_CHARACTER_CLASS)) {
            int len = value.length();

            // An empty string converts to the NUL character, a single character converts to
            // itself, and anything longer is rejected rather than truncated.
            if (len > 1) {
                throw new IllegalArgumentException(NdStrings.formatOne("CannotConvertJavaStringLonger", toType.getName()));
            } else if (len == 1) {
                return new Character(value.charAt(0));
            } else {
                return new Character('\0');
            }
        } else {
            throw new IllegalArgumentException(conversionErrorMessage(JAVA_STRING_CLASS, toType));
        }
    }

    private static Object convertLongTo(Long value, Class toType) throws IllegalArgumentException {
        if (toType.equals(Long.TYPE) || toType.equals(JAVA_LONG_CLASS)) {
            return value;
        } else {
            long val = value.longValue();

            if (toType.equals(Integer.TYPE) || toType.equals(JAVA_INTEGER_CLASS)) {
                // Range checks run before narrowing, so out-of-range values throw instead of
                // wrapping. For example, 40000 to short throws, whereas shortValue() alone would
                // give -25536.
                if ((val >= Integer.MIN_VALUE) && (val <= Integer.MAX_VALUE)) {
                    return new Integer(value.intValue());
                } else {
                    throw new IllegalArgumentException(rangeErrorMessage(JAVA_LONG_CLASS, JAVA_INTEGER_CLASS));
                }
            } else if (toType.equals(Short.TYPE) || toType.equals(JAVA_SHORT_CLASS)) {
                if ((val >= Short.MIN_VALUE) && (val <= Short.MAX_VALUE)) {
                    return new Short(value.shortValue());
                } else {
                    throw new IllegalArgumentException(rangeErrorMessage(JAVA_LONG_CLASS, JAVA_SHORT_CLASS));
                }
            } else if (toType.equals(Byte.TYPE) || toType.equals(JAVA_BYTE_CLASS)) {
                if ((val >= Byte.MIN_VALUE) && (val <= Byte.MAX_VALUE)) {
                    return new Byte(value.byteValue());
                } else {
                    throw new IllegalArgumentException(rangeErrorMessage(JAVA_LONG_CLASS, JAVA_BYTE_CLASS));
                }
            } else if (toType.equals(Double.TYPE) || toType.equals(JAVA_DOUBLE_CLASS)) {
                // Conversion to double or float is not range-checked and can lose precision; for
                // example, 2^53+1 becomes 2^53 as a double.
                return new Double(value.doubleValue());
            } else if (toType.equals(Float.TYPE) || toType.equals(JAVA_FLOAT_CLASS)) {
                return new Float(value.floatValue());
            } else {
                throw new IllegalArgumentException(conversionErrorMessage(JAVA_LONG_CLASS, toType));
            }
        }
    }

    private static Object convertDoubleTo(Double value, Class toType) throws IllegalArgumentException {
        double val = value.doubleValue();

        if (toType.equals(Double.TYPE) || toType.equals(JAVA_DOUBLE_CLASS)) {
            return value;
        } else if (toType.equals(Float.TYPE) || toType.equals(JAVA_FLOAT_CLASS)) {
            // Only magnitudes beyond Float.MAX_VALUE are rejected. NaN passes both comparisons and
            // converts, and very small values may round to zero.
            if ((val < -Float.MAX_VALUE) || (val > Float.MAX_VALUE)) {
                throw new IllegalArgumentException(rangeErrorMessage(JAVA_DOUBLE_CLASS, JAVA_FLOAT_CLASS));
            } else {
                return new Float(val);
            }
        } else {
            throw new IllegalArgumentException(conversionErrorMessage(JAVA_DOUBLE_CLASS, toType));
        }
    }

    public static final Class JAVA_BOOLEAN_CLASS = Boolean.class;

    public static final Class JAVA_LONG_CLASS = Long.class;

    public static final Class JAVA_INTEGER_CLASS = Integer.class;

    public static final Class JAVA_SHORT_CLASS = Short.class;

    public static final Class JAVA_BYTE_CLASS = Byte.class;

    public static final Class JAVA_DOUBLE_CLASS = Double.class;

    public static final Class JAVA_FLOAT_CLASS = Float.class;

    public static final Class JAVA_CHARACTER_CLASS = Character.class;

    public static final Class JAVA_VOID_CLASS = Void.class;

    public static final Class JAVA_STRING_CLASS = String.class;

    public static final Class JAVA_OBJECT_CLASS = Object.class;

    public static final Class JAVA_THROWABLE_CLASS = Throwable.class;

    public static final Class JAVA_BOOLEAN_TYPE = Boolean.TYPE;

    public static final Class JAVA_LONG_TYPE = Long.TYPE;

    public static final Class JAVA_INTEGER_TYPE = Integer.TYPE;

    public static final Class JAVA_SHORT_TYPE = Short.TYPE;

    public static final Class JAVA_BYTE_TYPE = Byte.TYPE;

    public static final Class JAVA_DOUBLE_TYPE = Double.TYPE;

    public static final Class JAVA_FLOAT_TYPE = Float.TYPE;

    public static final Class JAVA_CHARACTER_TYPE = Character.TYPE;

    public static final Class JAVA_VOID_TYPE = Void.TYPE;
}
