/*
 * Stores two objects as a CacheSlot entry; both are set once at construction and never changed.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.CacheSlot;

/**
 * ObjectPair class holds a pair of objects.
 */
public
class ObjectPair implements CacheSlot {

    //
    // Methods
    //

    ObjectPair(Object key, Object value) {
        first = key;
        second = value;
    }

    @Override
    public Object
    getValue() {
        return first;
    }

    @Override
    public Object
    getKey() {
        return second;
    }

    private Object first;
    private Object second;
}
