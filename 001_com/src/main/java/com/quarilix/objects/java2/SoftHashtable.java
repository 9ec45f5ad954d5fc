/*
 * Provides a chained hash table whose entries refer to their keys through SoftReference objects
 * registered with the queue from getQueue. Values, cached hashes and chain links are held
 * strongly. The newTable and newEntry overrides make every bucket array and entry a SoftEntry. The
 * garbage collector may clear a softly held key when memory runs short, and the cleared reference
 * can then be enqueued on that queue.
 */
package com.quarilix.objects.java2;

import com.quarilix.objects.base.ChainedHashtable;

public  class SoftHashtable
     extends AbstractWeakHashMap
    {

        public SoftHashtable(int initialCapacity, float loadFactor)
            {
                super(initialCapacity, loadFactor);
            }

        public SoftHashtable(int initialCapacity)
            {
                super(initialCapacity);
            }

        public SoftHashtable()
            {
            }

        /**
         * Both enumerations walk the current bucket array from getTable with EntryEnumerator;
         * elements passes false and keys passes true, and that flag is their only difference.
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
         * Overrides the array factory so bucket arrays are created as SoftEntry arrays.
         */
        @Override
        protected ChainedHashtable.Entry[] newTable(int size)
            {
                return new SoftEntry[size];
            }

        /**
         * Each new entry registers its key with the map's reference queue, so clearing that key
         * can enqueue the entry.
         */
        @Override
        protected ChainedHashtable.Entry newEntry(Object key, Object value, int hash, ChainedHashtable.Entry next)
            {
                return new SoftEntry(key, value, getQueue(), hash, next);
            }

        /**
         * The key is the reference's referent, so getKey returns null once the collector has
         * cleared it, while value, hash and next are ordinary fields that keep working afterwards.
         */
        private static class SoftEntry extends java.lang.ref.SoftReference
                implements ChainedHashtable.Entry
            {

                SoftEntry(Object key, Object value, java.lang.ref.ReferenceQueue queue, int hash, ChainedHashtable.Entry next)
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
                 * Returns the hash fixed at construction, which stays usable after the key is
                 * cleared.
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
                 * Compares keys after unmaskNull and then values with null-aware equality; only
                 * another SoftEntry can be equal.
                 */
                public boolean equals(Object o)
                    {
                        if (o == this)
                            {
                                return true;
                            } else if (!(o instanceof SoftEntry))
                            {
                                return false;
                            } else
                            {
                                SoftEntry other = (SoftEntry) o;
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
                 * XORs the raw key and value hashes, using 0 for null. For example, key hash 6 and
                 * value hash 3 give 5, and after the key is cleared only the value hash remains.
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
