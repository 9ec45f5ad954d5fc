package com.quarilix.objects.dotnet;

import java.io.Serializable;

/**
 * SerializableObjectList interface.
 *
 * <p>Defines the contract for a serializable List</p>.
 */
public interface SerializableObjectList extends Serializable {

    /**
     * Get the size of this list
     */
    int size();

    /**
     * Get the element at the given index
     */
    Object get(int index);

    /**
     * Set the element at the given index to the given value
     */
    void set(int index, Object element);

    /**
     * Insert an element to the given index.
     */
    void insert(int index, Object element);

    /**
     * Add an element.
     */
    void add(Object element);

    /**
     * Check whether the list contains the given element.
     */
    boolean contains(Object element);

    /**
     * Remove the element at the given index.
     */
    void removeAt(int index);

    /**
     * Clear this list.
     */
    void clear();

    /**
     * Add all the elements of the given array.
     */
    void addAll(Object[] elements);
}
