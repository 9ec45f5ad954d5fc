/*
 * Holds the Class objects for the nine primitive types and their wrappers, plus String, Object and
 * Throwable. It also converts String, Long and Double values into a requested target type. Class
 * initialization loads each wrapper by name through loadClass and caches it in a package-private
 * field, so the public constants and the static block share one load. It then fills three lookup
 * maps: wrapper to primitive, primitive to wrapper, and primitive to itself. convertValue
 * dispatches on the value's runtime class to convertString, convertLong or convertDouble, which
 * return a boxed result or throw IllegalArgumentException.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdHashMap;

public class ClassMappings
{
  /**
   * Nine entries, one per wrapper class including java.lang.Void, each mapped to its primitive
   * TYPE; isWrapperType and toPrimitiveType read it.
   */
  private static final NdHashMap wrapperToPrimitiveMap = new NdHashMap();

  /**
   * Inverse of wrapperToPrimitiveMap, read only by toWrapperType.
   */
  private static final NdHashMap primitiveToWrapperMap = new NdHashMap();

  /**
   * Maps each primitive TYPE to itself, so only its keys matter; isPrimitiveType consults it when
   * NdDotNETLib reports support enabled.
   */
  private static final NdHashMap primitiveTypeMap = new NdHashMap();

  /**
   * Each wrapper constant reads its cache through the qualified class name, which Java allows
   * before the cache field is declared. The cache is still null at this point, so loadClass runs
   * once and the result is stored for the static block to reuse.
   */
  public static final Class booleanWrapperClass = ClassMappings.booleanWrapperCache == null
      ? booleanWrapperCache = loadClass("java.lang.Boolean")
      : ClassMappings.booleanWrapperCache;

  public static final Class longWrapperClass = ClassMappings.longWrapperCache == null
      ? longWrapperCache = loadClass("java.lang.Long")
      : ClassMappings.longWrapperCache;

  public static final Class integerWrapperClass = ClassMappings.integerWrapperCache == null
      ? integerWrapperCache = loadClass("java.lang.Integer")
      : ClassMappings.integerWrapperCache;

  public static final Class shortWrapperClass = ClassMappings.shortWrapperCache == null
      ? shortWrapperCache = loadClass("java.lang.Short")
      : ClassMappings.shortWrapperCache;

  public static final Class byteWrapperClass = ClassMappings.byteWrapperCache == null
      ? byteWrapperCache = loadClass("java.lang.Byte")
      : ClassMappings.byteWrapperCache;

  public static final Class doubleWrapperClass = ClassMappings.doubleWrapperCache == null
      ? doubleWrapperCache = loadClass("java.lang.Double")
      : ClassMappings.doubleWrapperCache;

  public static final Class floatWrapperClass = ClassMappings.floatWrapperCache == null
      ? floatWrapperCache = loadClass("java.lang.Float")
      : ClassMappings.floatWrapperCache;

  public static final Class characterWrapperClass = ClassMappings.characterWrapperCache == null
      ? characterWrapperCache = loadClass("java.lang.Character")
      : ClassMappings.characterWrapperCache;

  public static final Class voidWrapperClass = ClassMappings.voidWrapperCache == null
      ? voidWrapperCache = loadClass("java.lang.Void")
      : ClassMappings.voidWrapperCache;

  public static final Class stringClass = ClassMappings.stringCache == null
      ? stringCache = loadClass("java.lang.String")
      : ClassMappings.stringCache;

  public static final Class objectClass = ClassMappings.objectCache == null
      ? objectCache = loadClass("java.lang.Object")
      : ClassMappings.objectCache;

  public static final Class throwableClass = ClassMappings.throwableCache == null
      ? throwableCache = loadClass("java.lang.Throwable")
      : ClassMappings.throwableCache;

  /**
   * The primitive constants come straight from the wrapper TYPE fields and need no loading by
   * name.
   */
  public static final Class booleanPrimitiveClass = Boolean.TYPE;

  public static final Class longPrimitiveClass = Long.TYPE;

  public static final Class intPrimitiveClass = Integer.TYPE;

  public static final Class shortPrimitiveClass = Short.TYPE;

  public static final Class bytePrimitiveClass = Byte.TYPE;

  public static final Class doublePrimitiveClass = Double.TYPE;

  public static final Class floatPrimitiveClass = Float.TYPE;

  public static final Class charPrimitiveClass = Character.TYPE;

  public static final Class voidPrimitiveClass = Void.TYPE;

  /**
   * These caches are written while the wrapper constants above are initialized. They have no
   * initializer, so reaching their declarations changes nothing; adding one would reset the value
   * and make the static block load the class again.
   */
  static Class booleanWrapperCache;

  static Class longWrapperCache;

  static Class integerWrapperCache;

  static Class shortWrapperCache;

  static Class byteWrapperCache;

  static Class doubleWrapperCache;

  static Class floatWrapperCache;

  static Class characterWrapperCache;

  static Class voidWrapperCache;

  static Class stringCache;

  static Class objectCache;

  static Class throwableCache;

  /**
   * Runs after every field initializer above, so each ternary here finds its cache already filled
   * and does not call loadClass again.
   */
  static
  {
    ClassMappings.wrapperToPrimitiveMap.put(
        booleanWrapperCache == null
            ? booleanWrapperCache = loadClass("java.lang.Boolean")
            : booleanWrapperCache,
        Boolean.TYPE);

    ClassMappings.wrapperToPrimitiveMap.put(
        longWrapperCache == null
            ? longWrapperCache = loadClass("java.lang.Long")
            : longWrapperCache,
        Long.TYPE);

    ClassMappings.wrapperToPrimitiveMap.put(
        integerWrapperCache == null
            ? integerWrapperCache = loadClass("java.lang.Integer")
            : integerWrapperCache,
        Integer.TYPE);

    ClassMappings.wrapperToPrimitiveMap.put(
        shortWrapperCache == null
            ? shortWrapperCache = loadClass("java.lang.Short")
            : shortWrapperCache,
        Short.TYPE);

    ClassMappings.wrapperToPrimitiveMap.put(
        byteWrapperCache == null
            ? byteWrapperCache = loadClass("java.lang.Byte")
            : byteWrapperCache,
        Byte.TYPE);

    ClassMappings.wrapperToPrimitiveMap.put(
        doubleWrapperCache == null
            ? doubleWrapperCache = loadClass("java.lang.Double")
            : doubleWrapperCache,
        Double.TYPE);

    ClassMappings.wrapperToPrimitiveMap.put(
        floatWrapperCache == null
            ? floatWrapperCache = loadClass("java.lang.Float")
            : floatWrapperCache,
        Float.TYPE);

    ClassMappings.wrapperToPrimitiveMap.put(
        characterWrapperCache == null
            ? characterWrapperCache = loadClass("java.lang.Character")
            : characterWrapperCache,
        Character.TYPE);

    ClassMappings.wrapperToPrimitiveMap.put(
        voidWrapperCache == null
            ? voidWrapperCache = loadClass("java.lang.Void")
            : voidWrapperCache,
        Void.TYPE);

    // The reverse direction of the entries above; Void.TYPE maps to java.lang.Void, so
    // toWrapperType(void.class) gives Void.class.
    ClassMappings.primitiveToWrapperMap.put(Boolean.TYPE,
        booleanWrapperCache == null
            ? booleanWrapperCache = loadClass("java.lang.Boolean")
            : booleanWrapperCache);

    ClassMappings.primitiveToWrapperMap.put(Long.TYPE,
        longWrapperCache == null
            ? longWrapperCache = loadClass("java.lang.Long")
            : longWrapperCache);
    ClassMappings.primitiveToWrapperMap.put(Integer.TYPE,
        integerWrapperCache == null
            ? integerWrapperCache = loadClass("java.lang.Integer")
            : integerWrapperCache);

    ClassMappings.primitiveToWrapperMap.put(Short.TYPE,
        shortWrapperCache == null
            ? shortWrapperCache = loadClass("java.lang.Short")
            : shortWrapperCache);
    ClassMappings.primitiveToWrapperMap.put(Byte.TYPE,
        byteWrapperCache == null
            ? byteWrapperCache = loadClass("java.lang.Byte")
            : byteWrapperCache);

    ClassMappings.primitiveToWrapperMap.put(Double.TYPE,
        doubleWrapperCache == null
            ? doubleWrapperCache = loadClass("java.lang.Double")
            : doubleWrapperCache);
    ClassMappings.primitiveToWrapperMap.put(Float.TYPE,
        floatWrapperCache == null
            ? floatWrapperCache = loadClass("java.lang.Float")
            : floatWrapperCache);

    ClassMappings.primitiveToWrapperMap.put(Character.TYPE,
        characterWrapperCache == null
            ? characterWrapperCache = loadClass("java.lang.Character")
            : characterWrapperCache);
    ClassMappings.primitiveToWrapperMap.put(Void.TYPE,
        voidWrapperCache == null
            ? voidWrapperCache = loadClass("java.lang.Void")
            : voidWrapperCache);

    // The same nine primitives are used as keys mapped to themselves; only containsKey is ever
    // used on this map, never the values.
    ClassMappings.primitiveTypeMap.put(Long.TYPE,
        Long.TYPE);
    ClassMappings.primitiveTypeMap.put(Integer.TYPE,
        Integer.TYPE);

    ClassMappings.primitiveTypeMap.put(Short.TYPE,
        Short.TYPE);
    ClassMappings.primitiveTypeMap.put(Byte.TYPE,
        Byte.TYPE);

    ClassMappings.primitiveTypeMap.put(Double.TYPE,
        Double.TYPE);
    ClassMappings.primitiveTypeMap.put(Float.TYPE,
        Float.TYPE);

    ClassMappings.primitiveTypeMap.put(Character.TYPE,
        Character.TYPE);

    ClassMappings.primitiveTypeMap.put(Boolean.TYPE,
        Boolean.TYPE);

    ClassMappings.primitiveTypeMap.put(Void.TYPE,
        Void.TYPE);
  }

  public static boolean isPrimitiveType(Class type)
  {
    boolean result;
    // With .NET support enabled the answer comes from primitiveTypeMap; otherwise
    // Class.isPrimitive decides, and it is also true for void.
    if (NdDotNETLib.isDotNETSupportEnabled())
    {
      result = ClassMappings.primitiveTypeMap.containsKey(type);
    } else
    {
      result = type.isPrimitive();
    }

    return result;

  }

  public static boolean isWrapperType(Class type)
  {
    // True for the nine wrapper classes including java.lang.Void; String and any other class give
    // false.
    return ClassMappings.wrapperToPrimitiveMap.containsKey(type);
  }

  public static Class toPrimitiveType(Class type)
  {
    // A type with no entry comes back unchanged: Integer.class gives int.class, while int.class or
    // String.class is returned as given.
    Class result = (Class) ClassMappings.wrapperToPrimitiveMap.get(type);

    if (result == null)
    {
      result = type;
    }

    return result;
  }

  public static Class toWrapperType(Class type)
  {
    // Likewise, int.class gives Integer.class, and any type without a primitive entry is returned
    // as is.
    Class result = (Class) ClassMappings.primitiveToWrapperMap.get(type);

    if (result == null)
    {
      result = type;
    }

    return result;
  }

  private static String conversionErrorMessage(Class sourceType,
      Class targetType)
  {
    // Builds the message from the CannotConvertJavaValueOfTypeTo key, with the source and target
    // class names as its two arguments.
    return NdStrings.formatTwo("CannotConvertJavaValueOfTypeTo",
        sourceType.getName(), targetType.getName());
  }

  private static String outOfRangeErrorMessage(Class sourceType,
      Class targetType)
  {
    // Appends on a new line a second message naming only the target type, so the caller gets both
    // the general conversion failure and the range reason.
    return conversionErrorMessage(sourceType, targetType) + "\n" +
      NdStrings.formatOne("JavaValueIsOutOfRangeForJavaType",
          targetType.getName());
  }

  public static Object convertValue(Object value, Class type)
    throws IllegalArgumentException
  {
    // A null value converts to null for any reference target but cannot become a primitive, so
    // null to int.class throws.
    if (value == null)
    {
      if (type.isPrimitive())
      {
        throw new IllegalArgumentException(
            NdStrings.formatTwo(
                "CannotConvertJavaValueOfTypeTo", "null", type.getName()));
      }

      return null;
    } else
    {
      Class valueType = value.getClass();

      // Dispatch is by the value's runtime class, and only String, Long and Double are accepted.
      // An Integer value, for example, reaches the throw below even when the target is Integer.
      if (value instanceof String)
      {
        return convertString((String) value, type);
      } else if (value instanceof Long)
      {
        return convertLong((Long) value, type);
      } else if (value instanceof Double)
      {
        return convertDouble((Double) value, type);
      }
      throw new IllegalArgumentException(conversionErrorMessage(valueType, type));
    }
  }

  private static Object convertString(String string, Class type)
    throws IllegalArgumentException
  {
    // Only an exact String target passes through unchanged; a supertype such as Object is not
    // matched and ends in the exception below.
    if (type.equals(ClassMappings.stringClass))
    {
      return string;
    }

    if (type.equals(Character.TYPE) ||
        type.equals(ClassMappings.characterWrapperClass))
    {
      // A string of at most one character maps to a char: "x" gives 'x', the empty string gives
      // the zero char, and "xy" throws.
      int length = string.length();

      if (length > 1)
      {
        throw new IllegalArgumentException(
            NdStrings.formatOne(
                "CannotConvertJavaStringLonger", type.getName()));
      }

      if (length == 1)
      {
        return new Character(string.charAt(0));
      }

      return new Character((char) 0);
    }
    throw new IllegalArgumentException(
        conversionErrorMessage(ClassMappings.stringClass, type));
  }

  private static Object convertLong(Long value, Class type)
    throws IllegalArgumentException
  {
    // A long or Long target returns the original Long object rather than a new box.
    if (type.equals(Long.TYPE) ||
        type.equals(ClassMappings.longWrapperClass))
    {
      return value;
    }

    long longValue = value.longValue();

    if (type.equals(Integer.TYPE) ||
        type.equals(ClassMappings.integerWrapperClass))
    {
      // Narrowing targets are range-checked before the cast. For example, 3000000000 exceeds
      // Integer.MAX_VALUE (2147483647) and throws, while 200 fits an int but fails the byte range
      // of -128..127. The range error names the wrapper classes even when the requested target was
      // the primitive type.
      if ((longValue >= Integer.MIN_VALUE) &&
          (longValue <= Integer.MAX_VALUE))
      {
        return new Integer(value.intValue());
      }

      throw new IllegalArgumentException(
          outOfRangeErrorMessage(ClassMappings.longWrapperClass,
              ClassMappings.integerWrapperClass));
    }

    if (type.equals(Short.TYPE) ||
        type.equals(ClassMappings.shortWrapperClass))
    {
      if ((longValue >= Short.MIN_VALUE) &&
          (longValue <= Short.MAX_VALUE))
      {
        return new Short(value.shortValue());
      }

      throw new IllegalArgumentException(
          outOfRangeErrorMessage(ClassMappings.longWrapperClass,
              ClassMappings.shortWrapperClass));
    }

    if (type.equals(Byte.TYPE) ||
        type.equals(ClassMappings.byteWrapperClass))
    {
      if ((longValue >= Byte.MIN_VALUE) &&
          (longValue <= Byte.MAX_VALUE))
      {
        return new Byte(value.byteValue());
      }

      throw new IllegalArgumentException(
          outOfRangeErrorMessage(ClassMappings.longWrapperClass,
              ClassMappings.byteWrapperClass));
    }

    // Double and float targets have no range check; the value is widened, and a long such as
    // 2^53+1 is rounded to the nearest representable value.
    if (type.equals(Double.TYPE) ||
        type.equals(ClassMappings.doubleWrapperClass))
    {
      return new Double(value.doubleValue());
    }

    if (type.equals(Float.TYPE) ||
        type.equals(ClassMappings.floatWrapperClass))
    {
      return new Float(value.floatValue());
    }

    // Any other target, such as char, boolean or String, is rejected.
    throw new IllegalArgumentException(conversionErrorMessage(ClassMappings.longWrapperClass, type));
  }

  private static Object convertDouble(Double value, Class type)
    throws IllegalArgumentException
  {
    // No path converts a Double to an integral type; only double and float targets succeed.
    double doubleValue = value.doubleValue();

    if (type.equals(Double.TYPE) ||
        type.equals(ClassMappings.doubleWrapperClass))
    {
      return value;
    }

    if ((type.equals(Float.TYPE) ||
        type.equals(ClassMappings.floatWrapperClass)))
    {
      // Magnitudes above Float.MAX_VALUE (about 3.4e38) are rejected, so 1e39 throws and so do
      // both infinities. NaN passes, because both comparisons are false, and becomes Float NaN.
      // In-range values are rounded to the nearest float.
      if ((doubleValue < -Float.MAX_VALUE) ||
          (doubleValue > Float.MAX_VALUE))
      {
        throw new IllegalArgumentException(
            outOfRangeErrorMessage(ClassMappings.doubleWrapperClass,
                ClassMappings.floatWrapperClass));
      }

      return new Float(doubleValue);
    }
    throw new IllegalArgumentException(
        conversionErrorMessage(ClassMappings.doubleWrapperClass, type));
  }

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);

    } catch (ClassNotFoundException e)
    {
      // The ClassNotFoundException is rethrown as NoClassDefFoundError, so field initializers can
      // call this method without handling a checked exception. Because it is an Error, a failure
      // during static initialization propagates as is rather than wrapped in
      // ExceptionInInitializerError.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
