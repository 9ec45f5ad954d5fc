/*
 * Holds a name, an integer type and a size, fixed at construction and read back through three
 * getters. None of the values are checked.
 */
package com.quarilix.objects.jdbc;

public class TypeInfo {

    private String name;
    private int type;
    private int size;

    public TypeInfo(String name, int type, int size) {
        super();

        this.name = name;
        this.type = type;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

} /* end TypeInfo */
