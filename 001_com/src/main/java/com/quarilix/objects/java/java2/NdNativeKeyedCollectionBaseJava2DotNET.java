/*
 * Adapts a java.util.Map to the native keyed-collection interfaces. The map reference is kept as
 * given, not copied, so changes show on both sides. put, get, remove and contains pass arguments
 * through convertIn, and get passes its result through convertOut. Enumerations and
 * getJavaHashtable read the stored map directly, so they yield stored forms. getJavaHashtable
 * copies the entries into a new Hashtable, optionally boxing keys and values to given classes.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.java.NdJavaKeyedCollection;
import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.objects.java.NdNativeCollectionBase;
import com.quarilix.objects.java.NdNativeEnumeration;
import com.quarilix.objects.java.NdNativeKeyedCollection;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class NdNativeKeyedCollectionBaseJava2DotNET
             extends
                 NdNativeCollectionBase
             implements
                 NdNativeKeyedCollection,
                 NdJavaKeyedCollection,
                 Serializable {

    public NdNativeKeyedCollectionBaseJava2DotNET(Map map) {
        this.map = map;
    }

    @Override
    public int size() {
        return this.map.size();
    }

    @Override
    public Enumeration getElementsEnumeration() {
        return new ValuesEnumeration();
    }

    public Enumeration getKeysEnumeration() {
        return new KeysEnumeration();
    }

    /**
     * Key enumeration is wrapped in NdNativeEnumeration together with this collection.
     */
    @Override
    public Enumeration keys() {
        return new NdNativeEnumeration(this, getKeysEnumeration());
    }

    /**
     * The converted argument is looked for among the map's values, not its keys.
     */
    @Override
    public boolean contains(Object key) {
        return map.containsValue(convertIn(key));
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public void put(Object key, Object value) {
        this.map.put(convertIn(key), convertIn(value));
    }

    @Override
    public Object get(Object key) {
        return convertOut(map.get(convertIn(key)));
    }

    @Override
    public void remove(Object key) {
        this.map.remove(convertIn(key));
    }

    @Override
    public Hashtable getJavaHashtable() {
        // Both classes null selects the copy path without conversion.
        return getJavaHashtable(null, null);
    }

    @Override
    public Hashtable getJavaHashtable(Class keyClass, Class valueClass) {
        Map m;

        m = getMap();

        // Capacity is at least 1, even for an empty map.
        int initialCapacity = Math.max(m.size(), 1);
        Hashtable hashtable = new Hashtable(initialCapacity);

        // An empty map skips converter lookup, since there is nothing to convert.
        if (((keyClass == null) && (valueClass == null)) || (m.size() <= 0)) {
            Iterator iter = m.keySet().iterator();

            while (iter.hasNext()) {
                Object key = iter.next();
                Object value = m.get(key);
                if (value != null) {
                    hashtable.put(key, value);
                } else {
                    // Hashtable forbids null values, so a null is stored as the NULL_OBJECT
                    // marker. A null key is not replaced and Hashtable.put throws
                    // NullPointerException for it.
                    hashtable.put(key, NULL_OBJECT);
                }
            }
        } else {
            NdValueConverter keyConverter;
            if (keyClass != null) {
                // Keys are boxed to the boxed form of keyClass, so int.class selects the converter
                // for Integer; a null converter leaves keys unchanged.
                keyConverter = NdNativeCollectionBase.getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(keyClass));
            } else {
                keyConverter = null;
            }

            NdValueConverter valueConverter = null;
            if (valueClass != null) {
                valueConverter = NdNativeCollectionBase.getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(valueClass));
            }
            else {
                valueConverter = null;
            }
            // When neither lookup yields a converter, the result matches the plain copy above.
            if ((keyConverter == null) && (valueConverter == null)) {
                Iterator iter = m.keySet().iterator();

                while (iter.hasNext()) {
                    Object key = iter.next();
                    Object value = m.get(key);
                    if (value != null) {
                        hashtable.put(key, value);
                    } else {
                        hashtable.put(key, NULL_OBJECT);
                    }
                }
            } else {
                Iterator iter = m.keySet().iterator();

                while (iter.hasNext()) {
                    Object key = iter.next();
                    Object value = m.get(key);

                    Object convertedKey = key;
                    if (keyConverter != null) {
                        convertedKey = keyConverter.convert(key);
                    }
                    Object convertedValue = value;
                    if (valueConverter != null) {
                        // The null check runs after conversion, so a converter that returns null
                        // also produces NULL_OBJECT.
                        convertedValue = valueConverter.convert(convertedValue);
                    }

                    if (convertedValue != null) {
                        hashtable.put(convertedKey, convertedValue);
                    } else {
                        hashtable.put(convertedKey, NULL_OBJECT);
                    }
                }
            }
        }

        return hashtable;
    }

    /**
     * Walks the live entry set, so changing the map while enumerating behaves as that map's
     * iterator does.
     */
    private class KeysEnumeration implements Enumeration {
        Iterator iterator;

        KeysEnumeration() {
            iterator = map.entrySet().iterator();
        }

        @Override
        public boolean hasMoreElements() {
            return this.iterator.hasNext();
        }

        @Override
        public Object nextElement() {
            Map.Entry e = (Map.Entry)this.iterator.next();
            return e.getKey();
        }
    }

    private class ValuesEnumeration implements Enumeration {
        @Override
        public boolean hasMoreElements() {
            return this.iterator.hasNext();
        }

        @Override
        public Object nextElement() {
            Map.Entry e = (Map.Entry)this.iterator.next();
            return e.getValue();
        }
        Iterator iterator;
        ValuesEnumeration() {
            iterator = map.entrySet().iterator();
        }
    }

    /**
     * getJavaHashtable reads through this method, so a subclass can supply the map it copies.
     */
    protected Map getMap() {
        return map;
    }

    @Override
    public String toString() {
        // The map is formatted into the "NativeKeyedCollectionForMap" message through NdStrings.
        return super.toString() + " " + NdStrings.formatWithArg("NativeKeyedCollectionForMap", map);
    }

    private Map map;
}
