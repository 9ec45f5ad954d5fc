package com.quarilix.objects.base;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Chained hashtable base that is aware of stale entries. Subclasses supply the entry and table implementations and the
 * expunging of stale entries. Static functions are provided to retrieve items from a given entry table.
 */
public abstract class ChainedHashtable extends Dictionary implements StaleAwareDictionary
{
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////	Static Initialization
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // The default initial capacity.
  private static final int DEFAULT_CAPACITY = 16;

  // The maximum capacity, 2 to the 30th power.
  private static final int MAXIMUM_CAPACITY = 1 << 30;

  // The default load factor.
  private static final float DEFAULT_LOAD_FACTOR = 0.75F;

  // Stands in for null keys, since keys are hashed with hashCode.
  private static final Object NULL_KEY = new Object();

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////	Instance data
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // The load factor.
  private final float loadFactor;
  // The total number of mappings in the hash table.
  private int count;
  // The table, resized as necessary.
  private Entry[] table;
  // The next size value at which to resize (capacity * load factor).
  private int threshold;

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////	Construction/Finalization/Dispose
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Creates the table with the given initial capacity and load factor.
  public ChainedHashtable(int initialCapacity, float loadFactor)
  {
    // Make sure the initial capacity is positive.
    if (initialCapacity < 0)
    {
      // A negative capacity is rejected, while zero is accepted and becomes a table of length 1.
      throw new IllegalArgumentException(NdStrings.formatWith1("IllegalInitialCapacity",
        new Integer(initialCapacity)));
    }
    // Limit the capacity the maximum
    if (initialCapacity > MAXIMUM_CAPACITY)
    {
      // Clamping keeps the doubling loop below from shifting past 1 << 30 into a negative value.
      initialCapacity = MAXIMUM_CAPACITY;
    }
    // Make sure the load factor is valid.
    if ((loadFactor <= 0) || Float.isNaN(loadFactor))
    {
      // The NaN check is needed because NaN <= 0 is false and would otherwise slip through.
      throw new IllegalArgumentException(NdStrings.formatWith1("IllegalLoadFactor",
        new Float(loadFactor)));
    }
    // Increase the capacity to the next power of 2.
    int capacity = 1;
    // Rounding up keeps the length a power of two, which indexFor relies on; for example, 20
    // becomes 32.
    while (capacity < initialCapacity)
    {
      capacity <<= 1;
    }
    // Create the internal hash table.
    this.table = newTable(capacity);
    // Save the load factor.
    this.loadFactor = loadFactor;
    // Calculate the threshold using the load factor and capacity
    this.threshold = (int)((float)capacity * loadFactor);
  }

  // Creates the table with the given initial capacity and the default load factor.
  public ChainedHashtable(int initialCapacity)
  {
    this(initialCapacity, DEFAULT_LOAD_FACTOR);
  }

  // Creates the table with the default capacity and load factor.
  public ChainedHashtable()
  {
    this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////	Private and Protected methods
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Spreads the bits of the key's hash code.
  protected static int hash(Object key)
  {
    // Generate a 32-bit hash code from the object.
    int hash = key.hashCode();
    // These shifts spread high-order bits into the low bits, because indexFor keeps only the low
    // bits of the hash.
    hash += ~(hash << 9);
    hash ^= (hash >>> 14);
    hash += (hash << 4);
    return hash ^ (hash >>> 10);
  }

  // The key cannot be null because the hash uses hashCode to be calculated. Therefore, a default is needed otherwise
  // the hash would fail.
  protected static Object maskNull(Object key)
  {
    // Every public lookup masks its key first, so a null key becomes NULL_KEY and hash() never
    // calls hashCode on null.
    return (key == null ? NULL_KEY : key);
  }

  // Revert the default null mask to a real null on retreival to expose the original value. 
  protected static Object unmaskNull(Object key)
  {
    return (key == NULL_KEY ? null : key);
  }

  // Get the value associated with a key from a hash table passed as a parameter.
  protected static Object getFromTable(Object key, Entry[] table)
  {
    // Mask nulls with NULL_KEY 
    Object actualKey = maskNull(key);
    // Find the bucket for the hash.
    int hash = hash(actualKey), hashIndex = indexFor(hash, table.length);
    // Enumerate all the entries for this hash starting at this hash index.
    Entry nextEntry = table[hashIndex];
    while (nextEntry != null)
    {
      // Is the hash and the key the same? If so, then return the value.
      if ((nextEntry.getHash() == hash) && keyEquals(actualKey, nextEntry.getKey()))
      {
        return nextEntry.getValue();
      }
      // Get the next entry.
      nextEntry = nextEntry.getNextEntry();
    }
    // If the key is not found then return null.
    return null;
  }

  // Finds the hash entry for the specified key in the specified table.
  protected static Entry findEntry(Object key, Entry[] table)
  {
    // Mask nulls with NULL_KEY 
    Object actualKey = maskNull(key);
    // Find the bucket for the hash.
    int hash = hash(actualKey), hashIndex = indexFor(hash, table.length);
    // Enumerate all the entries for this hash starting at this hash index.
    Entry nextEntry = table[hashIndex];
    // At the end of this loop nextEntry will contain null if the query was not successful.
    while (nextEntry != null)
    {
      // The hash code may exactly match one, but since this could be an entirely different thing, the equality function
      // must be used.
      if ((nextEntry.getHash() == hash) && keyEquals(actualKey, nextEntry.getKey()))
      {
        break;
      }
      // Get the next entity on the chain.
      nextEntry = nextEntry.getNextEntry();
    }
    // Null means no entry matched; the caller gets the live entry and may change its value in
    // place.
    return nextEntry;
  }

  // Direct access to the entry table.
  protected final Entry[] getTable()
  {
    return table;
  }

  // Provide an accessor for the load factor.
  protected float getLoadFactor()
  {
    return this.loadFactor;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////	Public methods
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Returns the number of mappings.
  public int size()
  {
    return this.count;
  }

  // Update that count from subclasses after clearing stale entries.
  public final void setCount(int count)
  {
    // Subclasses must keep this equal to the number of linked entries after they expunge, or the
    // resize decisions drift.
    this.count = count;
  }

  // Accessors and mutators for the resize threshold.
  protected int getThreshold()
  {
    return this.threshold;
  }

  // Sets the count at which the table is rehashed.
  protected void setThreshold(int threshold)
  {
    this.threshold = threshold;
  }

  // Creates an entry for a key-value pair that is linked in front of the given next entry.
  protected abstract Entry newEntry(Object key, Object value, int hash, Entry next);

  // Two keys are equal if they are the same object or equal by equals.
  protected static boolean keyEquals(Object a, Object b)
  {
    // The first argument must not be null; callers pass the masked key, so that always holds.
    return (a == b) || a.equals(b);
  }

  // The table is always a power of 2. This function constrains a hash code to the table size so that we get the table
  // the index within the table bounds for a specified code.
  protected static int indexFor(int hashCode, int tableSize)
  {
    // Masking equals a modulo only for power-of-two sizes; with 16 buckets, a hash of 37 lands in
    // bucket 5.
    return hashCode & (tableSize - 1);
  }

  // Returns true for an empty hashtable
  public boolean isEmpty()
  {
    return size() == 0;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////	Private and Protected methods
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Move the entries of the old table into the new table, dropping entries whose key is null.
  protected void transfer(Entry[] oldTable, Entry[] newTable)
  {
    // Transfer the old table to the new table
    for (int index = 0; index < oldTable.length; index++)
    {
      // Chains are relinked at the head of the new bucket, so their order in a bucket can reverse.
      Entry entry = oldTable[index];
      // Null the old index position so it is ready for GC and not counted twice.
      oldTable[index] = null;
      // Loop until the list is enumerated.
      while (entry != null)
      {
        // Get the next chain entry before reassigning the current one.
        Entry next = entry.getNextEntry();
        // Null entries are immediately freed.
        if (entry.getKey() == null)
        {
          // The expunged value removes the old references so the entry is ready for GC.
          entry.setNextEntry(null);
          entry.setValue(null);
          // The count is reduced here so that size stays correct after stale entries are dropped
          // during a transfer.
          count--;
        }
        else
        {
          // Calculate the new index
          int newIndex = indexFor(entry.getHash(), newTable.length);
          // Transfer the reference to the new table
          entry.setNextEntry(newTable[newIndex]);
          newTable[newIndex] = entry;
        }
        // Advance to the next iterator
        entry = next;
      }
    }
  }

  // Maps the key to the value and returns the previous value, or null if there was none.
  public Object put(Object key, Object value)
  {
    // Mask nulls with NULL_KEY 
    Object actualKey = maskNull(key);
    // Build a hash from the mapped key.
    int hash = hash(actualKey);
    // Expunge stale entries before searching
    expungeStaleEntries();
    // Find the bucket for the hash.
    int hashIndex = indexFor(hash, table.length);
    // Enumerate all the entries for this hash starting at this hash index.
    Entry nextEntry = table[hashIndex];
    while (nextEntry != null)
    {
      // Look for an entry with the same hash and an equal key.
      if ((hash == nextEntry.getHash()) && keyEquals(actualKey, nextEntry.getKey()))
      {
        // Get the old value before it is overwritten so it can be returned.
        Object oldValue = nextEntry.getValue();
        // Storing the same object again still counts as an update and returns that same object.
        if (value != oldValue)
        {
          // Change the old value of the entry.
          nextEntry.setValue(value);
        }
        return oldValue;
      }
      // Get the next entry on the chain
      nextEntry = nextEntry.getNextEntry();
    }
    // Add the mapping to the table.
    table[hashIndex] = newEntry(actualKey, value, hash, table[hashIndex]);
    // Increase the count to enable automatic rehash.
    count++;
    // If the threshold is reached, then rehash.
    if (count >= getThreshold())
    {
      // The threshold is checked after the insert, so with 16 buckets and a 0.75 load factor the
      // twelfth entry doubles the table to 32.
      rehash(table.length * 2);
    }
    // If the key didn't previously exist in the map then return null.
    return null;
  }

  // Rehashes the table into a table of the new capacity. It is called when the threshold is reached.
  void rehash(int newCapacity)
  {
    // Expunge stale entries before rehashing
    expungeStaleEntries();
    // Get the old table to transfer it to a larger table.
    Entry[] oldTable = this.table;
    // If the capacity is already at the maximum then the table cannot grow.
    int oldCapacity = oldTable.length;
    // Raising the threshold to the maximum turns later rehash calls from put into no-ops at full
    // size.
    if (oldCapacity == MAXIMUM_CAPACITY)
    {
      // Modify the threshold to the max value so that no further rehash is requested.
      setThreshold(Integer.MAX_VALUE);
      return;
    }
    // Create a new table with the new capacity.
    Entry[] newTable = newTable(newCapacity);
    // Transfer the old table into the new table to increase its size. This function will also strip out null keys
    // in the old table.
    transfer(oldTable, newTable);
    // Fast assignment of the table and threshold
    this.table = newTable;
    // Keep the larger table if the count is at least half of the threshold.
    if (count >= (getThreshold() / 2))
    {
      // Calculate the new threshold using the capacity and the load factor.
      setThreshold((int)((float)newCapacity * getLoadFactor()));
    }
    else
    {
      // Enough entries were dropped that no resize is necessary.
      expungeStaleEntries();
      // Transfer the new table back into the old table.
      transfer(newTable, oldTable);
      // Resume the old table into operation.
      this.table = oldTable;
    }
  }

  // Removes the mapping for the key and returns its value, or null if there was none.
  public Object remove(Object key)
  {
    // Mask nulls with NULL_KEY 
    Object actualKey = maskNull(key);
    // Build a hash from the mapped key.
    int hash = hash(actualKey);
    // Expunge stale entries before searching
    expungeStaleEntries();
    // Find the bucket for the hash.
    int hashIndex = indexFor(hash, table.length);
    // The pair starts with prev equal to e, which marks that the match is still the bucket head
    // and needs no predecessor link.
    Entry prev = table[hashIndex], e = prev;
    while (e != null)
    {
      Entry next = e.getNextEntry();
      // Look for an entry with the same hash and an equal key.
      if ((hash == e.getHash()) && keyEquals(actualKey, e.getKey()))
      {
        // The removed entry keeps its next link; only its neighbours are relinked.
        count--;
        if (prev == e)
        {
          table[hashIndex] = next;
        }
        else
        {
          prev.setNextEntry(next);
        }
        return e.getValue();
      }
      prev = e;
      e = next;
    }
    return null;
  }

  /**
   * Reports whether any live entry holds an equal value; the search visits the buckets from last
   * to first.
   */
  public boolean containsValue(Object value)
  {
    // Handle the null value as a special case.
    if (value == null)
    {
      // A null value is compared by identity, because value.equals would throw on null.
      return containsNullValue();
    }
    // Expunge stale entries.
    expungeStaleEntries();
    // Get the table.
    Entry tab[] = table;
    // Simple loop through the table.
    for (int i = tab.length; i-- > 0;)
    {
      // Enumerate all used entries in this bucket.
      for (Entry e = tab[i]; e != null; e = e.getNextEntry())
      {
        if (value.equals(e.getValue()))
        {
          return true;
        }
      }
    }
    // The value didn't yield a valid result.
    return false;
  }

  // The search for containsValue if the value is a null.
  private boolean containsNullValue()
  {
    // Expunge stale entries.
    expungeStaleEntries();
    // Get the table.
    Entry tab[] = table;
    // Simple loop through the table.
    for (int i = tab.length; i-- > 0;)
    {
      // Enumerate all used entries in this bucket.
      for (Entry e = tab[i]; e != null; e = e.getNextEntry())
      {
        if ((e.getValue()) == null)
        {
          return true;
        }
      }
    }
    // The null value didn't yield any rows either.
    return false;
  }

  // This function constructs a table of the specified size to the implementing classes. The internal representation
  // of the table is up to the implementation class, so this method must be implemented by the derived classes.
  protected abstract Entry[] newTable(int size);

  // Removes stale entries from the table.
  protected abstract void expungeStaleEntries();

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////	Types
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // This entry enumerator supports the enumeration either over the keys or the elements of the table.
  public static final class EntryEnumerator implements Enumeration
  {
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////    Construction/Finalization/Dispose
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Enumerates the given table, over keys if keys is true, else over values.
    public EntryEnumerator(Entry[] table, boolean keys)
    {
      this.table = table;
      this.keys = keys;
      this.index = table.length;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////    Public methods
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Looks for more elements until it finds one or there are no more.
    public boolean hasMoreElements()
    {
      // The nextKey will be null until it is found.
      while (nextKey == null)
      {
        if (entry == null)
        {
          // Loop through the next entries looking for them non-null.
          while ((index-- > 0) && ((entry = table[index]) == null));
        }
        // If the entry is still null, then we have reached the end.
        if (entry == null)
        {
          return false;
        }
        // Get the next key to see if it is stale.
        nextKey = entry.getKey();
        // A null key is stale, therefore advance to the next entry on this list.
        if (nextKey == null)
        {
          // Stale entries are skipped without being removed, since the enumerator never changes
          // the table.
          entry = entry.getNextEntry();
        }
      }
      // If all the conditions held then the next element was found.
      return true;
    }

    // Retrieve the next element using the hasMoreElements function for confirmation. The result is the key or the
    // value of the entry.
    public Object nextElement()
    {
      // When nextKey is already set, hasMoreElements has positioned the entry, so the search is
      // not repeated.
      if ((nextKey == null) && (!hasMoreElements()))
      {
        throw new NoSuchElementException();
      }
      Entry et = entry;
      entry = entry.getNextEntry();
      // Construct the type of object to return based upon whether or not the enumeration is in key or element mode.
      Object result = (keys ? unmaskNull(nextKey) : et.getValue());
      // Clear the key so the next hasMoreElements call searches again.
      nextKey = null;
      // Return the result type.
      return result;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////    Fields
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // True if the entry enumerator is enumerating keys, otherwise it is enumerating elements. 
    private boolean keys;
    // Index of slot in table.
    private int index;
    // The table being enumerated, without checking for concurrent modifications.
    private Entry[] table;
    // The current entry on an implied chain.
    private Entry entry;
    // The key of the next entry, or null if it has not been found yet.
    private Object nextKey;
  }

  // This is the entry interface that must be implemented by all subclasses.
  public interface Entry
  {
    public Object getKey();

    public Object getValue();

    public Object setValue(Object value);

    public int getHash();

    public Entry getNextEntry();

    public void setNextEntry(Entry nextEntry);
  }
}
