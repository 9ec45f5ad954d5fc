/*
 * Serializable index-based list of strings with the same operations as ObjectList;
 * RuntimeSupport.createStringList creates one.
 */
package com.quarilix.objects.dotnet;

import java.io.Serializable;

public interface StringList extends Serializable {
    int size();

    String get(int index);

    void set(int index, String item);

    void insert(int index, String item);

    void add(String item);

    boolean contains(String item);

    void removeAt(int index);

    void clear();

    void addAll(String[] items);
}
