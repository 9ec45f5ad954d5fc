/*
 * Implements a chained hash table as a Dictionary whose key hashing and matching come from an
 * NdIdentityComparator rather than equals and hashCode. Each bucket is a singly linked list of
 * Entry nodes that cache their key's hash, so rehash can move nodes without asking the comparator
 * again. A null key is stored as the private NULL_KEY sentinel and turned back into null by
 * unmaskNull when keys are enumerated or serialized; null values are stored as given.
 * Serialization writes the key/value pairs and rebuilds the table through put.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class NdHashMap extends Dictionary
                            implements Cloneable, Serializable {

   /**
    * A capacity of 0 becomes 1 so the modulo in lookups never divides by zero; with the defaults,
    * 101 buckets at 0.75 give a threshold of (int)75.75 = 75.
    */
   public NdHashMap(NdIdentityComparator newComparator, int initialCapacity, float loadFactor) {
      super();
      if (newComparator == null) 
        throw new NullPointerException(NdStrings.getString("ComparatorCannotBeNull"));
      comparator = newComparator;

      if ((initialCapacity < 0) || (loadFactor <= 0.0)) {
          throw new IllegalArgumentException();
      }
      if (initialCapacity==0)
          initialCapacity = 1;
      this.loadFactor = loadFactor;
      buckets = new Entry[initialCapacity];
      threshold = (int)(initialCapacity * loadFactor);
  }

   public NdHashMap(NdIdentityComparator newComparator, int initialCapacity) {
      this(newComparator, initialCapacity, 0.75f);
   }

   public NdHashMap(NdIdentityComparator newComparator) {
      this(newComparator, 101, 0.75f);
   }

   public NdHashMap() {
      this(NdDotNETLib.getIdentityComparator(), 101, 0.75f);
   }

   public NdHashMap(int initialCapacity) {
      this(NdDotNETLib.getIdentityComparator(), initialCapacity);
   }

   public NdHashMap(int initialCapacity, float loadFactor) {
      this(NdDotNETLib.getIdentityComparator(), initialCapacity, loadFactor);
   }

  public int size() {
    return count;
  }

  public boolean isEmpty() {
    return count == 0;
  }

  public Enumeration keys() {
    return new Enumerator(buckets, true);
  }

  public Enumeration elements() {
      return new Enumerator(buckets, false);
  }

  /**
   * Scans every bucket, so cost grows with capacity as well as size; a null argument matches only
   * stored nulls, and the comparator never sees a null value.
   */
  public boolean contains(Object value) {
	 int i = buckets.length;
	 Entry tab[] = buckets;
        while (i-- > 0) {
	    for (Entry e = tab[i] ; e != null ; e = e.next) {
		if (value==null ?
			e.value==null :
			(e.value!=null && comparator.areIdentical(e.value, value))) {
		    return true;
		}
	    }
	}
	return false;
  }

  public boolean containsKey(Object key) {
	 if (key==null)
	     key=NULL_KEY;

  	 Entry tab[] = buckets;
	 int hash = comparator.identityHashCode(key);
        // Masking clears the sign bit so a negative hash still yields a valid index: -5 becomes
        // 2147483643, which is bucket 29 of 101.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index] ; e != null ; e = e.next) {
	    if ((e.hash == hash) && comparator.areIdentical(e.key, key)) {
		return true;
	    }
	}
        return false;
  }

  public Object get(Object key) {
	 if (key==null)
	     key=NULL_KEY;

	 Entry tab[] = buckets;
	 int hash = comparator.identityHashCode(key);
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index] ; e != null ; e = e.next) {
	    if ((e.hash == hash) && comparator.areIdentical(e.key, key)) {
		return e.value;
	    }
	}
	// null means either a missing key or a key mapped to null; containsKey tells them apart.
	return null;
    }

	protected void rehash() {
		 int oldCapacity = buckets.length;
		 Entry oldTable[] = buckets;

        // Capacity grows as 2n+1, so 101 becomes 203 with threshold (int)152.25 = 152; nodes are
        // relinked rather than copied.
        int newCapacity = oldCapacity * 2 + 1;
	    Entry newTable[] = new Entry[newCapacity];

	    threshold = (int)(newCapacity * loadFactor);
	    buckets = newTable;


        for (int i = oldCapacity ; i-- > 0 ;) {
	    for (Entry old = oldTable[i] ; old != null ; ) {
	  	  Entry e = old;
	        old = old.next;

	        int index = (e.hash & 0x7FFFFFFF) % newCapacity;
	        e.next = newTable[index];
	        newTable[index] = e;
		}
	}
    }

    public Object put(Object key, Object value) {
	 if (key==null)
	     key=NULL_KEY;

        // Makes sure the key is not already in the hashtable.
	 Entry tab[] = buckets;
	 int hash = comparator.identityHashCode(key);
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index] ; e != null ; e = e.next) {
	    if ((e.hash == hash) && comparator.areIdentical(e.key, key)) {
		Object old = e.value;
		e.value = value;
		return old;
	    }
	}

	 // Reached only for a new key, so replacing a value never grows the table; after rehash, tab
	 // and index still point at the old array, which is why insertion restarts through put.
	 if (count >= threshold) {
	    // Rehash the table if the threshold is exceeded
	    rehash();
	 
           return put(key, value);
	}

	// Creates the new entry.
	 Entry e = new Entry();
	e.hash = hash;
	e.key = key;
	e.value = value;
	e.next = tab[index];
	tab[index] = e;
	count++;
	return null;
    }

    public Object remove(Object key) {
	 if (key==null)
	     key=NULL_KEY;

	 Entry tab[] = buckets;
	 int hash = comparator.identityHashCode(key);
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index], prev = null ; e != null ; prev = e, e = e.next) {
	    if ((e.hash == hash) && comparator.areIdentical(e.key, key)) {
		if (prev != null) {
		    prev.next = e.next;
		} else {
		    tab[index] = e.next;
		}
		count--;
		return e.value;
	    }
	}
	return null;
    }

    public void clear() {
        Entry tab[] = buckets;
        for (int index = tab.length; --index >= 0; )
            tab[index] = null;
        count = 0;
    }

	/**
	 * The copy gets its own bucket array and Entry chains, so puts and removes on one map leave
	 * the other alone, but keys, values and the comparator are shared.
	 */
	public synchronized Object clone() {
		try {
			NdHashMap t = (NdHashMap) super.clone();
			t.buckets = new Entry[buckets.length];
			for (int i = buckets.length; i-- > 0; ) {
				t.buckets[i] =
					(buckets[i] != null)
					? (Entry) buckets[i].clone() : null;
			}
			return t;
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			throw new InternalError();
		}
	}

	public String toString() {
		// Pairs line up because keys() and elements() walk the same array in the same order; an
		// empty map gives {}.
		int max = size() - 1;
		StringBuffer buf = new StringBuffer();
		Enumeration k=keys();
		Enumeration e=elements();
		buf.append("{");

		for (int i = 0; i <= max; i++) {
			String s1 = String.valueOf(k.nextElement());
			String s2 = String.valueOf(e.nextElement());
			buf.append(s1 + "=" + s2);
			if (i<max) buf.append(", ");
		}
  		buf.append("}");
  		return buf.toString();
	}

    private synchronized void writeObject(ObjectOutputStream s)
         throws IOException {
        // Write out the comparator, threshold and loadFactor
        s.defaultWriteObject();

        // Write out number of buckets
        s.writeInt(buckets.length);

        // Write out size (number of Mappings)
	  s.writeInt(count);

        // For each entry...
        for (int index = buckets.length-1; index >= 0; index--) {
	     Entry entry = buckets[index];

            while (entry != null) {
                // The sentinel never enters the stream: a null key is written as null and
                // readObject's put masks it again.
                s.writeObject(unmaskNull(entry.key));
                s.writeObject(entry.value);
                entry = entry.next;
            }
        }
    }

    private synchronized void readObject(ObjectInputStream s)
         throws IOException, ClassNotFoundException {
        // Read in the comparator, threshold and loadFactor
        s.defaultReadObject();

        // Read the number of buckets 
        int numBuckets = s.readInt();

        // Read size (number of Mappings)
        int size = s.readInt();

        // Allocate the bucket array;
        int tabSize = ((int)(size * loadFactor)) + (size/20) + 3;
        if (tabSize > size && ((tabSize & 1) == 0))
            tabSize--;
        if (numBuckets > 0 && tabSize > numBuckets)
            tabSize = numBuckets;
        buckets = new Entry[tabSize];

        // Set the entry count to 0
        count = 0;

        // Read the keys and values, and put the mappings in the hashtable
        for (; size > 0; size--) {
            Object key = s.readObject();
	     Object value = s.readObject();
            put(key, value);
        }
    }

    private NdIdentityComparator comparator; 
    private transient Entry buckets[]; 
    private transient int count; 
    private int threshold; 
    private float loadFactor; 
    static final long serialVersionUID = 3730136037990055576L;
    // Stands in for a null key inside the table
    private static Object NULL_KEY = new Object();

    /**
     * The cached hash lets lookups reject a node by an int compare before calling areIdentical.
     */
    private static final class Entry {
        int hash;
	 Object key;
	  Object value;
	 Entry next;

        public Object clone() {
	     Entry entry = new Entry();
            entry.hash = hash;
            entry.key =  key; // Shallow Copy
            entry.value = value;
            entry.next = (next==null ? null : (Entry) next.clone());
            return entry;
        }
    }

    private static final class Enumerator implements Enumeration {
	Enumerator(Entry table[], boolean keys) {
	    this.table = table;
	    this.returnKeys = keys;
            this.index = table.length;
	}

        public boolean hasMoreElements() {
            // A non-empty bucket found here stays in currentEntry, so nextElement returns it
            // without scanning again.
            if (currentEntry!=null)
                return true;

            while (index-- > 0)
                if ((currentEntry = table[index]) != null)
                    return true;
		return false;
	}

        public Object nextElement() {
            // Works without a prior hasMoreElements call by doing the same downward scan, throwing
            // NoSuchElementException once every bucket is exhausted.
            if (currentEntry==null) {
                while ((index-- > 0) && ((currentEntry = table[index]) == null));
            }
            if (currentEntry != null) {
                Entry e = currentEntry; currentEntry = e.next;
                return returnKeys ? unmaskNull(e.key) : e.value;
            } else
                throw new NoSuchElementException("HashMapEnumerator");
	}
	
	boolean returnKeys;
	int index;
	Entry table[];
	Entry currentEntry;
    }

    static Object unmaskNull(Object key) {
        return (key == NULL_KEY ? null : key);
    }

}
