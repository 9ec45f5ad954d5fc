package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.util.NdComparable;
import com.quarilix.util.NdComparableSupport;

/**
 * Implements the NdComparableSupport interface for Java types.
 *
 * @see NdComparableSupport
 * @see NdComparable
 */
public
class ComparableTypeChecker implements NdComparableSupport {

    private static final Class comparableClass = NdComparable.class;

    /**
     * Compare two comparable items and return a value based on how they compare.
     * Both items must be NdComparable instances.
     *
     * @param value1a Argument &lt;1&gt;: Object argument.
     * @param value2a Argument &lt;2&gt;: Object argument.
     * @return the result of &lt;1&gt;.compareTo(&lt;2&gt;).
     */
    @Override
    public int compare(Object value1a, Object value2a) {
        // Both arguments are cast without a check, so a non-NdComparable value throws
        // ClassCastException.
        return ((NdComparable) value1a).compareTo((NdComparable) value2a);
    }

    /**
     * Support testing a class type to see if the compare Method will work.
     *
     * @param typeComponent Data type to test.
     * @return boolean: True if allowed comparable type, false otherwise.
     */
    @Override
    public boolean isComparableType(NdExternalClass typeComponent) {
        boolean isComparable = false;
        // Only Java-backed classes are checked; any other NdExternalClass, and null, is reported
        // as not comparable.
        if (typeComponent instanceof NdExternalJavaClass) {
            Class type = ((NdExternalJavaClass) typeComponent).getJavaClass();
            // True for NdComparable itself and for any subtype of it.
            isComparable = comparableClass.isAssignableFrom(type);
        }
        return isComparable;
    }

    /**
     * Support testing a pair of class types to see if the compare Method will work.
     *
     * @param firstTypeComponent  First data type to test.
     * @param secondTypeComponent Second data type to test.
     * @return boolean: True if allowed comparable types, false otherwise.
     */
    @Override
    public boolean areTypesComparable(NdExternalClass firstTypeComponent, NdExternalClass secondTypeComponent) {
        // Each type is checked on its own; the two types need not be related to each other.
        return isComparableType(firstTypeComponent) && isComparableType(secondTypeComponent);
    }
}
