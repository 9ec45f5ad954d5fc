/*
 * Implements the array operations over plain Java arrays by delegating to System.arraycopy and
 * java.lang.reflect.Array. Every array is treated as one-dimensional with a lower bound of zero,
 * since a multi-dimensional Java array is an array of arrays. Jagged creation works only with zero
 * lower bounds, and rectangular creation is always refused.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.ArrayOperations;

import java.lang.reflect.Array;

/**
 * Supplies basic array operations.
 *
 * <p>
 * If an exception is thrown by any of these operations, it will be propagated
 * out of the operation unaltered.
 */
public final class NdJavaArrayReflector implements ArrayOperations {

    @Override
    public void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    @Override
    public int getRank(Object array) throws IllegalArgumentException {
        // Always 1, even for int[][], which is a one-dimensional array whose elements are arrays.
        return 1;
    }

    @Override
    public int getLowerBound(Object array) throws IllegalArgumentException {
        return 0;
    }

    @Override
    public int getLength(Object array) throws IllegalArgumentException {
        return Array.getLength(array);
    }

    @Override
    public int getSize(Object array) throws IllegalArgumentException {
        // Size and length coincide for one-dimensional arrays.
        return getLength(array);
    }

    @Override
    public Object getElement(Object array, int i) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
        return Array.get(array, i);
    }

    @Override
    public void setElement(Object array, int i, Object value) throws IllegalArgumentException,
            ArrayIndexOutOfBoundsException {
        Array.set(array, i, value);
    }

    @Override
    public Object newInstance(Class componentType, int size) throws NegativeArraySizeException {
        return Array.newInstance(componentType, size);
    }

    @Override
    public Object newJaggedInstance(Class componentType, int[] lengths, int[] lowerBounds)
            throws IllegalArgumentException, NegativeArraySizeException {
        // Lower bounds are optional; when given there must be one per length and each must be 0,
        // as Java arrays always start at index 0.
        if (lowerBounds != null) {
            if (lowerBounds.length != lengths.length) {
                throw new IllegalArgumentException(NdStrings.formatTwo("InvalidNumberOfLowerBounds", Integer
                        .toString(lowerBounds.length), Integer.toString(lengths.length)));
            }
            for (int i = 0; i < lowerBounds.length; i++) {
                if (lowerBounds[i] != 0) {
                    throw new IllegalArgumentException(NdStrings.formatOne("InvalidLowerBound", Integer
                            .toString(lowerBounds[i])));
                }
            }
        }
        // Creates nested arrays with one dimension per length, e.g. double.class with lengths {2,
        // 3} yields a double[2][3].
        return Array.newInstance(componentType, lengths);
    }

    @Override
    public Object newRectangularInstance(Class componentType, int[] lengths, int[] lowerBounds)
            throws IllegalArgumentException, NegativeArraySizeException {
        throw new IllegalArgumentException(NdStrings.getString("RectangularArraysNotSupported"));
    }

}
