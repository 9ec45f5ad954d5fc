package com.quarilix.util;

import com.quarilix.objects.base.StaleAwareDictionary;
import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * <code>NdHashMap</code> is a hash map built on {@link Dictionary} whose
 * hashing and key matching are done by an {@link NdIdentityComparator}.
 * <code>null</code> keys and <code>null</code> values are allowed.
 * This map keeps no stale entries, so {@link #clearStaleEntries()}
 * does nothing.
 *
 * @see StaleAwareDictionary
 * @see Dictionary
 */
public final class NdHashMap extends Dictionary implements StaleAwareDictionary, Cloneable, Serializable {
    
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
     *               than zero, or if the load factor is nonpositive.
     */
    public NdHashMap(NdIdentityComparator identityComparator, int initialCapacity, float loadFactor) {
        
        // The comparator is checked before the other arguments, so a null comparator reports
        // NullPointerException even when capacity or load factor are also invalid.
        if (identityComparator == null) {
            throw new NullPointerException(NdStrings.getString("ComparatorCannotBeNull")); //$NON-NLS-1$
        }
	this.identityComparator = identityComparator;
	if (initialCapacity < 0 || loadFactor <= 0.0)
	    throw new IllegalArgumentException();
	// A zero capacity is raised to one bucket so the modulo in every lookup never divides by zero.
	if (initialCapacity==0)
	    initialCapacity = 1;
	this.loadFactor = loadFactor;
	this.buckets = new HashMapEntry[initialCapacity];
	// The threshold is truncated, so a capacity of 1 with load factor 0.75 gives threshold 0, and
	// the first put rehashes to 3 buckets before inserting.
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
    public NdHashMap(NdIdentityComparator identityComparator, int initialCapacity) {
	this(identityComparator, initialCapacity, (float)0.75);
    }

    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor, which is <code>101</code> and <code>0.75</code>.
     *
     * @param   identityComparator the comparator used to compare objects and
     *                          obtain hash codes.
     */
    public NdHashMap(NdIdentityComparator identityComparator) {
	this(identityComparator, 101, (float)0.75);
    }

    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor, which is <code>101</code> and <code>0.75</code>.
     * The identity comparator that is used
     * to compare objects and obtain hash codes is the one returned by
     * {@link NdDotNETLib#getIdentityComparator()}.
     */
    public NdHashMap() {
	// The comparator comes from NdDotNETLib at construction time, so each map keeps whichever
	// comparator was current when it was built.
	this(NdDotNETLib.getIdentityComparator(), 101, (float)0.75);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial 
     * capacity and default load factor, which is <code>0.75</code>.
     * The identity comparator that is used
     * to compare objects and obtain hash codes is the one returned by
     * {@link NdDotNETLib#getIdentityComparator()}.
     *
     * @param initialCapacity the initial capacity of the hashtable.
     * @exception IllegalArgumentException if the initial capacity is less
     *              than zero.
     */
    public NdHashMap(int initialCapacity) {
	this(NdDotNETLib.getIdentityComparator(), initialCapacity, 0.75f);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial 
     * capacity and the specified load factor.
     * The identity comparator that is used
     * to compare objects and obtain hash codes is the one returned by
     * {@link NdDotNETLib#getIdentityComparator()}.
     *
     * @param initialCapacity the initial capacity of the hashtable.
     * @param loadFactor the load factor of the hashtable.
     * @exception IllegalArgumentException  if the initial capacity is less
     *              than zero, or if the load factor is nonpositive.
     */
    public NdHashMap(int initialCapacity, float loadFactor) {
	this(NdDotNETLib.getIdentityComparator(), initialCapacity, loadFactor);
    }

    /**
     * Returns the number of keys in this hashtable.
     *
     * @return the number of keys in this hashtable.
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
     * @see     Enumeration
     * @see     #elements()
     */
    @Override
    public Enumeration keys() {
	return new HashMapEnumerator(buckets, true);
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
    public Enumeration elements() {
  	return new HashMapEnumerator(buckets, false);
    }

    /**
     * Tests if some key maps into the specified value in this hashtable.
     * This operation is more expensive than the <code>containsKey</code>
     * method.
     *
     * @param      value   a value to search for, may be <code>null</code>.
     * @return     <code>true</code> if and only if some key maps to the
     *             <code>value</code> argument in this hashtable as 
     *             determined by the identity comparator;
     *             <code>false</code> otherwise.
     * @see        #containsKey(Object)
     */
    @Override
    public boolean containsValue(Object value) {
	// The array is read into a local once, so the scan uses a single table for the whole loop.
	HashMapEntry[] buckets = this.buckets;
	int bucketCount = buckets.length;

	while (bucketCount-- > 0) {
	    for (HashMapEntry bucketChain = buckets[bucketCount]; bucketChain != null; bucketChain = bucketChain.next) {
		// A null value is matched by reference only; the comparator is called only when both sides
		// are non-null.
		if (value == null) {
		    if (bucketChain.value == null)
			return true;
		} else {
		    if (bucketChain.value != null) {
			if (identityComparator.areIdentical(bucketChain.value, value)) {
			    return true;
			}
		    }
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
     * @see     #containsValue(Object)
     */
    @Override
    public boolean containsKey(Object key) {
        // A null key is replaced by the shared sentinel, so it hashes and compares like any other
        // key and never reaches the comparator as null.
        if (key==null) {
            key = nullKeySentinel;
        }
	HashMapEntry[] buckets = this.buckets;
	int   hash     = identityComparator.identityHashCode(key);
	// Masking the sign bit keeps the index non-negative; a hash of -1 becomes 0x7FFFFFFF before
	// the modulo.
	int   index    = (hash & 0x7FFFFFFF) % buckets.length;
	for (HashMapEntry bucketChain = buckets[index]; bucketChain != null; bucketChain = bucketChain.next) {
	    // The stored hash is compared first, so the comparator runs only on entries whose full
	    // hash matches.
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
    public Object get(Object key) {
        if (key==null) {
            key = nullKeySentinel;
        }

	HashMapEntry[] buckets = this.buckets;
	int   hash     = identityComparator.identityHashCode(key);
	int   index    = (hash & 0x7FFFFFFF) % buckets.length;
	for (HashMapEntry bucketChain = buckets[index]; bucketChain != null; bucketChain = bucketChain.next) {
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
	HashMapEntry[] oldBuckets = buckets;
   
	// Growth doubles plus one, keeping an odd bucket count; 101 buckets become 203, and a single
	// bucket becomes 3.
	int newCapacity = oldCapacity * 2 + 1;
	HashMapEntry[] newBuckets = new HashMapEntry[newCapacity];

	// The threshold is reset before the entries move, so it always matches the new array length.
	threshold = (int)(newCapacity * loadFactor);
	buckets = newBuckets;

	int index = oldCapacity;
	while (index-- > 0) {
	    HashMapEntry bucketChain = oldBuckets[index];
	    // The next link is saved before the entry is relinked, because pushing the entry onto its
	    // new chain overwrites its next field.
	    while (bucketChain != null) {
	        HashMapEntry thisBucketChainEntry = bucketChain;
	        bucketChain = bucketChain.next;
	        // Each entry is placed with its stored hash, so the comparator is not called again
	        // while rehashing.
	        int thisIndex = (thisBucketChainEntry.hash & 0x7FFFFFFF) % newCapacity;
	        thisBucketChainEntry.next = newBuckets[thisIndex];
	        newBuckets[thisIndex] = thisBucketChainEntry;
	    }
	}
    }

    /**
     * Maps the specified <code>key</code> to the specified 
     * <code>value</code> in this hashtable. Both the key and the value
     * may be <code>null</code>. <p>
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
     * @see     #get(Object)
     * @see     #rehash()
     */
    @Override
    public Object put(Object key, Object value) {
        // Storing the sentinel instead of null lets keys() and serialization map it back to null
        // through unmaskNullKey.
        if (key==null) {
            key = nullKeySentinel;
        }
	HashMapEntry[] buckets = this.buckets;
	int   hash     = identityComparator.identityHashCode(key);
	int   index    = (hash & 0x7FFFFFFF) % buckets.length;
	for (HashMapEntry bucketChain = buckets[index]; bucketChain != null; bucketChain = bucketChain.next) {
	    // An existing key keeps its entry and only the value is replaced, so count does not change
	    // and no rehash happens.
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
	    // After rehash the bucket index computed above is stale, so the insert restarts from the
	    // top against the new array.
	    return put(key, value);
	}

	// Creates the new entry.
	HashMapEntry bucketChain = new HashMapEntry();
	bucketChain.hash = hash;
	bucketChain.key = key;
	bucketChain.value = value;
	// New entries go to the head of the chain, so the most recently added key in a bucket is found
	// first.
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
    public Object remove(Object key) {
        if (key==null) {
            key = nullKeySentinel;
        }

	HashMapEntry[] buckets = this.buckets;
	int   hash     = identityComparator.identityHashCode(key);
	int   index    = (hash & 0x7FFFFFFF) % buckets.length;
	// The previous entry is tracked so a match in the middle of a chain can be unlinked; a match
	// at the head updates the bucket slot instead.
	HashMapEntry bucketChain = buckets[index];
	HashMapEntry lastChild = null;
	while (bucketChain != null) {
	    if (bucketChain.hash == hash) {
                if (identityComparator.areIdentical(bucketChain.key, key)) {
                    if (lastChild != null) {
                        lastChild.next = bucketChain.next;
                    } else {
                        buckets[index] = bucketChain.next;
                    }
                    count--;
                    // The removed entry's value is returned, which may be null, so a null result
                    // does not by itself show the key was absent.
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
    @Override
    public void clear() {
	// Clearing empties the slots but keeps the current length, so capacity and threshold stay at
	// their grown size.
	HashMapEntry[] buckets = this.buckets;
	int index = buckets.length;
	while (--index >= 0) {
	    buckets[index] = null;
	}
	count = 0;
    }
    
    /**
     * For API compatibility with StaleAwareDictionary; does nothing.
     */
    @Override
    public void clearStaleEntries() {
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
	    NdHashMap t = (NdHashMap)super.clone();
	    // Each chain is copied entry by entry, so the clone can be changed without affecting this
	    // map, while keys and values stay shared.
	    t.buckets = new HashMapEntry[buckets.length];
	    int index = buckets.length;
	    while (index-- > 0) {
	        t.buckets[index] = (buckets[index]!=null) ? (HashMapEntry)buckets[index].clone(): null;
	    }

	    return t;
	} catch (CloneNotSupportedException e) {
	    // this shouldn't happen, since we are cloneable
	    throw new InternalError();
	}
    }

    /**
     * Returns a rather long string representation of this hashtable.
     *
     * @return  a string representation of this hashtable.
     */
    @Override
    public String toString() {
	// The loop runs size() times and relies on the enumerations yielding exactly count entries in
	// the same bucket order.
	int max = size() - 1;
	StringBuffer buf = new StringBuffer();
	Enumeration k = keys();
	Enumeration e = elements();
	buf.append("{");

	for (int i = 0; i <= max; i++) {
	    // String.valueOf is used because null keys and values are allowed and would fail on a
	    // direct toString call.
	    String s1 = String.valueOf(k.nextElement());
	    String s2 = String.valueOf(e.nextElement());
	    buf.append(s1).append("=").append(s2);
	    if (i<max) {
		buf.append(", ");
	    }
	}
	buf.append("}");
	return buf.toString();
    }
    
    private static final class HashMapEntry {
	int     hash;
	Object  key;
	Object  value;
	HashMapEntry  next;
	@Override
	public Object clone() {
	    HashMapEntry cloned = new HashMapEntry();
	    cloned.hash = this.hash;
	    cloned.key = this.key;
	    cloned.value = this.value;
	    // The clone recurses down the chain, so call depth grows with chain length.
	    cloned.next = (this.next != null) ? (HashMapEntry)this.next.clone() : null;
	    return cloned;
	}
    }

    /**
     * The enumerator walks the bucket array it was given from the last index down; after a rehash
     * it still holds the old array and no longer follows the map.
     */
    private static final class HashMapEnumerator implements Enumeration {
	boolean returnKeys;
	int index;
	HashMapEntry[] table;
	HashMapEntry current;

	HashMapEnumerator(HashMapEntry[] table, boolean returnKeys) {
	    this.table = table;
	    this.returnKeys = returnKeys;
	    this.index = table.length;
	}

	@Override
	public boolean hasMoreElements() {
	    // A pending entry from a previous call is reported first, so repeated hasMoreElements
	    // calls do not skip entries.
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
	    // Bucket search runs here too, so nextElement works without a preceding hasMoreElements
	    // call.
	    if (current == null) {
		while ((index-- > 0) && ((current = table[index]) == null));
	    }
	    if (current != null) {
		HashMapEntry tmp = current;
		current = current.next;
                // Keys pass through unmaskNullKey so callers see null rather than the internal
                // sentinel; values are returned as stored.
                return (returnKeys) ? unmaskNullKey(tmp.key) : tmp.value;
	    }
	    throw new NoSuchElementException("HashMapEnumerator"); //$NON-NLS-1$
	}
    }
        
    
    static Object unmaskNullKey(Object key) {
        // The sentinel is compared by reference, so only the map's own sentinel object is turned
        // back into null.
        return (key == nullKeySentinel) ? null : key;
    }
        
    
    /**
     * The sentinel is written out as null because it is a static object that cannot keep its
     * identity across a stream; readObject puts it back through put.
     */
    private synchronized void writeObject(ObjectOutputStream s)
                                                     throws IOException {
	// Write out the comparator, threshold and load factor
	s.defaultWriteObject();

	// Write out number of buckets
	s.writeInt(buckets.length);

	// Write out size (number of Mappings)
	s.writeInt(count);

	// Write out keys and values (alternating); the null key sentinel is written as null
	for (int index=buckets.length-1; index>=0; index--) {
	    HashMapEntry entry = buckets[index];
	    while (entry != null) {
	        s.writeObject(unmaskNullKey(entry.key));
	        s.writeObject(entry.value);
	        entry = entry.next;
	    }
	}
    }
    
    /**
     * The comparator, threshold and load factor come from default serialization; buckets and count
     * are transient and rebuilt here.
     */
    private synchronized void readObject(ObjectInputStream s)
         throws IOException, ClassNotFoundException
    {
	// Read in the comparator, threshold and load factor
	s.defaultReadObject();

	// Read in number of buckets
	int numBuckets = s.readInt();

	// Read in size (number of Mappings)
	int size = s.readInt();

	// Reconstitute the Entries
	int capacity = (int)((size)*loadFactor) + (size)/20 + 3;
	// An even capacity is made odd, but only when it still exceeds the entry count.
	if (capacity > size && (capacity & 1) == 0)
	    capacity--;
	// The capacity is capped at the bucket count that was written, so the rebuilt table is never
	// larger than the original.
	if (numBuckets > 0 && capacity > numBuckets)
	    capacity = numBuckets;
	buckets = new HashMapEntry[capacity];
	// count starts at zero because each put below increments it, and put may rehash as the table
	// fills.
	count = 0;
	    
	for (; size > 0; size--) {
	    Object key   = s.readObject();
	    Object value = s.readObject();		
	    // Keys read back as null go through put, which replaces them with this runtime's sentinel.
	    put(key, value);
	} 

    }

    
    /**
     * The hash table buckets.
     */
    private transient HashMapEntry[] buckets;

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

    
    /**
     * This is a placeholder for null keys, avoiding special case stuff.
     */
    private static Object nullKeySentinel = new Object();

    /**
     * NdHashtable uses the same serial version value, so the two classes cannot be told apart by
     * this number.
     */
    static final long serialVersionUID = 3730136037990055576L; 
    
}
