/*
 * Serializable index-based list of objects with insert, remove-at and bulk add from an array;
 * RuntimeSupport.createObjectList creates one.
 */
package com.quarilix.objects.dotnet;

import java.io.Serializable;

public interface ObjectList extends Serializable {
    int size();

    Object get(int index);

    void set(int index, Object item);

    void insert(int index, Object item);

    void add(Object item);

    boolean contains(Object item);

    void removeAt(int index);

    void clear();

    void addAll(Object[] items);
}
