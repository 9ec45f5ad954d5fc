package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.ArrayOperations;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * A base class providing commonly shared static utilities: comparison,
 * hashing, formatting, assertions and class loading helpers.
 */
public abstract class NdBaseObject implements NdSupportJavaClass {

/**
 * Compare the two input objects, which may be arrays or other data types.
 * Arrays are not necessarily a subclass of Object, so we must deal with
 * them specially for many purposes.
 * <p>
 * @param x1 the first input object
 * @param x2 the second input object
 * @return return true i.f.f. the two object representations are equivalent.
 */
public static final boolean areEqual (Object x1, Object x2)
{
	boolean result;

	if (x1 == x2) {
		// A shortcut when comparing with itself.
		result = true;
	} else if ((x1 == null) || (x2 == null)) {
		// If x1 and x2 are both null, they are the same object and were handled above.
		result = false;
	} else if (NdDotNETLib.isObjectAnArray (x1) && NdDotNETLib.isObjectAnArray (x2)) {
		// Both are arrays, neither is null, and they are not the same object:
		// compare them element by element.
		try {
			// Do the comparison.
			ArrayOperations a1 = NdDotNETLib.getArrayReflectorForArray (x1);
			ArrayOperations a2 = NdDotNETLib.getArrayReflectorForArray (x2);
			int n = a1.getLength (x1);
			if (n != a2.getLength (x2)) {
				// These arrays are different lengths.
				result = false;
			} else {
				int i = 0;
				while (true) {
					if (i >= n) {
						result = true;
						break;
					}
					// Elements are compared through areEqual again, so nested arrays are compared
					// deeply rather than by identity.
					if (areEqual (a1.getElement (x1, i), a2.getElement (x2, i)) == false) {
						result = false;
						break;
					}
					i++;
				}
			}	
		} catch (Exception e) {
			// Any failure while reading the arrays is turned into an unchecked assertion
			// exception.
			throw internalError ("array equals: " + e);
		}
	} else {
		// Hand off this rather easy case to the Object.
		result = x1.equals (x2);
	}

	return result;
}
/**
 * Check if two String arrays are equivalent.
 * <p>
 * Note: that we may not be able to just do arg1.equals(arg2)!
 * @param arg1 the first input string array
 * @param arg2 the second input string array
 * @return return true i.f.f. the two string array representations are equivalent.
 */
public static final boolean areEqual (String [] arg1, String [] arg2)
{
	boolean result;

	if (arg1 == arg2) {
		// The same - a shortcut when comparing with itself.
		result = true;
	} else if ((arg1 == null) || (arg2 == null)) {
		result = false;
	} else {
		int L = arg1.length;
		if (L != arg2.length) {
			result = false;
		} else {
			int i = 0;
			while (true) {
				if (i >= L) {
					result = true;
					break;
				}
				// Elements are compared with equals, with two nulls counting as equal.
				if (!NdBaseObject.areIdentical (arg1 [i], arg2 [i])) {
					result = false;
					break;
				}
				i++;
			}
		}
	} 

	return result;
}
/**
 * Construct a new instance.
 */
public NdBaseObject () {
	super ();
}
/**
 * Compare the two input objects.
 * <p>
 * Note: that we may not be able to just do arg1.equals(arg2)!
 * @param x1 the first input object
 * @param x2 the second input object
 * @return return true i.f.f. the two object representations are equivalent.
 */
public static final boolean areIdentical (Object x1, Object x2)
{
	boolean result;

	if (x1 == x2) {
		result = true;
	} else if ((x1 == null) || (x2 == null)) {
		result = false;
	} else {
		// Hand off this rather easy case to the Object.
		result = x1.equals (x2);
	}

	return result;
}

/**
 * Calculate the hash key for the provided object.
 * The arrays are hashed in the following manner, we calculate
 * the sum of each objects hashkey.
 * @param obj the object which a hash key is desired for.
 */
public static final int calcObjectHashCode (Object obj) {
	int r;
	if (obj == null) {
		r = 0;
	} else {
		if (NdDotNETLib.isObjectAnArray (obj)) {
			r = 0;
			ArrayOperations a1 = NdDotNETLib.getArrayReflectorForArray (obj);
			int n = a1.getLength (obj);
			int i = 0;
			while (true) {
				if (i >= n) {
					break;
				}
				// The array hash is the sum of its elements' hashes, so arrays holding the same
				// elements in another order get the same hash; int overflow just wraps around.
				r += calcObjectHashCode (a1.getElement (obj, i));
				i++;
			}
		} else {
			// Non-array objects are hashed by hashCode, so two objects that areEqual treats as
			// equal get the same hash.
			r = obj.hashCode ();
		}
	}
	return r;
}

/**
 * JAVA2 version
 * Calculate the hash key for the provided string in java 1.2 way
 * Note: this is a duplicate from String.
 */
public static final int stringJava2HashCode(String aString) {
    int h = 0;   // Yes, Java2 starts with 0 here.
	int len = aString.length ();
	if (len > 0) {
	    char buf[] = new char[len];
		aString.getChars (0, len, buf, 0);
		for (int i = 0; i < len; i++) {
			// Same rule as String.hashCode: for "ab", 31*97 + 98 = 3105; overflow wraps around.
			h = 31*h + buf[i];
		}
	}
    return h;
}

/**
 * Throws an assertion exception if the given condition is false.
 * @param condition boolean expression to be evaluated to decide true or false.
 * 		  If an expression fails, then an assertion failure is thrown.
 */
public static final void advAssert (boolean condition) {
	if (!condition) {
		throw new NdAssertionException (NdStrings.getString ("AssertionFailed"));
	}
}
/**
 * Throws an assertion exception if the given object is null.
 * @param obj the object to assert.
 */
public static void advAssertNonNull (Object obj) {
       if (obj == null)
               throw new NdAssertionException (NdStrings.getString ("AssertionFailed"));
}

/**
 * Use this to suppress any compiler warnings about unused variables,
 * except on first use. (Particularly for private class and instance variables
 * which are used in most other methods.)
 */
public static void use (Object o) {
	;
}
/**
 * see above
 */
public static void use (int i) {
	;
}
/**
 * see above
 */
public static void use (boolean b) {
	;
}

public static final NdAssertionException internalError (String s) {
	return new NdAssertionException (NdStrings.getString ("InternalError") + s);
}

public static final NdAssertionException apiError (String s) {
	return new NdAssertionException (NdStrings.getString ("ErrorWasFoundWhenInvokingThisPublic") + s);
}

public static void trace (String s) {
	System.out.println (s);
}

/**
 * Get the string for the stack trace for the given throwable object.
 */
public static final String getStackTrace (Throwable t) {
	StringWriter writer = new StringWriter ();
	t.printStackTrace (new PrintWriter (writer));
	return writer.toString ();
}

/**
 * Format a value, which could be an array.
 * @param s field where the value will be appended to, or null
 * @param x object to be appended to the stringbuffer.
 * @return the formatted value if <code>s</code> is null; otherwise null,
 *         since the value was appended to <code>s</code>.
 */
private static String formatValue (StringBuffer s, Object x) {
	String r;
	if ((x != null) && NdDotNETLib.isObjectAnArray (x)) { // this means that we are doing a == null first.
		r = formatArray (s, x, "[", ",", "]");
	} else {
		// String.valueOf turns a null x into "null" instead of throwing.
		r = String.valueOf (x);	//.valueOf is null safe unlike toString()
		if (s != null) {
			s.append (r);
			// When appending to s, null is returned so callers know the text went into s.
			r = null;
		}
	}
	return r;
}

/**
 * Convert this value to a string, which could be an array.
 */
public static final String niceString (Object x) {
	//return value only, not append to the String buffer
	return formatValue (null, x);
}
/**
 * Compare the two strings ignoring case differences.
 */
public static final int compareStringsIgnoreCase (String x1, String x2)
{
	// Compare and return the difference.
	int n1 = x1.length ();
	int n2 = x2.length ();
	int nMinLength = Math.min (n1, n2);

	int i = 0;
	while (true) {
		if (i >= nMinLength) {
			break;
		}
		char c1 = Character.toLowerCase (x1.charAt (i));
		char c2 = Character.toLowerCase (x2.charAt (i));
		if (c1 != c2) {
			// Gives the difference of the first lowercase chars that differ; when one string is a
			// prefix of the other, the length difference decides, so "ab" vs "abc" gives -1.
			return c1 - c2;
		}
		i++;
	}
	return n1 - n2;
}

/**
 * Format a given array into an ascii string.
 * Useful for debugging.
 */
private static String formatArray (StringBuffer s, Object a, String prefix, String separator, String suffix) {
	String r;
	if (a == null) {
		r = "";
	} else {
		// Do the formatting.
		try {
			StringBuffer aBuffer;
			if (s == null) {
				aBuffer = new StringBuffer (prefix);
				r = null;
			} else {
				aBuffer = s;
				r = null;
				aBuffer.append (prefix);
			}
			// Object arrays are walked directly; primitive arrays go through the array reflector.
			if (a instanceof Object[]) {
				Object [] x = (Object [])a;
				for (int i = 0; i < x.length; i++) {
					if (i > 0) {
						aBuffer.append (separator);
					}
					// Each element goes through formatValue, so nested arrays are printed in
					// brackets.
					formatValue (aBuffer, x [i]);
				}
			} else {
				ArrayOperations ao = NdDotNETLib.getArrayReflectorForArray (a);
				int n = ao.getLength (a);
				for (int i = 0; i < n; i++) {
					if (i > 0) {
						aBuffer.append (separator);
					}
					formatValue (aBuffer, ao.getElement (a, i));
				}
			}

			aBuffer.append (suffix);
			if (s == null) {
				// The result goes back.
				r = aBuffer.toString ();
			} else {
				// The result all goes in the caller's StringBuffer.
			}
		} catch (Exception e) {
			throw internalError ("array formatting: " + e);
		}
	}
	return r;
}
/**
 * Format a given array into an ascii string.
 */
public static final String arrayFormat (Object a, String prefix, String separator, String suffix) {
	//return value only, not append to the String buffer
	return formatArray (null, a, prefix, separator, suffix);
}
/**
 * Sort an array of objects in place.
 */
public static final void sortArray (Object [] a) {
	if (a != null) {
		// Use the sort algorithm of NdArray.
		NdArray aSorted = new NdArray ();
		// Sorting is done by NdArray.addSorted, and the result is then written back over a's own
		// slots.
		aSorted.addSorted (a);
		aSorted.copyInto (a);
	}
}

/**
 * Classes whose hierarchy has already been loaded, for the
 * workaround of issue 4229341: the classes of a hierarchy are loaded
 * before asking whether one class is assignable from another.
 */
private static final Hashtable loadedClasses = new Hashtable();
private static void loadHierarchy (NdClassLoadingContext classLoadingContext, Class cls) {
	// Each class is walked only once; its superclass and interfaces are loaded before it is
	// recorded.
	if (loadedClasses.get (cls) == null) {
		Class superclassSubject = cls.getSuperclass ();
		if (superclassSubject != null)
			loadHierarchy (classLoadingContext, superclassSubject);
		Class [] interfaces = cls.getInterfaces ();
		for (int i = 0; i < interfaces.length; i++) {
			loadHierarchy (classLoadingContext, interfaces [i]);
		}
		// A load failure is ignored, and the class is still recorded as done.
		try {
			// We do this just to get this class loaded.
			if (classLoadingContext != null)
				classLoadingContext.classForName (cls.getName ());
			else
				Class.forName (cls.getName ());
		} catch (Exception e) {
			// Not need to fail, we just were trying to do this to
			// work around a bug.
		}
		// Record that this one is loaded.
		loadedClasses.put (cls, cls);
	}
}

/**
 * Determine if cls2 is assignable from cls1, first loading both class
 * hierarchies when the workaround is enabled.
 * <p>
 * @param classLoadingContext the context to use to load the classes
 * @param cls2 the destination, we are asking if this is assignable
 * @param cls1 the source, we are asking if this is assignable to cls2.
 * @return true i.f.f. this is possible. 
 */
public static boolean isAssignableFrom (NdClassLoadingContext classLoadingContext, Class cls2, Class cls1) {
	// Both hierarchies are loaded first only when this workaround is turned on; the check itself
	// is always delegated.
	if (NdWorkArounds.workAroundFor4229341 ()) {
		loadHierarchy (classLoadingContext, cls2);
		loadHierarchy (classLoadingContext, cls1);
	}
	return NdDotNETLib.isClassAssignableFrom (cls2, cls1);
}

/**
 * Like Class.isAssignableFrom, but enhanced to deal with Java2 in this context.  The equivalent
 * as described above, but assuming the current class loader.
 */
public static boolean isAssignableFrom (Class cls2, Class cls1) {
	return isAssignableFrom (null, cls2, cls1);
}

/**
 * Map a class name to the form accepted by Class.forName, without
 * adding array dimensions.
 */
private static String toDescriptor (String cls) {
	return toArrayDescriptor (cls, 0);
}

/**
 * Map a class name to an array class name with extra dimensions.  Given
 * "java.lang.Object" with dimensions 2, the returned string will be "[[Ljava.lang.Object;"
 * A dimension of 0 adds no dimensions.
 */
private static String toArrayDescriptor (String cls, int dim) {
	String descriptor;
	// Bracket forms like "int[][]" are parsed here; when .Net support is on, names containing a
	// backquote are excluded from this path.
	if (cls.endsWith ("]") && (!NdDotNETLib.isDotNETSupportEnabled () || (cls.indexOf ('`') < 0))) {
		// We are an array quoted type.  Parse this into its parts, then put it together again.
		// Do the mapping by looking out the terms to really compose.
		int firstBracket = cls.indexOf ("[");
		// The element name must come before the first bracket, so a name starting with "[" that
		// ends in "]" is rejected.
		if (firstBracket < 1) {
			throw new IllegalArgumentException (NdStrings.format1 ("InvalidClassName", cls));
		}
		int dimensions = dim; 	//normally, starts as 0, but allow caller override
		int i = firstBracket;
		boolean arrayType = true;
		int closeBracket = i + 1;
		if (closeBracket >= cls.length ()) {
			throw new IllegalArgumentException (NdStrings.format1 ("InvalidClassName", cls));
		}
		// Each "[]" pair adds one dimension on top of dim; for "java.lang.Object[][]" with dim 0
		// the result is "[[Ljava.lang.Object;".
		while (arrayType == (']' == cls.charAt (closeBracket)? true: false)) {
			dimensions++;
			i = closeBracket + 1;
			closeBracket += 2;
			if (i < cls.length ())
			{
				arrayType = ('[' == cls.charAt (i) ? true : false);
				if (arrayType == false) {
					throw new IllegalArgumentException (NdStrings.format1 ("InvalidClassName", cls));
				}
				if (closeBracket >= cls.length ()) {
					throw new IllegalArgumentException (NdStrings.format1 ("InvalidClassName", cls));
				}
			}
			else
			{
				StringBuffer sb = new StringBuffer ();
				for (i = 0; i < dimensions; i++) {
					sb.append ("[");
				}
				String pdescriptor = cls.substring (0, firstBracket);
				// Primitive element names map to one-letter codes, so "int[]" becomes "[I"; other
				// names are wrapped as "L...;".
				String desc = (String)primitiveDescriptorCodes.get (pdescriptor);
				if (desc == null)
				{
					sb.append ("L");
					sb.append (pdescriptor);
					sb.append (";");
				}
				else
				{
					sb.append (desc);
				}
				descriptor = sb.toString ();
				return descriptor;
			}
		}
		//something's wrong
		throw new IllegalArgumentException (NdStrings.format1 ("InvalidClassName", cls));

	} else if (cls.startsWith ("[")) {
		//We are an array type
		if (dim > 0) {
			StringBuffer sb = new StringBuffer ();
			for (int i = 0; i < dim; i++) {
				sb.append ("[");
			}
			sb.append (cls);
			descriptor = sb.toString ();
		} else {
			//we are an array type, leave it
			descriptor = cls;
		}
	} else if (cls.endsWith (";")) {
		//either
		//1. we are a descriptor and it's
		// a.non array type, the form (Lpath;)
		// b.array type, the form ([....Lpath;)
		//2. we are a bad class name
		if (dim > 0) {
			StringBuffer sb = new StringBuffer ();
			for (int i = 0; i < dim; i++) {
				sb.append ("[");
			}
			sb.append (cls);
			descriptor = sb.toString ();
		} else {
			//strip off "L" and ";"
			descriptor = cls.substring (1, cls.length ()-1);
		}
	} else {
		// it's either a plain type name like int, float, or
		// a plain path name which is the class itself,
		// or the container inside array[].

		//First check for primitive types like int, boolean etc.
		String desc = (String)primitiveDescriptorCodes.get (cls);
		if (desc == null) {
			// it's not primitive yet
			if (dim > 0) {
				StringBuffer sb = new StringBuffer ();
				for (int i = 0; i < dim; i++) {
					sb.append ("[");
				}
				sb.append ("L");
				sb.append (cls);
				sb.append (";");
				descriptor = sb.toString ();
			} else {
				//we are a non array path name, leave it
				descriptor = cls;
			}
		} else {
			// it's a primitive type name like int, float etc.
			if (dim > 0) {
				StringBuffer sb = new StringBuffer ();
				for (int i = 0; i < dim; i++) {
					sb.append ("[");
				}
				sb.append (desc);
				descriptor = sb.toString ();
			} else {
				//we are a bad class name
				throw new IllegalArgumentException (NdStrings.format1 ("InvalidClassName", cls));
			}
		}
	}
	return descriptor;

}

/**
 * Load a class or type by name, which can be a primitive data type such
 * as "int", an array in bracket notation such as "java.lang.Object[]",
 * an array descriptor such as "[Ljava.lang.Object;", a descriptor ending
 * in ";", or any plain path name such as "java.lang.Object".
 * Primitive type names are looked up first; other names are loaded
 * through the given class loading context, or Class.forName if it is null.
 */
public static java.lang.Class loadClassOrType (NdClassLoadingContext classLoaderContext, String name)
		throws java.lang.ClassNotFoundException {
	java.lang.Class result;
	// Primitive names are checked first because Class.forName cannot load them by name.
	result = (Class)primitiveClasses.get (name);
	if (null == result) {
		// it's not a primitive type yet
		String classDesc = toDescriptor (name);
		if (classLoaderContext != null)
			result = classLoaderContext.classForName (classDesc);
		else
			result = Class.forName (classDesc);
	}
	return result;
}

public static java.lang.Class loadClassOrType (String name)
		throws java.lang.ClassNotFoundException {
	return loadClassOrType (null, name);
}

/**
 * Load the array class with the given element class name and number of
 * dimensions.
 *<br><i>className</i> a dot notation class name
 *<br><i>dimension</i> the number of dimensions of this array; must be at least 1.
 * @exception IllegalArgumentException if the dimension is less than 1.
 */
public static java.lang.Class loadArrayClass (NdClassLoadingContext classLoaderContext, String className, int dimension)
		throws java.lang.ClassNotFoundException {
	//At a minimum, this routine supports one dimension and greater.
	//The semantics are the same as in loadClass for elementClassName.
	if (dimension < 1) {
		throw new IllegalArgumentException (NdStrings.format1 ("InvalidNumberOfArrayDimensions", String.valueOf (dimension)));
	}
	java.lang.Class result;
	String classDesc = toArrayDescriptor (className, dimension);
	if (classLoaderContext != null)
		result = classLoaderContext.classForName (classDesc);
	else
		result = Class.forName (classDesc);
	return result;

}
/**
 * Convenience method to load a Java Class for an array of one dimension.
 */
public static java.lang.Class loadArrayClass (NdClassLoadingContext classLoaderContext, String elementClassName)
		throws java.lang.ClassNotFoundException {
	return loadArrayClass (classLoaderContext, elementClassName, 1);
}
/**
 * Convenience method to load a Java Class for an array of the given dimensions.
 */
public static java.lang.Class loadArrayClass (String elementClassName, int nDimension)
		throws java.lang.ClassNotFoundException {
	return loadArrayClass (null, elementClassName, nDimension);
}
/**
 * Convenience method to load a Java Class for an array of one dimension.
 */
public static java.lang.Class loadArrayClass (String elementClassName)
		throws java.lang.ClassNotFoundException {
	return loadArrayClass (null, elementClassName, 1);
}

/**
 * Prepare the name of the array class name for the class with the given dimensions.
 * @param elementClassName the name of the element class
 * @param nDimension the number of dimensions for the given array.  [] would be 1.
 */
public static String getArrayClassName (String elementClassName, int nDimension)
{
	return toArrayDescriptor (elementClassName, nDimension);
}

/**
 * Prepare a class for an array object with the given dimensions.
 * @param componentClass the element class of the array.
 * @param dims the number of dimensions in the array to create.
 */
public static Class getArrayClass (Class componentClass, int dims)
{
	// Uses the component class's own loader, so array classes of loader-specific types can be
	// resolved.
	return getArrayClass (
		new NdDefaultClassLoadingContext (Thread.currentThread (), componentClass.getClassLoader ()),
		componentClass.getName (),
		dims);
}

/**
 * Prepare a class for an array object with the given dimensions.
 * @param elementClassName the name of the element class of the array.
 * @param dims the number of dimensions in the array to create.
 */
public static Class getArrayClass (String elementClassName, int dims)
{
	return getArrayClass (null, elementClassName, dims);
}

/**
 * Prepare a class for an array object with the given dimensions.
 * @param classLoadingContext the context to use to load the class, or null.
 * @param elementClassName the name of the element class of the array.
 * @param dims the number of dimensions in the array to create.
 */
public static Class getArrayClass (NdClassLoadingContext classLoadingContext, String elementClassName, int dims)
{
	try {
		return loadArrayClass (classLoadingContext, elementClassName, dims);
	} catch (ClassNotFoundException e) {
		// Rethrow as an unchecked exception.
		throw new NdWrappedRuntimeException (e);
	}
}

/**
 * Convenience method to generate the Java Class for an array of one dimension.
 */
public static Class getArrayClass (Class componentClass)
{
	return getArrayClass (componentClass, 1);
}
/**
 * Convenience method to generate the Java Class for an array of one dimension.
 */
public static Class getArrayClass (String elementClassName)
{
	return getArrayClass (elementClassName, 1);
}
/**
 * Convenience method to generate the Java Class for an array of one dimension.
 */
public static Class getArrayClass (NdClassLoadingContext classLoadingContext, String elementClassName)
{
	return getArrayClass (classLoadingContext, elementClassName, 1);
}

/**
 * Primitive classes keyed by their Java (and, if enabled, .Net) type names.
 */
private static final Hashtable primitiveClasses = new Hashtable (9);

/**
 * Primitive descriptor codes such as "I" keyed by their Java (and, if
 * enabled, .Net) type names.
 */
private static final Hashtable primitiveDescriptorCodes = new Hashtable (9);

static {
	primitiveClasses.put ("boolean", java.lang.Boolean.TYPE);
	primitiveClasses.put ("byte", java.lang.Byte.TYPE);
	primitiveClasses.put ("char", java.lang.Character.TYPE);
	primitiveClasses.put ("short", java.lang.Short.TYPE);
	primitiveClasses.put ("int", java.lang.Integer.TYPE);
	primitiveClasses.put ("long", java.lang.Long.TYPE);
	primitiveClasses.put ("float", java.lang.Float.TYPE);
	primitiveClasses.put ("double", java.lang.Double.TYPE);
	primitiveClasses.put ("void", java.lang.Void.TYPE);

	// Handle .Net naming conventions for these too.
	if (NdDotNETLib.isDotNETSupportEnabledForceInitialization ()) {
		primitiveClasses.put ("System.Boolean", java.lang.Boolean.TYPE);
		primitiveClasses.put ("System.SByte", java.lang.Byte.TYPE);
		primitiveClasses.put ("System.Char", java.lang.Character.TYPE);
		primitiveClasses.put ("System.Int16", java.lang.Short.TYPE);
		primitiveClasses.put ("System.Int32", java.lang.Integer.TYPE);
		primitiveClasses.put ("System.Int64", java.lang.Long.TYPE);
		primitiveClasses.put ("System.Single", java.lang.Float.TYPE);
		primitiveClasses.put ("System.Double", java.lang.Double.TYPE);
		primitiveClasses.put ("System.Void", java.lang.Void.TYPE);
	}
	
	primitiveDescriptorCodes.put ("boolean", "Z");
	primitiveDescriptorCodes.put ("byte", "B");
	primitiveDescriptorCodes.put ("char", "C");
	primitiveDescriptorCodes.put ("short", "S");
	primitiveDescriptorCodes.put ("int", "I");
	primitiveDescriptorCodes.put ("long", "J");
	primitiveDescriptorCodes.put ("float", "F");
	primitiveDescriptorCodes.put ("double", "D");
	primitiveDescriptorCodes.put ("void", "V");

	// Handle .Net naming conventions for these too.
	if (NdDotNETLib.isDotNETSupportEnabledForceInitialization ()) {
		primitiveDescriptorCodes.put ("System.Boolean", "Z");
		primitiveDescriptorCodes.put ("System.SByte", "B");
		primitiveDescriptorCodes.put ("System.Char", "C");
		primitiveDescriptorCodes.put ("System.Int16", "S");
		primitiveDescriptorCodes.put ("System.Int32", "I");
		primitiveDescriptorCodes.put ("System.Int64", "J");
		primitiveDescriptorCodes.put ("System.Single", "F");
		primitiveDescriptorCodes.put ("System.Double", "D");
		primitiveDescriptorCodes.put ("System.Void", "V");
	}
}

/**
 * An empty string.
 */
private static final String emptyString = "";

/**
 * Whether tracing is on.
 */
public static final boolean traceOn = true;

/**
 * Calculate the min between the two input parameters.
 * @param arg1  first int value to test
 * @param arg2  second int value to test
 * @return return minimum.
 */
public static final int minInt (int arg1, int arg2) {
	return arg1 < arg2 ? arg1 : arg2;
}
/**
 * Calculate the max between the two input parameters.
 * @param arg1  first int value to test
 * @param arg2  second int value to test
 * @return return the maximum.
 */
public static final int maxInt (int arg1, int arg2) {
	return arg1 > arg2 ? arg1 : arg2;
}
/**
 * Calculate the absolute of the argument.
 * @param value the int value to take absolute value of.
 * @return return the absolute value of this int.
 */
public static final int absInt (int value) {
	// For Integer.MIN_VALUE the negation overflows and the same negative value is returned.
	return value >= 0 ? value : -value;
}

/**
 * Calculate the min between the two input parameters.
 * @param arg1  first double value to test
 * @param arg2  second double value to test
 * @return return minimum.
 */
public static final double minDouble (double arg1, double arg2) {
	return arg1 < arg2 ? arg1 : arg2;
}
/**
 * Calculate the max between the two input parameters.
 * @param arg1  first double value to test
 * @param arg2  second double value to test
 * @return return the maximum.
 */
public static final double maxDouble (double arg1, double arg2) {
	return arg1 > arg2 ? arg1 : arg2;
}
/**
 * Calculate the absolute of the argument.
 * @param value the double value to take absolute value of.
 * @return return the absolute value of this double.
 */
public static final double absDouble (double value) {
	return value >= 0 ? value : -value;
}
}
