package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This class implements a hash table.  It exists so that we can control
 * the comparison method that is used to compare objects in hash table
 * operations.
 */
public final class NdHashtable extends Dictionary implements Cloneable, Serializable {
    
    /**
     * Constructs a new, empty hashtable with the specified initial 
     * capacity and the specified load factor.  The comparator
     * is used to determine the hash code and compare objects.
     *
     * @param      identityComparator the comparator used to compare objects 
     *                              and obtain hash codes.
     * @param      initialCapacity   the initial number of buckets
     * @param      loadFactor        a number between 0.0 and 1.0, it defines
     *            the threshold for rehashing the hashtable into
     *            a bigger one.
     * @exception  NullPointerException  if the comparator is <code>null</code>.
     * @exception  IllegalArgumentException  if the initial capacity is less
     *               than or equal to zero, or if the load factor is nonpositive.
     */
    public NdHashtable(NdIdentityComparator identityComparator, int initialCapacity, float loadFactor) {
        
        if (identityComparator == null) {
            throw new NullPointerException(NdStrings.getString("ComparatorCannotBeNull")); //$NON-NLS-1$
        }
	this.identityComparator = identityComparator;
	// Unlike NdHashMap, a zero capacity is rejected here, which keeps every bucket-index modulo
	// from dividing by zero.
	if (initialCapacity <= 0 || loadFactor <= 0.0)
	    throw new IllegalArgumentException();
	this.loadFactor = loadFactor;
	buckets = new HashtableEntry[initialCapacity];
	// Truncation applies: 1 bucket with load factor 0.75 gives threshold 0, so the first put
	// rehashes.
	threshold = (int)(initialCapacity * loadFactor);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial 
     * capacity and default load factor (0.75).  The comparator
     * is used to determine the hash code and compare objects.
     *
     * @param   identityComparator the comparator used to compare objects and
     *                          obtain hash codes.
     * @param   initialCapacity   the initial number of buckets.
     */
    public NdHashtable(NdIdentityComparator identityComparator, int initialCapacity) {
	this(identityComparator, initialCapacity, (float)0.75);
    }

    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor, which is <code>101</code> and <code>0.75</code>.
     *
     * @param   identityComparator the comparator used to compare objects and
     *                          obtain hash codes.
     */
    public NdHashtable(NdIdentityComparator identityComparator) {
	this(identityComparator, 101, (float)0.75);
    }

    /**
     * Returns the number of keys in this hashtable.
     *
     * @return  the number of keys in this hashtable.
     */
    @Override
    public int size() {
	return count;
    }

    /**
     * Tests if this hashtable maps no keys to values.
     *
     * @return  <code>true</code> if this hashtable maps no keys to values;
     *          <code>false</code> otherwise.
     */
    @Override
    public boolean isEmpty() {
	return count == 0;
    }

    /**
     * Returns an enumeration of the keys in this hashtable.
     *
     * @return  an enumeration of the keys in this hashtable.
     * @see     #elements()
     */
    @Override
    public synchronized Enumeration keys() {
	return new HashtableEnumerator(buckets, true);
    }

    /**
     * Returns an enumeration of the values in this hashtable.
     * Use the Enumeration methods on the returned object to fetch the elements
     * sequentially.
     *
     * @return  an enumeration of the values in this hashtable.
     * @see     java.util.Enumeration
     * @see     #keys()
     */
    @Override
    public synchronized Enumeration elements() {
  	return new HashtableEnumerator(buckets, false);
    }

    /**
     * Tests if some key maps into the specified value in this hashtable.
     * This operation is more expensive than the <code>containsKey</code>
     * method.
     *
     * @param      value   a value to search for.
     * @return     <code>true</code> if and only if some key maps to the
     *             <code>value</code> argument in this hashtable as 
     *             determined by the identity comparator;
     *             <code>false</code> otherwise.
     * @exception  NullPointerException  if the value is <code>null</code>.
     * @see        #containsKey(Object)
     */
    public synchronized boolean contains(Object value) {
	// A null value is rejected because put never stores one, so no entry could match it.
	if (value == null) {
	    throw new NullPointerException();
	}

	HashtableEntry[] buckets = this.buckets;
	int bucketCount = buckets.length;

	while (bucketCount-- > 0) {
	    for (HashtableEntry bucketChain = buckets[bucketCount]; bucketChain != null; bucketChain = bucketChain.next) {
	        if (identityComparator.areIdentical(bucketChain.value, value)) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Tests if the specified object is a key in this hashtable.
     *
     * @param   key   possible key.
     * @return  <code>true</code> if the specified object is a key in this 
     *          hashtable; <code>false</code> otherwise.
     * @see     #contains(Object)
     */
    public synchronized boolean containsKey(Object key) {
	HashtableEntry[] buckets = this.buckets;
	// Null keys are not replaced here; they are handed to the comparator as they are, so null
	// support depends on the comparator.
	int   hash     = identityComparator.identityHashCode(key);
	// The sign bit is masked before the modulo so a negative hash still gives an index between
	// zero and length minus one.
	int   index    = (hash & 0x7FFFFFFF) % buckets.length;
	for (HashtableEntry bucketChain = buckets[index]; bucketChain != null; bucketChain = bucketChain.next) {
	    if (bucketChain.hash == hash) {
		if (identityComparator.areIdentical(bucketChain.key, key)) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Returns the value to which the specified key is mapped in this hashtable.
     *
     * @param   key   a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @see     #put(Object, Object)
     */
    @Override
    public synchronized Object get(Object key) {
	HashtableEntry[] buckets = this.buckets;
	int   hash     = identityComparator.identityHashCode(key);
	int   index    = (hash & 0x7FFFFFFF) % buckets.length;
	for (HashtableEntry bucketChain = buckets[index]; bucketChain != null; bucketChain = bucketChain.next) {
	    if (bucketChain.hash == hash) {
		if (identityComparator.areIdentical(bucketChain.key, key)) {
		    return bucketChain.value;
		}
	    }
	}
	return null;
    }

    /**
     * The hashtable grows when <code>rehash</code> is called and the 
     * table becomes too small to accommodate new entries.
     *
     * @see     #put(Object, Object)
     */
    protected void rehash() {
	int oldCapacity = buckets.length;
	HashtableEntry[] oldBuckets = buckets;
   
	// Growth doubles plus one, so 101 buckets become 203.
	int newCapacity = oldCapacity * 2 + 1;
	HashtableEntry[] newBuckets = new HashtableEntry[newCapacity];

	threshold = (int)(newCapacity * loadFactor);
	buckets = newBuckets;

	int index = oldCapacity;
	while (index-- > 0) {
	    HashtableEntry bucketChain = oldBuckets[index];
	    while (bucketChain != null) {
	        HashtableEntry thisBucketChainEntry = bucketChain;
	        // The next link is saved before relinking, because the push onto the new chain
	        // overwrites it.
	        bucketChain = bucketChain.next;
	        int thisIndex = (thisBucketChainEntry.hash & 0x7FFFFFFF) % newCapacity;
	        thisBucketChainEntry.next = newBuckets[thisIndex];
	        newBuckets[thisIndex] = thisBucketChainEntry;
	    }
	}
    }

    /**
     * Maps the specified <code>key</code> to the specified 
     * <code>value</code> in this hashtable. The value cannot be
     * <code>null</code>. <p>
     *
     * The value can be retrieved by calling the <code>get</code> method
     * with a key that the comparator finds identical to the original key.
     * <p>
     * The rehash method is called if the number of keys in the
     * hashtable exceeds this hashtable's capacity and load 
     * factor.
     *
     * @param      key     the hashtable key.
     * @param      value   the value.
     * @return     the previous value of the specified key in this hashtable,
     *             or <code>null</code> if it did not have one.
     * @exception  NullPointerException  if the value is 
     *               <code>null</code>.
     * @see     #get(Object)
     * @see     #rehash()
     */
    @Override
    public synchronized Object put(Object key, Object value) {
	// Make sure the value is not null
	if (value == null) {
	    // Null values are refused so that a null result from get or remove always means the key
	    // was absent.
	    throw new NullPointerException();
	}

	HashtableEntry[] buckets = this.buckets;
	int   hash     = identityComparator.identityHashCode(key);
	int   index    = (hash & 0x7FFFFFFF) % buckets.length;
	for (HashtableEntry bucketChain = buckets[index]; bucketChain != null; bucketChain = bucketChain.next) {
	    if ((bucketChain.hash == hash) && identityComparator.areIdentical(bucketChain.key, key)) {
		// Value exists; update it
		Object old = bucketChain.value;
		bucketChain.value = value;
		return old;
	    }
	}
	// The entry isn't in the table; add it
	if (count >= threshold) {
	    // Rehash the table if the threshold is exceeded
	    rehash();
	    // The bucket index was computed for the old array, so the insert restarts after the
	    // rehash.
	    return put(key, value);
	}

	// Creates the new entry.
	HashtableEntry bucketChain = new HashtableEntry();
	bucketChain.hash = hash;
	bucketChain.key = key;
	bucketChain.value = value;
	bucketChain.next = buckets[index];
	buckets[index] = bucketChain;
	count++;
	return null;
    }

    /**
     * Removes the key (and its corresponding value) from this 
     * hashtable. This method does nothing if the key is not in the hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *          or <code>null</code> if the key did not have a mapping.
     */
    @Override
    public synchronized Object remove(Object key) {
	HashtableEntry[] buckets = this.buckets;
	int   hash     = identityComparator.identityHashCode(key);
	int   index    = (hash & 0x7FFFFFFF) % buckets.length;
	HashtableEntry bucketChain = buckets[index];
	HashtableEntry lastChild = null;
	while (bucketChain != null) {
	    if (bucketChain.hash == hash) {
                if (identityComparator.areIdentical(bucketChain.key, key)) {
                    if (lastChild != null) {
                        lastChild.next = bucketChain.next;
                    } else {
                        buckets[index] = bucketChain.next;
                    }
                    count--;
                    return bucketChain.value;
                }
	    }
	    lastChild = bucketChain;
	    bucketChain = bucketChain.next;
	}
	return null;
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public synchronized void clear() {
	HashtableEntry[] buckets = this.buckets;
	int index = buckets.length;
	while (--index >= 0) {
	    buckets[index] = null;
	}
	count = 0;
    }

    /**
     * Creates a shallow copy of this hashtable. All the structure of the
     * hashtable itself is copied, but the keys and values are not
     * cloned. This is a relatively expensive operation.
     *
     * @return  a clone of the hashtable.
     */
    @Override
    public synchronized Object clone() {
	try {
	    NdHashtable t = (NdHashtable)super.clone();
	    t.buckets = new HashtableEntry[buckets.length];
	    int index = buckets.length;
	    while (index-- > 0) {
	        t.buckets[index] = (buckets[index]!=null) ? (HashtableEntry)buckets[index].clone(): null;
	    }

	    return t;
	} catch (CloneNotSupportedException e) {
	    // this shouldn't happen, since we are Cloneable
	    throw new InternalError();
	}
    }

    /**
     * Returns a string representation of this hashtable.
     *
     * @return  a string representation of this hashtable.
     */
    @Override
    public synchronized String toString() {
	int max = size() - 1;
  
	StringBuffer buf = new StringBuffer();
	Enumeration k = keys();
	Enumeration e = elements();
	buf.append("{");

	for (int i = 0; i <= max; i++) {
	    // toString is called directly on keys and values; values are never null, but a null key
	    // would throw here.
	    String s1 = k.nextElement().toString();
	    String s2 = e.nextElement().toString();
	    buf.append(s1 + "=" + s2);
	    if (i<max) {
		buf.append(", ");
	    }
	}
	buf.append("}");
	return buf.toString();
    }
    
    private static class HashtableEntry {
	int     hash;
	Object  key;
	Object  value;
	HashtableEntry  next;
	@Override
	protected Object clone() {
	    HashtableEntry cloned = new HashtableEntry();
	    cloned.hash = this.hash;
	    cloned.key = this.key;
	    cloned.value = this.value;
	    cloned.next = (this.next != null) ? (HashtableEntry)this.next.clone() : null;
	    return cloned;
	}
    }

    private static class HashtableEnumerator implements Enumeration {
	boolean returnKeys;
	int index;
	HashtableEntry[] table;
	HashtableEntry current;

	HashtableEnumerator(HashtableEntry[] table, boolean returnKeys) {
	    this.table = table;
	    this.returnKeys = returnKeys;
	    this.index = table.length;
	}

	@Override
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

	@Override
	public Object nextElement() {
	    if (current == null) {
		while ((index-- > 0) && ((current = table[index]) == null));
	    }
	    if (current != null) {
		HashtableEntry tmp = current; 
		current = current.next;
		return returnKeys ? tmp.key : tmp.value;
	    }
	    throw new NoSuchElementException("HashtableEnumerator"); //$NON-NLS-1$
	}
    }
    
    private synchronized void writeObject(ObjectOutputStream s)
                                                     throws IOException {
	// Write out the comparator, threshold and load factor
	NdDotNETLib.defaultWriteObjectHelper(s,this);

	// Write out number of buckets
	s.writeInt(buckets.length);

	// Write out size (number of Mappings)
	s.writeInt(count);

	// Write out keys and values (alternating)
	for (int index=buckets.length-1; index>=0; index--) {
	    HashtableEntry entry = buckets[index];
	    while (entry != null) {
	        NdDotNETLib.writeObjectHelper(s, entry.key);
	        NdDotNETLib.writeObjectHelper(s, entry.value);
	        entry = entry.next;
	    }
	}
    }
    
    private synchronized void readObject(ObjectInputStream s)
         throws IOException, ClassNotFoundException
    {
	// Read in the comparator, threshold and load factor
	NdDotNETLib.defaultReadObjectHelper(s,this);

	// Read in number of buckets
	int numBuckets = s.readInt();

	// Read in size (number of Mappings)
	int size = s.readInt();

	// Reconstitute the Entries
	int capacity = (int)((size)*loadFactor) + (size)/20 + 3;
	if (capacity > size && (capacity & 1) == 0) capacity--;
	// The capacity is capped at the bucket count that was written.
	if (numBuckets > 0 && capacity > numBuckets) capacity = numBuckets;
	buckets = new HashtableEntry[capacity];
	count = 0;
	    
	for (; size > 0; size--) {
	    Object key   = NdDotNETLib.readObjectHelper(s);
	    Object value = NdDotNETLib.readObjectHelper(s);		
	    // Entries are put again one by one, so put's null-value check also applies to data read
	    // from the stream.
	    put(key, value);
	} 

    }

    
    /**
     * The hash table buckets.
     */
    private transient HashtableEntry buckets[];

    /**
     * The total number of entries in the hash table.
     */
    private transient int count;

    /**
     * Rehashes the table when count reaches this threshold.
     */
    private int threshold;

    /**
     * The load factor for the hashtable.
     *
     */
    private float loadFactor;
    
    /**
     * Identifies the comparator for objects.
     */
    private NdIdentityComparator identityComparator;

    static final long serialVersionUID = 3730136037990055576L; 
    
    
}
