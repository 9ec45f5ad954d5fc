package com.quarilix.objects.java.java2;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.java.ComparableTypeChecker;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.util.NdComparableSupport;

public class JavaComparableSupport implements NdComparableSupport {

	/**
	 * Compare object1 to object2. Falls back to the default comparison support if either object is not Comparable.
	 * @param object1 lhs object of comparison.
	 * @param object2 rhs object of comparison.
	 * @return Ordinal indicator. 0= equal, negative=lhs is less than rhs, positive=lhs is greater than rhs.
	 */
	public int compare(Object object1, Object object2) {
		int result;
		// Both sides must be Comparable; a Comparable on only one side still goes to the fallback,
		// so mixed pairs never reach compareTo directly.
		if (object1 instanceof Comparable && object2 instanceof Comparable) {
			// compareTo may throw ClassCastException when the two objects are Comparable but of
			// unrelated types; nothing here catches it.
			result = ((Comparable)object1).compareTo(object2);
		} else {
			result = fallbackSupport.compare(object1, object2);
		}
		return result;
	}

	/**
	 * Evaluate the specified type to see if Comparable interface support is present. Performs a reflective check
	 * of the type to see if it inherits from the Comparable interface, then asks the fallback support.
	 * @param type Reference to the type to be checked.
	 * @return true if type inherits from Comparable or the fallback support accepts it, false if not.
	 */
	public boolean isComparableType(NdExternalClass type) {
		boolean isType = false;
		// Only Java-backed external classes can be checked reflectively; any other kind of type
		// goes straight to the fallback.
		if (type instanceof NdExternalJavaClass) {
			Class clazz = ((NdExternalJavaClass)type).getJavaClass();
			isType = comparableClass.isAssignableFrom(clazz);
		}
		// The fallback is consulted only on a negative reflective answer, so it can widen the
		// accepted set but never narrow it.
		if (!isType) {
			isType = fallbackSupport.isComparableType(type);
		}
		return isType;
	}

	/**
	 * Evaluate the specified types to see if Comparable interface support is present for mixed type
	 * comparison support. Performs a reflective check of each type to see if it inherits from the 
	 * Comparable interface, then asks the fallback support.
	 * @param type1 Reference to the first type to be checked.
	 * @param type2 Reference to the secon type to be checked.
	 * @return true if both types inherit from Comparable or the fallback support accepts them, false if not.
	 */
	public boolean areTypesComparable(NdExternalClass type1, NdExternalClass type2) {
		boolean isType = false;
		if (type1 instanceof NdExternalJavaClass) {
			Class clazz1 = ((NdExternalJavaClass)type1).getJavaClass();
			isType = comparableClass.isAssignableFrom(clazz1);
			// The second type is inspected only when the first one passed, and a non-Java second
			// type counts as not comparable here.
			if (isType) {
				if (type2 instanceof NdExternalJavaClass)  {
					Class clazz2 = ((NdExternalJavaClass)type2).getJavaClass();
					isType = comparableClass.isAssignableFrom(clazz2);
				} else {
					isType = false;
				}
			}
		}
		// Any failure above, including a first type that is not Java-backed, defers the whole pair
		// to the fallback.
		if (!isType) {
			isType = fallbackSupport.areTypesComparable(type1, type2);
		}
		return isType;
	}
	
	private final NdComparableSupport fallbackSupport = new ComparableTypeChecker();

	/**
	 * Raw Class, so isAssignableFrom accepts any implementation of Comparable regardless of its
	 * type argument.
	 */
	private static final Class comparableClass = Comparable.class;
	
}
