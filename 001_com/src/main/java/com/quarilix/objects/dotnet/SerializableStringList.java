package com.quarilix.objects.dotnet;

import java.io.Serializable;

/**
 * SerializableStringList interface.
 *
 * <p>Defines the contract for a serializable string list object.</p>
 */
public interface SerializableStringList extends Serializable {

    /**
     * Get the size of this list
     */
    int size();

    /**
     * Get the element at the given index
     */
    String get(int index);

    /**
     * Set the element at the given index to the given value
     */
    void set(int index, String element);

    /**
     * Insert an element to the given index.
     */
    void insert(int index, String element);

    /**
     * Add an element.
     */
    void add(String element);

    /**
     * Check whether the list contains the given string.
     */
    boolean contains(String element);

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
    void addAll(String[] elements);
}
