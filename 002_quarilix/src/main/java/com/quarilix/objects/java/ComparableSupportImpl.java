package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.util.NdComparable;
import com.quarilix.util.NdComparableSupport;

/**
 * The <code>ComparableSupportImpl</code> provides comparison support for
 * <code>NdComparable</code> objects.
 */
public class ComparableSupportImpl implements NdComparableSupport
{
    //======================================================= Public Interfaces
    /**
     * Compare two <code>NdComparable</code> objects.
     *
     * @return a negative value if valueA is less than valueB, 0 if valueA
     * equals valueB, a positive value if valueA is greater than valueB.
     *
     * @exception ClassCastException passed objects are not comparable
     */
    public int compare(Object valueA, Object valueB) {
        // Both arguments are cast, so a value that does not implement NdComparable fails with
        // ClassCastException before any comparison.
        return ((NdComparable)valueA).compareTo((NdComparable)valueB);
    }

    /**
     * Determine if the type implements the <code>NdComparable</code>
     * interface.
     *
     * @return true if the type is a Java class that implements this interface,
     * false otherwise.
     */
    public boolean isComparableType(NdExternalClass type) {
        boolean result = false;
        // Only NdExternalJavaClass types can be checked; any other NdExternalClass, and null,
        // count as not comparable.
        if (type instanceof NdExternalJavaClass) {
            Class javaClass = ((NdExternalJavaClass)type).getJavaClass();
            // isAssignableFrom accepts NdComparable itself as well as any class or interface that
            // extends or implements it.
            result = comparableClass.isAssignableFrom(javaClass);
        }
        return result;
    }

    /**
     * Determine if two types are comparable
     *
     * @return true if the types are Java classes that implement this
     * interface, false otherwise.
     */
    public boolean areTypesComparable(NdExternalClass typeA,
    NdExternalClass typeB) {
        // Each type is checked on its own; two NdComparable classes that are unrelated to each
        // other still pass.
        return isComparableType(typeA) && isComparableType(typeB);
    }

    //=================================================== Loading of Constants
    /**
     * The comparable class.
     */
    private static final Class comparableClass = NdComparable.class;
}
