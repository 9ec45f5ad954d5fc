/*
 * Adapts a java.util.List to the native modifiable indexed-collection interfaces, with zero-based
 * indexes. The List constructor keeps the given list, while the Collection constructor copies it
 * into a new ArrayList. Element arguments pass through convertIn before they are stored or
 * searched, and elementAt passes stored values through convertOut. Index errors from the list are
 * rethrown as NdWrappedValueException around NdUnavailableValueException. getJavaArray and
 * getJavaVector build typed Java copies.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.dotnet.ArrayOperations;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdJavaIndexedCollection;
import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.objects.java.NdNativeCollectionBase;
import com.quarilix.objects.java.NdNativeModifiableIndexedCollection;
import com.quarilix.util.NdUnavailableValueException;
import com.quarilix.util.NdWrappedValueException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class NdNativeModifiableIndexedCollectionBaseJava2DotNET
    extends
        NdNativeCollectionBase
    implements
        NdNativeModifiableIndexedCollection,
        NdJavaIndexedCollection,
        Serializable {

    /**
     * The list is kept by reference, so outside changes to it are seen here.
     */
    public NdNativeModifiableIndexedCollectionBaseJava2DotNET(List list) {
        this.list = list;
    }
    public NdNativeModifiableIndexedCollectionBaseJava2DotNET(Collection spec) {
        this.list = new ArrayList(spec);
    }

    @Override
    public int size() {
        return this.list.size();
    }

    @Override
    public Enumeration getElementsEnumeration() {
        return new ElementsEnumeration();
    }

    @Override
    public boolean contains(Object element) {
        return this.list.contains(convertIn(element));
    }
    @Override
    public int indexOf(Object element) {
        return this.list.indexOf(convertIn(element));
    }

    @Override
    public int lastIndexOf(Object element) {
        return this.list.lastIndexOf(convertIn(element));
    }

    /**
     * An index below 0 or at or above size is rethrown wrapped, with the original exception's text
     * in the message.
     */
    @Override
    public Object elementAt(int index) {
        Object retVal;
        try {
            retVal = convertOut(list.get(index));
        } catch (IndexOutOfBoundsException ex) {
            throw new NdWrappedValueException(new NdUnavailableValueException( "Invalid index " + ex ));
        }
        return retVal;
    }

    @Override
    public void setElementAt(Object obj, int index) {
        // Index equal to size appends, because List.set rejects it. With size 3, index 3 adds a
        // fourth element, while index 4 goes to set and is rethrown wrapped.
        if (index == size()) {
            // This append path stores obj through convertIn, like set at an existing index.
            list.add(convertIn(obj));
        } else {
            try {
                list.set(index, convertIn(obj));
            }
            catch (IndexOutOfBoundsException ex) {
                throw new NdWrappedValueException(new NdUnavailableValueException( "Invalid index " + ex ));
            }
        }
    }

    @Override
    public void removeElementAt(int index) {
        try {
            // index is an int, so List.remove(int) removes by position rather than by matching an
            // element.
            list.remove(index);
        }
        catch (IndexOutOfBoundsException ex) {
            throw new NdWrappedValueException(new NdUnavailableValueException( "Invalid index " + ex ));
        }
    }

    @Override
    public void insertElementAt(Object obj, int index) {
        try {
            // List.add accepts indexes 0 through size, so inserting at size appends.
            list.add(index, convertIn(obj));
        } catch (IndexOutOfBoundsException ex) {
            throw new NdWrappedValueException(new NdUnavailableValueException( "Invalid index " + ex ));
        }
    }

    @Override
    public void removeAllElements() {
        list.clear();
    }

    /**
     * Yields stored values without convertOut, unlike elementAt.
     */
    private class ElementsEnumeration implements Enumeration {
        Iterator iterator;

        ElementsEnumeration() {
            iterator = list.iterator();
        }

        @Override
        public boolean hasMoreElements() {
            return this.iterator.hasNext();
        }

        @Override
        public Object nextElement() {
            return this.iterator.next();
        }
    }

    /**
     * The array length is the size at call time. Each element is read through elementAt, so
     * convertOut applies. The element is then boxed to componentType's boxed type, and, when .NET
     * support is enabled, passed through the in-converter for Object. Finally the reflector chosen
     * for componentType stores it.
     */
    @Override
    public Object getJavaArray(Class componentType) {
        int size = size();

        ArrayOperations reflector = NdDotNETLib.getArrayReflectorForElementType(componentType);
        Object array = reflector.newInstance(componentType, size);

        // Either converter may be null, and a null converter skips its step for every element.
        NdValueConverter primitiveToBoxedConverter = NdNativeCollectionBase.getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(componentType));

        NdValueConverter toDotNETConverter;
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            toDotNETConverter = NdNativeCollectionBase.getInValueConverter(NdJavaTypes.JAVA_OBJECT_CLASS);
        } else {
            toDotNETConverter = null;
        }

        for (int i = 0; i < size; ++i) {
            Object item = elementAt(i);

            if (primitiveToBoxedConverter != null) {
                item = primitiveToBoxedConverter.convert(item);
            }

            if (toDotNETConverter != null) {
                item = toDotNETConverter.convert(item);
            }

            reflector.setElement(array, i, item);
        }

        return array;
    }

    @Override
    public Vector getJavaVector(Class elementType) {
        // Reads through getList so a subclass's list is used; elements are copied without
        // convertOut.
        List list = this.getList();

        Vector retVal;

        // A null type or an empty list copies the elements one by one without conversion.
        if ((elementType == null) || (list.size() <= 0)) {
            retVal = new Vector(list.size());
            for (int i = 0; i < list.size(); i++) {
                retVal.addElement(list.get(i));
            }
        } else {
            NdValueConverter converter;
            if (elementType != null) {
                converter = NdNativeCollectionBase.getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(elementType));
            } else {
                converter = null;
            }
            if (converter == null) {
                retVal = new Vector(list.size());
                for (int i = 0; i < list.size(); i++) {
                    retVal.addElement(list.get(i));
                }
            } else {
                retVal = new Vector(list.size());
                for (int i = 0; i < list.size(); i++) {
                    retVal.addElement(converter.convert(list.get(i)));
                }
            }
        }

        return retVal;
    }

    @Override
    public int getLowerBound() {
        // Indexes map straight onto List positions, which start at 0.
        return 0;
    }

    protected List getList() {
        return list;
    }

    @Override
    public String toString() {
        // The list is formatted into the "NativeKeyedCollectionForList" message through NdStrings.
        return super.toString() + " " + NdStrings.formatWithArg("NativeKeyedCollectionForList", list);
    }

    private List list;
}
