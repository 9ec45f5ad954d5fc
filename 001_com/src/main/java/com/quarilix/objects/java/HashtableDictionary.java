/*
 * Adapts a java.util.Hashtable to the Dictionary API and the stale-aware dictionary interface by
 * forwarding each operation to one private table. Hashtable is synchronized, so each call is
 * atomic on its own but a sequence of calls is not. Clearing stale entries does nothing, because
 * the table holds strong references.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.StaleAwareDictionary;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class HashtableDictionary
extends Dictionary
implements StaleAwareDictionary
{
    private Hashtable table;
    public HashtableDictionary(int initialCapacity, float loadFactor) 
    {
        table = new Hashtable(initialCapacity, loadFactor);
    }
    public int size() 
    {
        return table.size();
    }
    public boolean isEmpty()
    {
        return table.isEmpty();
    }
    public boolean containsKey(Object key)
    {
        return table.containsKey(key);
    }
    public boolean containsValue(Object value)
    {
        // Hashtable.contains checks values, not keys.
        return table.contains(value);
    }
    public Object get(Object key)
    {
        return table.get(key);
    }
    public Enumeration elements()
    {
        return table.elements();
    }
    public Enumeration keys()
    {
        return table.keys();
    }
    public Object put(Object key, Object value)
    {
        return table.put(key, value);
    }
    public Object remove(Object key)
    {
        return table.remove(key);
    }
    public void clear()
    {
        table.clear();
    }
    public void clearStaleEntries() {}
}
