package com.quarilix.objects.java2;

import com.quarilix.objects.base.ChainedHashtable;

import java.lang.ref.ReferenceQueue;

/**
 * A chained hashtable whose entries are enqueued on a reference queue once stale.
 * Stale entries are expunged when size(), get(), containsKey() or clearStaleEntries() are called.
 */
public abstract class AbstractWeakHashMap extends ChainedHashtable {

	private final ReferenceQueue queue = new ReferenceQueue();

	/**
	 * Constructs an empty map with the specified initial
	 * capacity and load factor.
	 *
	 * @param  initialCapacity   the initial capacity
	 * @param  loadFactor        the load factor
	 */
	public AbstractWeakHashMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * Constructs an empty map with the specified initial
	 * capacity and the default load factor.
	 *
	 * @param   initialCapacity   the initial capacity.
	 */
	public AbstractWeakHashMap(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Constructs an empty map with the default capacity and load factor.
	 */
	public AbstractWeakHashMap() {
		super();
	}

	/**
	 * Returns the number of key-value mappings in this map.
	 * This result is a snapshot, and may not reflect unprocessed
	 * Entry removals pending in the queue.
	 *
	 * @return The number of key-value mappings in this map.
	 */
	public int size() {
		// Stale entries are removed first, so the count excludes entries already enqueued but can
		// still include ones cleared after this call.
		expungeStaleEntries();
		return super.size();
	}
	
	protected int baseSize() {
		// Raw count that skips expunging; expungeStaleEntries uses it to avoid recursing through
		// size().
		return super.size();
	}

	protected ReferenceQueue getQueue() {
		return queue;
	}
	
	/**
	 * Expunges stale entries from the table.
	 */
	public void clearStaleEntries() {
		expungeStaleEntries();
	}
	
	/**
	 * Expunges stale entries from the table.
	 */
	protected void expungeStaleEntries() {
		Entry e;
		// Every polled reference is an Entry of this table; its stored hash locates its bucket
		// without needing the now-cleared key.
		while ( (e = (Entry)queue.poll()) != null) {
			int h = e.getHash();
			Entry table[] = super.getTable();
			int index = indexFor(h, table.length);
			Entry pred = table[index];
			Entry p = pred;
			while (p != null) {
				Entry next = p.getNextEntry();
				if (p == e) {
					// Removing the bucket head replaces the table slot; otherwise the predecessor
					// is relinked around the entry.
					if (pred == e) {
						table[index] = next;
					} else {
						pred.setNextEntry(next);
					}
					// The dead entry's links and value are cleared so it holds nothing reachable
					// once removed.
					e.setNextEntry(null);
					e.setValue(null);
					// The count drops only when the entry is still found in its chain; an entry
					// already gone is skipped without changing the count.
					this.setCount(baseSize()-1);
					break;
				}
				pred = p;
				p = next;
			}
		}
	}

	/**
	 * Returns the value to which the specified key is mapped in this weak
	 * hash map, or null if the map contains no mapping for this key.  A
	 * return value of null does not necessarily indicate that the map contains no mapping
	 * for the key; it is also possible that the map explicitly maps the key to null.
	 * The containsKey method may be used to distinguish these two cases.
	 *
	 * @param key the key whose associated value, if any, is to be returned.
	 * @return the value to which this map maps the specified key, or null if the map contains no mapping for this key.
	 */
	public Object get(Object key) {
		expungeStaleEntries();
		return this.getFromTable(key, this.getTable());
	}

	/**
	 * Returns the map entry to which the specified key is mapped in this weak
	 * hash map, or null if the map contains no mapping for this key.
	 *
	 * @param key the key whose associated entry, if any, is to be returned.
	 * @return the map entry to which this map maps the specified key, or null if the map contains no mapping for this key.
	 */
	protected Entry getEntry(Object key) {
		expungeStaleEntries();
		return this.findEntry(key, this.getTable());
	}

	/**
	 * Returns true if this weak hash map contains a mapping for
	 * the specified key.
	 *
	 * @param	key   possible key.
	 * @return  true if the specified object is a key in this map.
	 */
	public boolean containsKey(Object key) {
		return getEntry(key) != null;
	}

    /**
     * Removes all mappings from this map.
     */
    public void clear() {
		// clear out ref queue. We don't need to expunge entries
		// since table is getting cleared.

		ReferenceQueue myQueue = this.getQueue();
		// Pending references are drained before and after clearing, so no entry from the old table
		// is expunged against the emptied one.
		while (myQueue.poll() != null) {
        }
        Entry[] table = this.getTable();
        for (int i = 0; i < table.length; i++)
            table[i] = null;
        this.setCount(0);
        // clear out ref queue again just in case some entries sneaked in
        while (myQueue.poll() != null) {
        }
    }
    
}
