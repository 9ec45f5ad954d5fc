/*
 * Provides a chained hash table whose entries hold their keys through WeakReference objects
 * registered with the queue from getQueue. Values, cached hashes and chain links are held
 * strongly. The newTable and newEntry overrides make every bucket array and entry a WeakEntry.
 * Once a key is only weakly reachable, the collector clears it and may enqueue its reference on
 * that queue, without waiting for memory pressure.
 */
package com.quarilix.objects.java2;

import com.quarilix.objects.base.ChainedHashtable;

public class WeakHashtable
     extends AbstractWeakHashMap
    {

        public WeakHashtable(int initialCapacity, float loadFactor)
            {
                super(initialCapacity, loadFactor);
            }

        public WeakHashtable(int initialCapacity)
            {
                super(initialCapacity);
            }

        public WeakHashtable()
            {
            }

        /**
         * elements and keys both build an EntryEnumerator over the bucket array from getTable;
         * they differ only in the flag, false for elements and true for keys.
         */
        public java.util.Enumeration elements()
            {
                return new ChainedHashtable.EntryEnumerator(getTable(), false);
            }

        public java.util.Enumeration keys()
            {
                return new ChainedHashtable.EntryEnumerator(getTable(), true);
            }

        /**
         * Overrides the array factory so every bucket array holds WeakEntry objects.
         */
        @Override
        protected ChainedHashtable.Entry[] newTable(int size)
            {
                return new WeakEntry[size];
            }

        /**
         * Passes the map's reference queue to each new entry, so that the entry can be enqueued
         * once its key is cleared.
         */
        @Override
        protected ChainedHashtable.Entry newEntry(Object key, Object value, int hash, ChainedHashtable.Entry next)
            {
                return new WeakEntry(key, value, getQueue(), hash, next);
            }

        /**
         * The key lives only as the weak referent, so getKey returns null after clearing, while
         * value, hash and next remain ordinary fields.
         */
        private static class WeakEntry extends java.lang.ref.WeakReference
                implements ChainedHashtable.Entry
            {

                WeakEntry(Object key, Object value, java.lang.ref.ReferenceQueue queue, int hash, ChainedHashtable.Entry next)
                    {
                        super(key, queue);
                        this.value = value;
                        this.hash = hash;
                        this.next = next;
                    }


                public Object getKey()
                    {
                        return get();
                    }

                public Object getValue()
                    {
                        return value;
                    }

                public Object setValue(Object value)
                    {
                        Object oldValue = this.value;
                        this.value = value;
                        return oldValue;
                    }

                /**
                 * Returns the hash stored at construction, which is still available after the key
                 * has been cleared.
                 */
                public int getHash()
                    {
                        return hash;
                    }

                public ChainedHashtable.Entry getNextEntry()
                    {
                        return next;
                    }

                public void setNextEntry(ChainedHashtable.Entry next)
                    {
                        this.next = next;
                    }

                /**
                 * Equal only to another WeakEntry whose key, compared after unmaskNull, and value
                 * both match with null-aware equality.
                 */
                public boolean equals(Object o)
                    {
                        if (o == this)
                            {
                                return true;
                            } else if (!(o instanceof WeakEntry))
                            {
                                return false;
                            } else
                            {
                                WeakEntry other = (WeakEntry) o;
                                Object keyl = unmaskNull(getKey());
                                Object keyr = unmaskNull(other.getKey());
                                if (keyl == keyr || keyl != null && keyl.equals(keyr))
                                    {
                                        Object value = getValue();
                                        Object valueOther = other.getValue();
                                        return value == valueOther || value != null && value.equals(valueOther);
                                    } else
                                    {
                                        return false;
                                    }
                            }
                    }

                /**
                 * Uses the raw key hash XOR the value hash, with 0 for null. For example, key hash
                 * 12 and value hash 10 give 6, and a cleared key leaves just the value hash.
                 */
                public int hashCode()
                    {
                        Object key = getKey();
                        Object value = getValue();
                        return (key != null ? key.hashCode() : 0) ^ (value != null ? value.hashCode() : 0);
                    }

                public String toString()
                    {
                        return (new StringBuilder()).append(unmaskNull(getKey())).append("=").append(getValue()).toString();
                    }

                private Object value;
                private int hash;
                private ChainedHashtable.Entry next;
            }

    }
