/*
 * Declares the array operations a runtime offers for one kind of array. They read rank, lower
 * bound, length and size, get and set elements by a single index, and create plain, jagged or
 * rectangular arrays. RuntimeSupport hands out instances by class, by type or by array value.
 */
package com.quarilix.objects.dotnet;

public interface ArrayOperations {
    int getRank(Object array) throws IllegalArgumentException;

    int getLowerBound(Object array) throws IllegalArgumentException;

    int getLength(Object array) throws IllegalArgumentException;

    int getSize(Object array) throws IllegalArgumentException;

    Object getElement(Object array, int index) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

    void setElement(Object array, int index, Object value) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

    Object newInstance(Class javaClass, int length) throws NegativeArraySizeException;

    /**
     * The jagged and rectangular factories each take one array of lengths and one array of lower
     * bounds, and may reject them with IllegalArgumentException.
     */
    Object newJaggedInstance(Class javaClass, int[] lengths, int[] lowerBounds) throws IllegalArgumentException, NegativeArraySizeException;

    Object newRectangularInstance(Class javaClass, int[] lengths, int[] lowerBounds) throws IllegalArgumentException, NegativeArraySizeException;
}
