package com.quarilix.objects.java.java2;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.ArrayOperations;
import com.quarilix.objects.java.NdJavaIndexedCollection;
import com.quarilix.objects.java.NdNativeCollectionBase;
import com.quarilix.objects.java.NdNativeModifiableIndexedCollection;
import com.quarilix.objects.java.ClassMappings;
import com.quarilix.util.NdUnavailableValueException;
import com.quarilix.util.NdWrappedValueException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * A basic NdNativeModifiableIndexedCollection implementation. This implementation
 * wraps a java.util.List or a copy of a java.util.Collection.
 * Note that elements in an indexed collection are stored in order.
 */
public class NdNativeModifiableIndexedCollectionBaseJava2DotNET
        extends NdNativeCollectionBase
        implements NdNativeModifiableIndexedCollection, NdJavaIndexedCollection, Serializable {
    /**
     * Constructor
     */
    public NdNativeModifiableIndexedCollectionBaseJava2DotNET(java.util.List myList) {
        this.list = myList;
    }
    
    /**
     * Constructor
     */
    public NdNativeModifiableIndexedCollectionBaseJava2DotNET(java.util.Collection myCollection) {
        // The collection's elements are copied in its iteration order, giving a stable index for
        // each one.
        java.util.ArrayList newList = new java.util.ArrayList(myCollection);
        this.list = newList;
    }
    
    /**
     * Returns the lowerBound to use when indexing elements.
     * It is not needed for most operations but can be used with the
     * .NET Framework class System.Array method operations.
     * The lower bound is not actually modifiable in this Java implementation
     * since the lower bound is always = 0.
     */
    public int getLowerBound() {
        // Indices always start at 0, so an index runs from 0 to size() - 1.
        return 0;
    }
    


    /**
     * Method size.
     * @return int
     * @see NdNativeCollection#size()
     */
    public int size() {
        return list.size();
    }
    
    /**
     * Method getElementsEnumeration.
     * @return Enumeration
     * @see NdNativeCollection#getElementsEnumeration()
     */
    public Enumeration getElementsEnumeration() {
        return new ElementEnumeration();
    }
    
    /**
     * Method contains.
     * @param value Object
     * @return boolean
     * @see NdNativeModifiableIndexedCollection#contains(Object)
     */
    public boolean contains(Object value) {
        return list.contains(convertIn(value));
    }
    
    /**
     * Method indexOf.
     * @param value Object
     * @return int
     * @see NdNativeModifiableIndexedCollection#indexOf(Object)
     */
    public int indexOf(Object value) {
        Object inValue = (Object)convertIn(value);
        return list.indexOf(inValue);
    }
    
    /**
     * Method lastIndexOf.
     * @param value Object
     * @return int
     * @see NdNativeModifiableIndexedCollection#lastIndexOf(Object)
     */
    public int lastIndexOf(Object value) {
        Object inValue = (Object)convertIn(value);
        return list.lastIndexOf(inValue);
    }
    
    /**
     * Method elementAt.
     * @param index int
     * @return Object
     * @see NdNativeModifiableIndexedCollection#elementAt(int)
     */
    public Object elementAt(int index) {
        try {
            // An out-of-range index becomes an NdUnavailableValueException, wrapped, rather than
            // an IndexOutOfBoundsException.
            return convertOut(list.get(index));
        } catch(IndexOutOfBoundsException exception) {
            final String reason = "Invalid index " + exception;
            throw new NdWrappedValueException(new NdUnavailableValueException(reason));
        }
    }
    
    
    /**
     * Method setElementAt. An index equal to the size appends the value.
     * @param value Object
     * @param index int
     * @see NdNativeModifiableIndexedCollection#setElementAt(Object, int)
     */
    public void setElementAt(Object value, int index) {
        // An index equal to size() appends, so index 3 on a 3-element list grows it to 4 elements.
        if (index == size()) {
            // The appended value is passed through convertIn, like values stored by set.
            list.add(convertIn(value));
        } else {
            try {
                list.set(index,convertIn(value));
            } catch(IndexOutOfBoundsException exception) {
                final String reason = "Invalid index " + exception;
                throw new NdWrappedValueException(new NdUnavailableValueException(reason));
            }
        }
    }

    
    /**
     * Method removeElementAt.
     * @param index int
     * @see NdNativeModifiableIndexedCollection#removeElementAt(int)
     */
    public void removeElementAt(int index) {
        try {
            // The raw list is not converted here; removing at an index shifts the later elements
            // down by one.
            list.remove(index);
        } catch(IndexOutOfBoundsException exception) {
            final String reason = "Invalid index " + exception;
            throw new NdWrappedValueException(new NdUnavailableValueException(reason));
        }
    }
    
    
    /**
     * Method insertElementAt.
     * @param value Object
     * @param index int
     * @see NdNativeModifiableIndexedCollection#insertElementAt(Object, int)
     */
    public void insertElementAt(Object value, int index) {
        try {
            // Index size() is valid and appends; any index above that is wrapped as unavailable.
            list.add(index,convertIn(value));
        } catch(IndexOutOfBoundsException exception) {
            final String reason = "Invalid index " + exception;
            throw new NdWrappedValueException(new NdUnavailableValueException(reason));
        }
    }
    
    
    /**
     * Method removeAllElements.
     * @see NdNativeModifiableIndexedCollection#removeAllElements()
     */
    public void removeAllElements() {
        list.clear();
    }
    
    /**
     * An Enumeration object for the elements in the collection.
     */
    private class ElementEnumeration implements Enumeration {
        ElementEnumeration() {
        }
        
        public boolean hasMoreElements() {
            return iterator.hasNext();
        }
        
        public Object nextElement() {
            // Elements are returned raw, without convertOut.
            return iterator.next();
        }
        
        /**
         * The iterator is bound when the enumeration is created, so changing the list structurally
         * while enumerating can make it fail.
         */
        Iterator iterator = list.iterator();
    }
    
    
    /** Convert to plain Java array.
     * @param elementType In Java, the element type to convert to.
     * @return Object   Java Array of result, Contents not thread safe.
     */
    public Object getJavaArray(Class elementType) {
        int count = size();
        ArrayOperations op = NdDotNETLib.getArrayReflectorForElementType(elementType);
        // The array has exactly size() slots; elementType must not be null, since it picks both
        // the reflector and the converter.
        Object result = op.newInstance(elementType, (int)count);
         
        NdValueConverter elementConverterToObject = getJavaToJavaBoxedValueConverter(ClassMappings.toWrapperType(elementType));

        NdValueConverter elementConverterToObjectNET = null;
        // A second conversion into the .NET object form is applied only when .NET support is
        // enabled.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            elementConverterToObjectNET = getInValueConverter(ClassMappings.objectClass);
        }

        for (int element = 0; element < count; element++) {
            // elementAt applies convertOut, so the boxed converter sees outward values, not the
            // raw list contents.
            Object nativeValue = this.elementAt(element);
            if (elementConverterToObject != null) {
                nativeValue = (Object)elementConverterToObject.convert(nativeValue);
            }

            Object dotNETValue = nativeValue;
            if (elementConverterToObjectNET != null) {
                dotNETValue = (Object)elementConverterToObjectNET.convert(nativeValue);
            }

            // The value set at each index is the boxed-converted one, also .NET-converted when
            // that support is enabled.
            op.setElement(result,element,dotNETValue);
        }
        
        return result;
    }

    
    /** Convert to plain Java Vector collection.
     * @param elementType In Java, the element type to convert to or null.
     * @return Vector Contents not thread safe.
     */
    public java.util.Vector getJavaVector(Class elementType) {
        
        java.util.List listToConvert = getList();
        java.util.Vector result;

        if (elementType != null && listToConvert.size() > 0) {
            NdValueConverter elementConverter = null;
            if (elementType != null) {
                elementConverter = getJavaToJavaBoxedValueConverter(ClassMappings.toWrapperType(elementType));
            }

            if (elementConverter == null) {
                // With no converter the elements are copied unchanged, one by one, keeping their
                // order.
                result = new java.util.Vector(listToConvert.size());
                for (int i = 0 ; i < listToConvert.size(); i++) {
                    result.addElement(listToConvert.get(i));
                }
            } else {
                result = new java.util.Vector(listToConvert.size());
                for (int i = 0 ; i < listToConvert.size(); i++) {
                    Object element = listToConvert.get(i);
                    Object elementConverted = null;
                    elementConverted = elementConverter.convert(element);
                    result.addElement(elementConverted);
                }
            }
        } else {
            result = new java.util.Vector(listToConvert.size());
            for (int i = 0 ; i < listToConvert.size(); i++) {
                result.addElement(listToConvert.get(i));
            }
        }
        
        return result;
    }

    
    /**
     * Returns the list. For internal use only. Do not call this method
     * directly. Protected.
     * @return java.util.List
     */  
    protected java.util.List getList() {
        return list;
    }
    
    /**
    * Debugging.
    */
    public String toString() {
        return super.toString() + " " +
               NdStrings.formatOne("NativeKeyedCollectionForList", list);
    }
    
    private List list;
}
