/*
 * A chained hash table mapping String keys to non-null String values, where hashing and key
 * matching come from the NdIdentityComparator given by NdDotNETLib rather than from String's own
 * methods. Each lookup hashes the key through the comparator, picks a bucket, and walks that
 * bucket's Entry chain, checking the stored hash before calling areIdentical. put calls rehash
 * once count reaches threshold, and both enumerators walk the live table array. The comparator is
 * transient, so readObject fetches it again after the table and counters are restored.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class NdStringDictionary implements java.io.Serializable {

    /**
     * One chain link; hash keeps the comparator's hash of key so lookups and rehash need not
     * compute it again.
     */
    static private final class Entry implements Serializable {
        int hash;
        String key;
        String value;
        Entry next;
    }
    
    /**
     * Visits buckets from the highest index down to zero and each chain from head to tail; two
     * instances over an unchanged table yield keys and values in matching order, which toString
     * relies on.
     */
    static private final class DictionaryEnumerator implements Enumeration {

        DictionaryEnumerator(Entry table[], boolean keys) {
            this.table = table;
            this.keysMode = keys;
            this.index = table.length;
        }
        
        /**
         * Leaves the next non-empty bucket's head in current, so the following nextElement starts
         * there without scanning again.
         */
        public boolean hasMoreElements() {
            if (current != null) {
                return true;
            }
            while (index-- > 0) {
                if ((current = table[index]) != null) {
                    return true;
                }
            }
            return false;
        }
        
        public Object nextElement() {
            if (current == null) {
                while ((index-- > 0) && ((current = table[index]) == null)) {
                    ;
                }
            }
            if (current != null) {
                Entry e = current;
                current = e.next;
                return keysMode ? e.key : e.value;
            }
            throw new NoSuchElementException("NdStringDictionaryEnumerator");
        }

        boolean keysMode;
        int index;
        Entry table[];
        Entry current;
    }
    
    public NdStringDictionary(int initialCapacity, float loadFactor) {
        super();

        // initialize table
        if ((initialCapacity <= 0) || (loadFactor <= 0.0)) {
            throw new IllegalArgumentException();
        }
        this.loadFactor = loadFactor;
        this.table = new Entry[initialCapacity];
        // Truncated: 101 * 0.75 = 75.75 gives a threshold of 75.
        this.threshold = (int) (initialCapacity * loadFactor);
    }
    
    public NdStringDictionary(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }
    public NdStringDictionary() {
        this(101, 0.75f);
    }

    protected NdIdentityComparator getComparator() {
        if (comparator == null) 
            comparator = NdDotNETLib.getIdentityComparator();
        return comparator;
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }
    
    public Enumeration keys() {
        return new DictionaryEnumerator(table, true);
    }

    public Enumeration elements() {
        return new DictionaryEnumerator(table, false);
    }

    /**
     * Scans every bucket and chain, so the cost grows with capacity plus count.
     */
    public boolean contains(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        Entry tab[] = table;
        int i = tab.length;
        while (i-- > 0) {
            for (Entry e = tab[i]; e != null; e = e.next) {
                if (getComparator().areIdentical(e.value, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsKey(String key) {
        Entry tab[] = table;
        int hash = getComparator().identityHashCode(key);
        // Clearing the sign bit keeps the index non-negative: a hash of -5 becomes 2147483643,
        // which modulo 101 is bucket 29.
        int index = (hash & 0x7fffffff) % tab.length;
        for (Entry e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && getComparator().areIdentical(e.key, key)) {
                return true;
            }
        }
        return false;
    }

    public String get(String key) {
        Entry tab[] = table;
        int hash = getComparator().identityHashCode(key);
        int index = (hash & 0x7fffffff) % tab.length;
        for (Entry e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && getComparator().areIdentical(e.key, key)) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * Capacity 101 becomes 203 with threshold 152; every entry is relinked by its stored hash onto
     * a chain head, so entries sharing a new bucket can end up in reverse order.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        Entry oldTable[] = table;

        int newCapacity = (oldCapacity * 2) + 1;
        Entry newTable[] = new Entry[newCapacity];

        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        while (oldCapacity-- > 0) {
            Entry old;
            for (old = oldTable[oldCapacity]; old != null; ) {
                Entry e = old;
                old = old.next;

                int index = (e.hash & 0x7fffffff) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    /**
     * Null values are rejected, so a null from get means only that the key is absent.
     */
    public String put(String key, String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        Entry tab[] = table;
        int hash = getComparator().identityHashCode(key);
        int index = (hash & 0x7fffffff) % tab.length;
        for (Entry e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && getComparator().areIdentical(e.key, key)) {
                String old = e.value;
                e.value = value;
                return old;
            }
        }

        // Reached only for new keys; the recursive call recomputes the bucket against the new
        // table, since tab and index still point into the old one.
        if (count >= threshold) {
            rehash();
            return put(key, value);
        }

        Entry e = new Entry();
        e.hash = hash;
        e.key = key;
        e.value = value;
        e.next = tab[index];
        tab[index] = e;
        ++count;
        return null;
    }

    public String remove(String key) {
        Entry tab[] = table;
        int hash = getComparator().identityHashCode(key);
        int index = (hash & 0x7fffffff) % tab.length;
        Entry e = tab[index];
        // prev trails e so a match can be unlinked from its predecessor or, at the head, from the
        // bucket slot.
        for (Entry prev = null; e != null; prev = e, e = e.next) {
            if ((e.hash == hash) && getComparator().areIdentical(e.key, key)) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = e.next;
                }
                --count;
                return e.value;
            }
        }
        return null;
    }

    public void clear() {
        Entry tab[] = table;
        // Capacity and threshold stay as they are; only buckets and count are reset.
        for (int index = tab.length; --index >= 0; ) {
            tab[index] = null;
        }
        count = 0;
    }
    
    public String toString()
    {
        int max = size() - 1;
        StringBuffer buf = new StringBuffer();
        Enumeration n = keys();
        Enumeration e = elements();
        buf.append("{");

        // Pairs the i-th key with the i-th value and stops after size() items.
        for (int i = 0; i <= max; i++) {
            String s1 = n.nextElement().toString();
            String s2 = e.nextElement().toString();
            buf.append(s1 + "=" + s2);
            if (i < max) {
                buf.append(", ");
            }
        }
        buf.append("}");
        return buf.toString();
    }
    
    private synchronized void writeObject(java.io.ObjectOutputStream s)
            throws java.io.IOException {
            
        s.defaultWriteObject();
    }
    
    private synchronized void readObject(java.io.ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException {
            
        s.defaultReadObject();
        // defaultReadObject skips the transient comparator, so it must be set here before any
        // lookup on the restored dictionary.
        comparator = NdDotNETLib.getIdentityComparator(); 
    }   

    private transient NdIdentityComparator comparator = NdDotNETLib.getIdentityComparator();
    
    private Entry table[];
    private int count;
    private int threshold;
    private float loadFactor;

    static final long serialVersionUID = -8329690770160824016L;
}
