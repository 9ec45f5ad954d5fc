package com.quarilix.objects.java;

import com.quarilix.objects.base.ObjectMap;

import java.util.Hashtable;

/**
 * The <code>HashtableMap</code> class wraps Java's Hashtable class to make it
 * compatible with <code>ObjectMap</code> objects.
 */
public class HashtableMap implements ObjectMap
{
    //================================================================= Fields
    /**
     * The wrapped Hashtable.
     */
    private Hashtable table;

    //========================================================= Wrapper Methods
    /**
     * Constructor to create map and set initial capacity and load factor.
     */
    public HashtableMap(int initialCapacity, float loadFactor) {
        // Hashtable rejects a negative initial capacity or a non-positive or NaN load factor with
        // IllegalArgumentException.
        table = new Hashtable(initialCapacity,loadFactor);
    }
    public int size() {
        return table.size();
    }
    public boolean isEmpty() {
        return table.isEmpty();
    }
    public boolean containsKey(Object key) {
        return table.containsKey(key);
    }
    public boolean containsValue(Object value) {
        // Hashtable.contains tests values, not keys, so it is the match for containsValue. Both
        // this and put throw NullPointerException on a null key or value.
        return table.contains(value);
    }
    public Object get(Object key) {
        return table.get(key);
    }
    public Object put(Object key, Object value) {
        return table.put(key, value);
    }
    public Object remove(Object key) {
        return table.remove(key);
    }
    public void clear() {
        table.clear();
    }
}
