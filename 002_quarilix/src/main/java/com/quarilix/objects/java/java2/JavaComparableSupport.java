package com.quarilix.objects.java.java2;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.objects.java.ComparableSupportImpl;
import com.quarilix.util.NdComparableSupport;

/**
 * Java Comparable types are handled directly, and anything else goes to ComparableSupportImpl.
 */
public class JavaComparableSupport implements NdComparableSupport
{
    /**
     * Compare two objects and return a negative value, zero, or a positive
     * value depending upon whether the first object is less than, equal to,
     * or greater than the second object. Objects that are not both
     * Comparable are compared by the fallback support.
     * 
     * @param o1 the first object.
     * @param o2 the second object.
     * @return int the comparison result.
     */
    public int compare(Object o1, Object o2) {
        // The mixed-type case is not checked here, so compareTo may throw ClassCastException for
        // two Comparables of unrelated types.
        if ((o1 instanceof Comparable) && (o2 instanceof Comparable)) {
            return ((Comparable)o1).compareTo(o2);
        }
        return fallback.compare(o1,o2);
    }

    /**
     * Indicates whether objects of the given type can be compared.
     * @param type the type to check.
     * @return boolean indicate of objects of the given class type can be compared.
     */
    public boolean isComparableType(NdExternalClass type) {
        boolean result = false;
        if (type instanceof NdExternalJavaClass) {
            Class javaClass = ((NdExternalJavaClass) type).getJavaClass();
            result = comparableClass.isAssignableFrom(javaClass);
        }
        // A type that is not Comparable in Java terms can still be accepted by the fallback.
        if (!result) result = fallback.isComparableType(type);
        return result;
    }
    
    /**
     * Indicates whether objects of the two given types can be compared
     * with each other.
     * @param type1 the type of the first object.
     * @param type2 the type of the second object.
     * @return boolean indicate of objects of the given class type can be compared.
     */
    public boolean areTypesComparable(NdExternalClass type1, NdExternalClass type2) {
        boolean result = false;
        if (type1 instanceof NdExternalJavaClass) {
            Class javaClass = ((NdExternalJavaClass) type1).getJavaClass();
            result = comparableClass.isAssignableFrom(javaClass);
            if (result) {
                if (type2 instanceof NdExternalJavaClass) {
                    Class javaClass2 = ((NdExternalJavaClass) type2).getJavaClass();
                    // Both types must be Java Comparable classes; otherwise the fallback decides.
                    result = comparableClass.isAssignableFrom(javaClass2);
                } else result = false;
            }
        }
        if (!result) result = fallback.areTypesComparable(type1,type2);
        return result;
    }

    private final NdComparableSupport fallback = new ComparableSupportImpl();
    
    private static Class loadClass(String name) {
        try {
            Class result = Class.forName(name);
            return result;
        } catch (ClassNotFoundException exception) {
            NoClassDefFoundError error = new NoClassDefFoundError(exception.getMessage());
            throw(error);
        }
    }
    static Class cachedComparableClass;
    /**
     * The class is resolved once, when this class is initialized, and kept in a static final.
     */
    private static final Class comparableClass = (cachedComparableClass == null) ? (cachedComparableClass = loadClass("java.lang.Comparable")): cachedComparableClass;
}
