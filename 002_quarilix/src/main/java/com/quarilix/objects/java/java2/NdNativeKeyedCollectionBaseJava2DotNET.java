package com.quarilix.objects.java.java2;

import com.quarilix.objects.java.NdJavaKeyedCollection;
import com.quarilix.objects.java.NdNativeCollectionBase;
import com.quarilix.objects.java.NdNativeEnumeration;
import com.quarilix.objects.java.NdNativeKeyedCollection;
import com.quarilix.objects.java.ClassMappings;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A basic NdNativeKeyedCollection implementation. This implementation
 * wraps any Java object implementing java.util.Map.
 */
public class NdNativeKeyedCollectionBaseJava2DotNET
        extends NdNativeCollectionBase
        implements NdNativeKeyedCollection, NdJavaKeyedCollection,
        Serializable {
    /**
      * Construct an dotNET-style NdNativeKeyedCollection from a java.util.Map.
      * @param map A java.util.Map to wrap
      */
    public NdNativeKeyedCollectionBaseJava2DotNET(Map map) {
        // The map is held by reference, not copied, so changes made here and changes made directly
        // to the map are visible to each other.
        this.map = map;
    }
    
    /**
      * Method size.
      * @return int
      * @see NdNativeKeyedCollection#size()
      */
    public int size() {
        return map.size();
    }
    
    /**
      * Method getElementsEnumeration.
      * @return Enumeration
      * @see NdNativeKeyedCollection#getElementsEnumeration()
      */
    public Enumeration getElementsEnumeration() {
        return new ValueEnumeration();
    }
    
    /**
      * Method getKeysEnumeration.
      * @return Enumeration
      * @see NdNativeKeyedCollection#getKeysEnumeration()
      */
    public Enumeration getKeysEnumeration() {
        return new KeyEnumeration();
    }
    
    /**
      * Method keys.
      * @return Enumeration
      * @see NdNativeKeyedCollection#keys()
      */
    public Enumeration keys() {
        return new NdNativeEnumeration(this, getKeysEnumeration());
    }
    
    /**
      * Method contains.
      * @param value Object
      * @return boolean
      * @see NdNativeKeyedCollection#contains(Object)
      */
    public boolean contains(Object value) {
        // Values are converted in before lookup, so the map holds converted forms and the match
        // uses the map's own equals.
        return map.containsValue(convertIn(value));
    }
    
    /**
      * Method clear.
      * @see NdNativeKeyedCollection#clear()
      */
    public void clear() {
        map.clear();
    }
    
    /**
      * Method put.
      * @param key Object
      * @param value Object
      * @see NdNativeKeyedCollection#put(Object, Object)
      */
    public void put(Object
            key, Object value) {
        // Both key and value are converted in, so later get, remove and contains calls must
        // convert their argument the same way to find the entry.
        map.put(convertIn(key), convertIn(value));
    }
    
    /**
      * Method get.
      * @param key Object
      * @return Object
      * @see NdNativeKeyedCollection#get(Object)
      */
    public Object get(Object key) {
        // A missing key and a key mapped to null both give map.get a null, and that null is passed
        // through convertOut.
        return convertOut(map.get(convertIn(key)));
    }
    
    /**
      * Method remove.
      * @param key Object
      * @see NdNativeKeyedCollection#remove(Object)
      */
    public void remove(Object key) {
        map.remove(convertIn(key));
    }
    
    /** Convert collection to plain Java Hashtable. Null values are
      * stored as NULL_OBJECT.
      * @return Hashtable, contents not thread safe.
      */
    public Hashtable getJavaHashtable() {
        return getJavaHashtable(null, null);
    }
    
    /** Convert collection to plain Java Hashtable. Keys and values
      * are converted to the given types where those are not null.
      * Null values are stored as NULL_OBJECT.
      * @param elementType In Java, the key type to convert to or null.
      * @param elementType2 In Java, the value type to convert to or null.
      * @return Hashtable, contents not thread safe.
      */
    public Hashtable getJavaHashtable(Class elementType,
                                      Class elementType2) {
        Map internalMap = getMap();
        // Hashtable needs a positive initial capacity, so an empty map still asks for a capacity
        // of 1.
        int newSize = Math.max(internalMap.size(), 1);
        Hashtable result = new Hashtable(newSize);
        // When neither type is given, no converter is looked up and entries are copied as they
        // stand.
        if ( elementType != null || elementType2 != null ) {
            if (internalMap.size() > 0) {
                NdValueConverter entryConverterKey = null;
                if (elementType != null) {
                    entryConverterKey = getJavaToJavaBoxedValueConverter(ClassMappings.toWrapperType(elementType));
                }
                NdValueConverter entryConverterValue = null;
                if (elementType2 != null) {
                    entryConverterValue = getJavaToJavaBoxedValueConverter(ClassMappings.toWrapperType(elementType2));
                }
                // A type may be given yet yield no converter; in that case entries are copied
                // without conversion, as if no type had been given.
                if (entryConverterKey != null || entryConverterValue != null) {
                    Iterator keysOfInternalMap = internalMap.keySet().iterator();
                    while ( keysOfInternalMap.hasNext() ) {
                        Object key = keysOfInternalMap.next();
                        // Each value is fetched by key, which costs one extra lookup per entry
                        // compared with walking the entry set.
                        Object value = internalMap.get(key);
                        Object keyToConvert = key;
                        if (entryConverterKey != null) {
                            keyToConvert = entryConverterKey.convert(keyToConvert);
                        }
                        Object valueToConvert = value;
                        if (entryConverterValue != null) {
                            valueToConvert =  entryConverterValue.convert(valueToConvert);
                        }

                        // Hashtable rejects null values, so a null from the map or from a
                        // converter is stored as NULL_OBJECT instead.
                        if (valueToConvert != null) {
                            result.put(keyToConvert,valueToConvert);
                        } else {
                            // Keys are put as they stand, so a null key, or one a converter turns
                            // to null, makes Hashtable.put throw.
                            result.put(keyToConvert,NULL_OBJECT);
                        }
                    }
                } else {
                    Iterator keysOfInternalMap = internalMap.keySet().iterator();
                    while ( keysOfInternalMap.hasNext() ) {
                        Object key = keysOfInternalMap.next();
                        Object value = internalMap.get(key);
                        if (value != null) {
                            result.put(key,value);
                        } else {
                            result.put(key,NULL_OBJECT);
                        }
                    }
                }
            }
        } else {
            if (internalMap.size() > 0) {
                Iterator keysOfInternalMap = internalMap.keySet().iterator();
                while ( keysOfInternalMap.hasNext() ) {
                    Object key = keysOfInternalMap.next();
                    Object value = internalMap.get(key);
                    if (value != null) {
                        result.put(key,value);
                    } else {
                        result.put(key,NULL_OBJECT);
                    }
                }
            }
        }

        return result;
    }
    
    /**
      * An Enumeration object for of all the values of the collection.
      */
    private class ValueEnumeration implements Enumeration {
        /**
          * Method ValueEnumeration.
          */
        ValueEnumeration() {
        }
        
        /**
          * Method hasMoreElements.
          * @return boolean
          * @see Enumeration#hasMoreElements()
          */
        public boolean hasMoreElements() {
            return iterator.hasNext();
        }
        
        /**
          * Method nextElement.
          * @return Object
          * @see Enumeration#nextElement()
          */
        public Object nextElement() {
            // Values are returned raw, without convertOut, unlike get.
            return ((Map.Entry)iterator.next()).getValue();
        }
        
        /**
         * The iterator is taken when the enumeration is built, so changing the map structurally
         * while enumerating can make later calls fail.
         */
        Iterator iterator = map.entrySet().iterator();
    }
    
    /**
      * An Enumeration object for of all the keys of the collection.
      */
    private class KeyEnumeration implements Enumeration {
        /**
          * Method KeyEnumeration.
          */
        KeyEnumeration() {
        }
        
        /**
          * Method hasMoreElements.
          * @return boolean
          * @see Enumeration#hasMoreElements()
          */
        public boolean hasMoreElements() {
            return iterator.hasNext();
        }
        
        /**
          * Method nextElement.
          * @return Object
          * @see Enumeration#nextElement()
          */
        public Object nextElement() {
            // Keys are returned raw; keys() wraps this enumeration in an NdNativeEnumeration.
            return ((Map.Entry)iterator.next()).getKey();
        }
        
        Iterator iterator = map.entrySet().iterator();
    }

    
    /**
     * Returns the map. For internal use only. Do not call this method
     * directly. Protected.
     * @return Map java.util.Map
     */
    protected Map getMap() {
        return map;
    }
    
    /**
    * Debugging.
    */
    public String toString() {
        return super.toString() + " " +
               NdStrings.formatOne("NativeKeyedCollectionForMap", map);
    }
    
    private java.util.Map map;
}
