/*
 * A string-to-string hash table with chained buckets. Key hashing and equality go through an
 * identity comparator from NdDotNETLib instead of the strings' own methods. Each lookup masks the
 * key's hash to non-negative and takes it modulo the table length to pick a bucket, then walks
 * that bucket's chain. put grows the table through rehash once count reaches threshold. The
 * comparator is transient, so it is rebuilt after deserialization or lazily by getComparator.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public
final class NdStringDictionary implements Serializable
{
  /**
   * Transient, so it is absent after deserialization until readObject or getComparator sets it
   * again.
   */
  private transient NdIdentityComparator comparator = NdDotNETLib.getIdentityComparator();

  /**
   * The hash table data.
   */
  private Entry table[];

  /**
   * The total number of entries in the hash table.
   */
  private int count;

  /**
   * Rehashes the table when count reaches this threshold.
   * 
   * @serial
   */
  private int threshold;

  /**
   * The load factor for the hashtable.
   * 
   * @serial
   */
  private float loadFactor;

  static final long serialVersionUID = -8329690770160824016L;

  private static final class Entry implements Serializable
  {
    /**
     * Caches the comparator's hash so rehash can re-bucket entries without calling the comparator
     * again.
     */
    int hash;

    String key;

    String value;

    Entry next;
  }


  private static final class EntryEnumerator implements Enumeration
  {
    boolean returnKeys;
    int index;
    Entry table[];
    Entry currentEntry;

    /**
     * Walks the array passed in at creation, so a later rehash that replaces the table is not
     * reflected here.
     */
    EntryEnumerator(Entry table[], boolean returnKeys)
    {
      this.table = table;
      this.returnKeys = returnKeys;
      this.index = table.length;
    }

    public boolean hasMoreElements()
    {
      if (currentEntry != null)
        return true;

      // The post-decrement visits buckets from the last index down to zero and leaves index on the
      // bucket just found.
      while (index-- > 0)
      {
        if ((currentEntry = table[index]) != null)
          return true;
      }
      return false;
    }

    public Object nextElement()
    {
      if (currentEntry == null)
      {
        // Lets nextElement work without a prior hasMoreElements call; once every bucket is
        // exhausted, currentEntry stays null and the exception below is thrown.
        while ((index-- > 0) && ((currentEntry = table[index]) == null))
          ;
      }
      if (currentEntry != null)
      {
        Entry e = currentEntry;
        currentEntry = e.next;
        return returnKeys ? (Object) e.key : (Object) e.value;
      }
      throw new NoSuchElementException("NdStringDictionaryEnumerator");
    }
  }


  public NdStringDictionary(int initialCapacity, float loadFactor)
  {
    if (initialCapacity <= 0 || loadFactor <= 0.0)
      throw new IllegalArgumentException();
    this.loadFactor = loadFactor;
    table = new Entry[initialCapacity];
    // With the defaults, 101 * 0.75 = 75.75 truncates to 75, so the 76th distinct key triggers the
    // first rehash.
    threshold = (int) (initialCapacity * loadFactor);
  }


  public NdStringDictionary(int initialCapacity)
  {
    this(initialCapacity, 0.75f);
  }

  public NdStringDictionary()
  {
    this(101, 0.75f);
  }

  protected
  NdIdentityComparator getComparator()
  {
    if (comparator == null)
      comparator = NdDotNETLib.getIdentityComparator();

    return comparator;
  }

  public int size()
  {
    return count;
  }

  public boolean isEmpty()
  {
    return count == 0;
  }

  public Enumeration keys()
  {
    return new EntryEnumerator(table, true);
  }

  public Enumeration elements()
  {
    return new EntryEnumerator(table, false);
  }

  public boolean contains(String value)
  {
    // Null values are rejected because get returns null for a missing key, so a stored null could
    // not be told apart from one.
    if (value == null)
      throw new NullPointerException();

    Entry table[] = this.table;

    // Values are not indexed, so this scans every bucket and chain.
    for (int i = table.length; i-- > 0;)
    {
      for (Entry e = table[i]; e != null; e = e.next)
      {
        if (getComparator().areIdentical(e.value, value))
          return true;
      }
    }
    return false;
  }

  public boolean containsKey(String key)
  {
    Entry table[] = this.table;
    int hash = getComparator().identityHashCode(key);
    // The mask clears the sign bit so a negative hash still yields a valid index; for example, -5
    // becomes 2147483643, which lands in bucket 29 of 101.
    int index = (hash & 0x7FFFFFFF) % table.length;

    for (Entry e = table[index]; e != null; e = e.next)
    {
      // Comparing the cached hash first skips the comparator call for chain entries that cannot
      // match.
      if (e.hash == hash && getComparator().areIdentical(e.key, key))
        return true;
    }
    return false;
  }

  public String get(String key)
  {
    Entry table[] = this.table;
    int hash = getComparator().identityHashCode(key);
    int index = (hash & 0x7FFFFFFF) % table.length;

    for (Entry e = table[index]; e != null; e = e.next)
    {
      if (e.hash == hash && getComparator().areIdentical(e.key, key))
        return e.value;
    }
    return null;
  }

  protected void rehash()
  {
    int oldCapacity = table.length;
    Entry oldTable[] = table;

    // Growing to 2n+1 keeps the capacity odd; 101 becomes 203, with a new threshold of 152.
    int newCapacity = oldCapacity * 2 + 1;
    Entry newTable[] = new Entry[newCapacity];

    threshold = (int) (newCapacity * loadFactor);
    table = newTable;

    for (int i = oldCapacity; i-- > 0;)
    {
      for (Entry old = oldTable[i]; old != null;)
      {
        Entry e = old;
        old = old.next;

        int index = (e.hash & 0x7FFFFFFF) % newCapacity;
        // Existing entries are relinked at the head of their new bucket rather than copied, which
        // reverses their order within each chain.
        e.next = newTable[index];
        newTable[index] = e;
      }
    }
  }

  public String put(String key, String value)
  {
    // Make sure the value is not null
    if (value == null)
    {
      throw new NullPointerException();
    }

    // Makes sure the key is not already in the hashtable.
    Entry tab[] = table;
    int hash = getComparator().identityHashCode(key);
    int index = (hash & 0x7FFFFFFF) % tab.length;
    for (Entry e = tab[index]; e != null; e = e.next)
    {
      if (e.hash == hash && getComparator().areIdentical(e.key, key))
      {
        String old = e.value;
        e.value = value;
        return old;
      }
    }

    // This runs only after the key was not found, so replacing an existing value never grows the
    // table.
    if (count >= threshold)
    {
      // Rehash the table if the threshold is reached
      rehash();

      // After rehash, tab and index refer to the old array, so put is called again to recompute
      // the bucket against the new table.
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

  public String remove(String key)
  {
    Entry tab[] = table;
    int hash = getComparator().identityHashCode(key);
    int index = (hash & 0x7FFFFFFF) % tab.length;

    for (Entry e = tab[index], prev = null; e != null; prev = e, e = e.next)
    {
      if (e.hash == hash && getComparator().areIdentical(e.key, key))
      {
        if (prev != null)
          prev.next = e.next;
        else
          tab[index] = e.next;

        // count is decremented only when an entry is actually unlinked; a missing key leaves it
        // unchanged and returns null.
        count--;
        return e.value;
      }
    }
    return null;
  }

  public void clear()
  {
    Entry table[] = this.table;
    int index = table.length;
    // Only the buckets are emptied; capacity and threshold stay as they were.
    while (--index >= 0)
    {
      table[index] = null;
    }
    count = 0;
  }


  public
  String toString()
  {
    // Pairs the i-th key with the i-th value, which holds because both enumerators walk the same
    // table in the same order; an empty table gives max -1 and prints "{}".
    int max = this.size() - 1;
    StringBuffer b = new StringBuffer();
    Enumeration k = this.keys();
    Enumeration e = this.elements();
    b.append("{");

    for (int i = 0; i <= max; i++)
    {
      String sk = k.nextElement().toString();
      String sv = e.nextElement().toString();
      b.append(sk + "=" + sv);

      if (i < max)
        b.append(", ");
    }

    b.append("}");
    return b.toString();
  }

  private synchronized void writeObject(ObjectOutputStream s) throws IOException
  {
    s.defaultWriteObject();
  }

  private synchronized void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException
  {
    s.defaultReadObject();
    // Restores the transient comparator, which defaultReadObject leaves null.
    comparator = NdDotNETLib.getIdentityComparator();
  }
}
