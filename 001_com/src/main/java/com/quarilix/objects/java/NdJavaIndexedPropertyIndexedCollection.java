/*
 * Presents an indexed property of one target object, exposed by a read accessor taking an int
 * index and/or a write accessor taking an index and a value, as a fixed-size indexed collection.
 * The constructor works out the element type from whichever accessor exists and picks at most one
 * converter for incoming values. Searches, enumeration and the array and vector exports all walk
 * offsets 0 to size-1, shifted by getLowerBound. They read each element through elementAt, so
 * every pass makes one reflective accessor call per element.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdCloneable;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.objects.dotnet.ArrayOperations;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class NdJavaIndexedPropertyIndexedCollection implements NdNativeIndexedCollection, NdJavaIndexedCollection, NdCloneable {
    /**
     * Object on which both accessors are invoked; clone(NdExecutionContext) replaces it with the
     * context's clone.
     */
    private Object target;

    private NdJavaMethodReflector readAccessor;

    private NdJavaMethodReflector writeAccessor;

    /**
     * Count supplied by the caller and never changed here; size() returns it, so every scan covers
     * exactly this many offsets.
     */
    private int elementCount;

    /**
     * Declared element type, used to choose converters and as the default array element type in
     * getJavaArray.
     */
    private Class elementType;

    /**
     * The constructor sets at most one of these two converters, and both may stay null.
     */
    private NdNativeCollectionBase.NdValueConverter valueConverter;

    private NdIndexedCollection.NdIndexedCollectionConverter indexedConverter;

    /**
     * <p>
     * Performs any conversions that are needed when <i>value</i> is
     * about to be sucked into the Java side.
     * </p>
     *  
     */
    protected Object convertIn(Object value) {

        // A value converter takes priority; the indexed converter only applies to array element
        // types and is given the target element type, for example converting an incoming value to
        // an int[] element type.
        if (valueConverter != null) {
            value = valueConverter.convert(value);
        } else if (indexedConverter != null) {
            value = indexedConverter.convert(value, elementType);
        }

        return value;
    }

    /**
     * <p>
     * Performs any conversions needed when <i>value</i> is involved in
     * a membership comparison.
     * </p>
     *  
     */
    protected Object convertInForComparison(Object value) {

        // The indexed converter is not applied here, so array-typed values are compared exactly as
        // passed in.
        if (valueConverter != null) {
            value = valueConverter.convert(value);
        }

        return value;
    }

    public NdJavaIndexedPropertyIndexedCollection(Object target, int elementCount, Method readAccessor, Method writeAccessor) {
        // A target is required, and at least one accessor must exist.
        NdBaseObject.advAssert(target != null);
        NdBaseObject.advAssert((readAccessor != null) || (writeAccessor != null));

        this.target = target;
        this.readAccessor = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(readAccessor);
        this.writeAccessor = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(writeAccessor);
        this.elementCount = elementCount;

        // The index is parameter 0 of the writer and the value is parameter 1, so a writer
        // declared (int, short) with no reader gives the element type short.
        if (readAccessor != null) {
            elementType = readAccessor.getReturnType();
        } else {
            elementType = writeAccessor.getParameterTypes()[1];
        }

        if (elementType.isArray()) {
            indexedConverter = NdIndexedCollection.getIndexedCollectionConverter();
        } else {

            // Primitive and boxed forms share one converter keyed on the boxed class, so short and
            // Short both use the Short converter.
            if ((elementType.equals(NdJavaTypes.JAVA_SHORT_CLASS)) || (elementType.equals(Short.TYPE))) {
                valueConverter = NdNativeCollectionBase.getInValueConverter(NdJavaTypes.JAVA_SHORT_CLASS);
            } else if ((elementType.equals(NdJavaTypes.JAVA_INTEGER_CLASS)) || (elementType.equals(Integer.TYPE))) {
                valueConverter = NdNativeCollectionBase.getInValueConverter(NdJavaTypes.JAVA_INTEGER_CLASS);
            } else if ((elementType.equals(NdJavaTypes.JAVA_BYTE_CLASS)) || (elementType.equals(Byte.TYPE))) {
                valueConverter = NdNativeCollectionBase.getInValueConverter(NdJavaTypes.JAVA_BYTE_CLASS);
            } else if ((elementType.equals(NdJavaTypes.JAVA_FLOAT_CLASS)) || (elementType.equals(Float.TYPE))) {
                valueConverter = NdNativeCollectionBase.getInValueConverter(NdJavaTypes.JAVA_FLOAT_CLASS);
            } else if ((elementType.equals(NdJavaTypes.JAVA_CHARACTER_CLASS)) || (elementType.equals(Character.TYPE))) {
                valueConverter = NdNativeCollectionBase.getInValueConverter(NdJavaTypes.JAVA_CHARACTER_CLASS);
            } else if (NdJavaTypes.isJavaPrimitiveType(elementType)) {
                valueConverter = null; // Don't need conversions anywhere
                                       // else
            } else if (NdDotNETLib.isDotNETSupportEnabled()) {
                valueConverter = NdNativeCollectionBase.getInValueConverter(elementType);
            }
        }
    }

    public Object clone() {
        return null;
    }

    /**
     * Object.clone makes a shallow copy, so the reflectors, converters and element type are shared
     * with the original, and only the target is replaced by the context's clone.
     */
    public Object clone(NdExecutionContext ctx) throws CloneNotSupportedException {
        NdJavaIndexedPropertyIndexedCollection clone = (NdJavaIndexedPropertyIndexedCollection) super.clone();
        clone.target = ctx.clone(target);
        return clone;
    }

    public int size() {
        return elementCount;
    }

    public Enumeration elements() {
        return new ElementEnumerator();
    }

    /**
     * Stops at the first match, reading elements in ascending order; an empty collection returns
     * false without calling the accessor.
     */
    public boolean contains(Object value) {
        boolean result = false;

        value = convertInForComparison(value);

        int size = size();
        int lowerBound = getLowerBound();

        for (int i = 0; i < size; i++) {
            if (NdBaseObject.areEqual(elementAt(i + lowerBound), value)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * The returned index includes the lower bound; with size 3 and a match at offset 1, this
     * returns 1, and it returns -1 when nothing matches.
     */
    public int indexOf(Object value) {
        int result = -1;

        value = convertInForComparison(value);

        int size = size();
        int lowerBound = getLowerBound();

        for (int i = 0; i < size; i++) {
            if (NdBaseObject.areEqual(elementAt(i + lowerBound), value)) {
                result = i + lowerBound;
                break;
            }
        }

        return result;
    }

    /**
     * Scans from the last offset down, so with size 4 and matches at offsets 1 and 3, this returns
     * 3.
     */
    public int lastIndexOf(Object value) {
        int result = -1;

        value = convertInForComparison(value);

        int size = size();
        int lowerBound = getLowerBound();

        for (int i = size - 1; i >= 0; i--) {
            if (NdBaseObject.areEqual(elementAt(i + lowerBound), value)) {
                result = i + lowerBound;
                break;
            }
        }

        return result;
    }

    /**
     * The index goes to the accessor unchecked, so out-of-range behaviour is the accessor's own.
     * Each reflection failure is rewrapped with the index in its message.
     */
    public Object elementAt(int i) {
        if (readAccessor == null) {
            throw new RuntimeException(NdStrings.getString("AttemptToReadElementOfWriteOnlyIndexedProperty"));
        }

        try {
            return readAccessor.invoke(target, new Object[] { new Integer(i) });
        } catch (IllegalAccessException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("ExceptionInvokingIndexedReadAccessor", Integer.toString(i)), e);
        } catch (IllegalArgumentException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("ExceptionInvokingIndexedReadAccessor", Integer.toString(i)), e);
        } catch (InvocationTargetException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("ExceptionInvokingIndexedReadAccessor", Integer.toString(i)), e);
        } catch (SecurityException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("ExceptionInvokingIndexedReadAccessor", Integer.toString(i)), e);
        }
    }

    /**
     * The value is converted before the writer is invoked with (index, value); a failed conversion
     * leaves the property untouched.
     */
    public void setElementAt(Object o, int i) {
        if (writeAccessor == null) {
            throw new RuntimeException(NdStrings.getString("AttemptToWriteElementOfReadOnlyIndexedProperty"));
        }

        o = convertIn(o);

        try {
            writeAccessor.invoke(target, new Object[] { new Integer(i), o });
        } catch (IllegalAccessException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("ExceptionInvokingIndexedWriteAccessor", Integer.toString(i)), e);
        } catch (IllegalArgumentException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("ExceptionInvokingIndexedWriteAccessor", Integer.toString(i)), e);
        } catch (InvocationTargetException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("ExceptionInvokingIndexedWriteAccessor", Integer.toString(i)), e);
        } catch (SecurityException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatOne("ExceptionInvokingIndexedWriteAccessor", Integer.toString(i)), e);
        }
    }

    private class ElementEnumerator implements Enumeration {
        private int position;

        private int lowerBound;

        public ElementEnumerator() {
            position = 0;
            // The lower bound is captured once, and position counts zero-based offsets from it.
            lowerBound = getLowerBound();
        }

        public boolean hasMoreElements() {
            if (position < size()) {
                return true;
            } else {
                return false;
            }
        }

        public Object nextElement() {
            if (hasMoreElements()) {
                // Position advances only after a successful read, so an exception from the
                // accessor leaves the enumerator on the same element.
                Object next = elementAt(position + lowerBound);
                position++;

                return next;
            } else {
                throw new NoSuchElementException();
            }
        }
    }

    public Object getJavaArray(Class javaElementType) {
        int count = size();
        int lowerBound = getLowerBound();
        // A null type falls back to the property's element type.
        if (javaElementType == null) {
            javaElementType = elementType;
        }
        ArrayOperations opers = NdDotNETLib.getArrayReflectorForElementType(javaElementType);

        Object array = opers.newInstance(javaElementType, count);
        // The target type is boxed first, so int.class selects the Integer converter, which is
        // applied to every element.
        NdNativeCollectionBase.NdValueConverter mapElement = NdNativeCollectionBase.getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(javaElementType));
        NdNativeCollectionBase.NdValueConverter mapFromDotNET = null;
        // The .NET conversion runs after the boxed conversion, on each element before it is
        // stored.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            mapFromDotNET = NdNativeCollectionBase.getInValueConverter(NdJavaTypes.JAVA_OBJECT_CLASS);

        }

        for (int i = 0; i < count; i++) {
            Object dotNETElement = elementAt(i + lowerBound);
            if (mapElement != null) {
                dotNETElement = mapElement.convert(dotNETElement);
            }
            if (mapFromDotNET != null) {
                dotNETElement = mapFromDotNET.convert(dotNETElement);
            }
            opers.setElement(array, i, dotNETElement);
        }

        return array;
    }

    public Vector getJavaVector(Class listElementType) {
        int count = size();
        int lowerBound = getLowerBound();

        NdNativeCollectionBase.NdValueConverter mapElement = null;
        // With a null element type, elements are added exactly as the accessor returned them, and
        // no .NET conversion is applied here.
        if (listElementType != null) {
            mapElement = NdNativeCollectionBase.getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(listElementType));
        }
        Vector v = new Vector(count);

        for (int i = 0; i < count; i++) {
            Object dotNETElement = elementAt(i + lowerBound);
            if (mapElement != null) {
                dotNETElement = mapElement.convert(dotNETElement);
            }
            v.addElement(dotNETElement);
        }

        return v;
    }

    /**
     * Always zero; callers add it to zero-based offsets, so indexes passed to the accessors start
     * at 0.
     */
    public int getLowerBound() {
        return 0;
    }
}
