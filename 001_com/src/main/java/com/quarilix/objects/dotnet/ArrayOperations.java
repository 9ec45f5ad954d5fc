package com.quarilix.objects.dotnet;

/**
 * <code>ArrayOperations</code> interface.
 */
public interface ArrayOperations {

    /**
     * Perform a native array copy.
     */
    void arraycopy(Object src, int srcStart, Object dst, int dstStart, int iterations);

    /**
     * Get the rank (number of dimensions) of the raw array in which the elements of the given instance are stored.
     * @param nativeArray - the array for which the rank is requested.
     * @return the rank (number of dimensions) of the given native array.
     * @throws IllegalArgumentException if the given native array is not an array or is not supported.
     */
    int getRank(Object nativeArray) throws IllegalArgumentException;

    /**
     * Get the lower bound of the raw array in which the elements of the given instance are stored.
     * @param nativeArray - the array for which the lower bound is requested.
     * @return the lower bound of the given native array.
     * @throws IllegalArgumentException if the given native array is not an array or is not supported.
     */
    int getLowerBound(Object nativeArray) throws IllegalArgumentException;

    /**
     * Get the length of the raw array in which the elements of the given instance are stored.
     * @param nativeArray - the array for which the length is requested.
     * @return the length of the given array.
     * @throws IllegalArgumentException if the given native array is not an array or is not supported.
     */
    int getLength(Object nativeArray) throws IllegalArgumentException;

    /**
     * Get the number of elements of the raw array in which the elements of the given instance are stored.
     * @throws IllegalArgumentException if the given native array is not an array or is not supported.
     */
    int getSize(Object nativeArray) throws IllegalArgumentException;

    /**
     * Get a single-dimension indexed value held in a raw array object at the given index.
     * @param nativeArray - the native array value at which to obtain the value.
     * @return the value held at the specified array index.
     * @throws IllegalArgumentException if the given native array is not an array or is not supported.
     * @throws ArrayIndexOutOfBoundsException if the given index is not in the bounds of the specified array.
     */
    Object getElement(Object nativeArray, int index) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

    /**
     * Set a single-dimension indexed value held in a raw array object at the given index.
     * @param nativeArray - the array in which the value is to be assigned.
     * @param index - the index (position) in the given array at which to assign a value.
     * @param value - the value to assign at the given index of the given array.
     * @throws IllegalArgumentException if the type of the given value cannot be stored as an element of the specified array.
     * @throws ArrayIndexOutOfBoundsException if the given index is not in the bounds of the specified array.
     */
    void setElement(Object nativeArray, int index, Object value) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

    /**
     * Construct a new array of the given native component type and the given length.
     *
     * @param nativeComponentType - the type of the elements in the allocated array.
     * @param length              - the length of the allocated array
     * @return an array of the given component type and the given length.
     * @throws NegativeArraySizeException if the given length is a negative value
     */
    Object newInstance(Class nativeComponentType, int length) throws NegativeArraySizeException;

    /**
     * Construct a possibly jagged array of the given native component type, rank and shape.
     *
     * @param nativeComponentType - the type of the elements in the allocated array.
     * @param dimensions          - the dimensions of the allocated array.
     * @param lowerBounds         - the lower bounds of each dimension.
     * @return a possibly jagged array of the given native component type, rank and shape.
     * @throws IllegalArgumentException if the arguments do not describe a valid array.
     * @throws NegativeArraySizeException if any of the specified dimensions is a negative number.
     */
    Object newJaggedInstance(
            Class nativeComponentType,
            int[] dimensions,
            int[] lowerBounds) throws IllegalArgumentException, NegativeArraySizeException;

    /**
     * Construct a rectangular array of the given native component type, rank and shape.
     *
     * @param nativeComponentType - the type of the elements in the allocated array.
     * @param dimensions          - the dimensions of the allocated array.
     * @param lowerBounds         - the lower bounds of each dimension.
     * @return a rectangular array of the given native component type, rank and shape.
     * @throws IllegalArgumentException if the arguments do not describe a valid array.
     * @throws NegativeArraySizeException if any of the specified dimensions is a negative number.
     */
    Object newRectangularInstance(
            Class nativeComponentType,
            int[] dimensions,
            int[] lowerBounds) throws IllegalArgumentException, NegativeArraySizeException;
}
