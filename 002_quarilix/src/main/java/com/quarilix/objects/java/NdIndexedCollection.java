/*
 * Wraps a native indexed store, such as a Java or .NET array or a NdNativeIndexedCollectionBase,
 * as an NdCollection whose indices can start at any lower bound. Every index passes through
 * getNativeIndex or getCollectionIndex, which shift it by the constant lowerBoundOffset fixed at
 * construction. Constructors and static factories build or wrap the native store and then funnel
 * into the main constructor, while getArrayElementJavaType maps a type descriptor to the Java
 * element class for new storage. convertNativeTypeTo copies the elements into a new collection
 * with another element class, and clone deep-copies them through an execution context. The lazily
 * loaded Class fields and the replaceable converter are static and shared by all instances.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdCloneable;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInternalTypeDescriptor;
import com.quarilix.objects.base.TypeDescriptorFormatter;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

/**
 *
 * The <Code>NdIndexedCollection</Code> class is used
 * to represent collections of objects that
 * may have an index associated with them.
 *
 *
 */
public class NdIndexedCollection extends NdCollection
        implements NdTemplateJavaClass, NdCloneable, Serializable {

    /**
     * Process-wide hook consulted by convertNativeTypeTo only after its built-in conversions give
     * no result and the source descriptor is primitive; null disables that path.
     */
    private static NdIndexedCollectionConverter indexedCollectionConverter = null;

    public static void setIndexedCollectionConverter(NdIndexedCollectionConverter converter) {
        indexedCollectionConverter = converter;
    }

    public static NdIndexedCollectionConverter getIndexedCollectionConverter() {
        return indexedCollectionConverter;
    }

    /**
     * Class objects filled in on first use through loadClass and reused afterwards, so each name
     * is looked up with Class.forName at most once while its field stays non-null.
     */
    static Class indexedCollectionClass;
    static Class objectClass;
    static Class longClass;
    static Class integerClass;
    static Class shortClass;
    static Class byteClass;
    static Class doubleClass;
    static Class floatClass;
    static Class stringClass;
    static Class characterClass;

    /**
     * An internal descriptor with an external type is first replaced by that external type. A Java
     * collection type whose class is assignable to NdIndexedCollection recurses into its contained
     * type and becomes the array class of the result, so a collection of int collections yields
     * int[]. Primitive descriptors map to primitive classes. Any other Java type gives its own
     * class, and every remaining case, null included, gives Object.
     */
    public static Class getArrayElementJavaType(NdExternalTypeDescriptor elementType) {
        Class elementClass;

        NdExternalTypeDescriptor resolvedType = elementType;
        NdExternalTypeDescriptor externalType;
        // The assignment inside the condition keeps the external type for the check below, so an
        // internal descriptor without one is examined as itself.
        if (elementType instanceof NdInternalTypeDescriptor && (externalType = ((NdInternalTypeDescriptor) elementType).getExternalType()) != null)
            resolvedType = externalType;
        if (resolvedType instanceof NdExternalCollectionTypeDescriptor) {
            if (resolvedType instanceof NdExternalJavaType) {
                NdExternalJavaType extType = (NdExternalJavaType) resolvedType;
                elementClass = extType.getJavaClass();
                if (NdBaseObject.isAssignableFrom(indexedCollectionClass != null ?
                        indexedCollectionClass : (indexedCollectionClass =
                        loadClass("com.quarilix.objects.java.NdIndexedCollection")),
                        elementClass)) {
                    // Recursion unwinds one nesting level per call, and the array class is loaded
                    // through the contained class's own loader.
                    Class containedType = getArrayElementJavaType(((NdExternalCollectionTypeDescriptor) resolvedType).getContainedTypeDescriptor());
                    // nested collections map to an array of their element type
                    elementClass = NdBaseObject.getArrayClass(new NdDefaultClassLoadingContext(Thread.currentThread(), containedType.getClassLoader()), containedType.getName());
                }
            } else if (elementType instanceof NdExternalJavaType) {
                NdExternalJavaType extType = (NdExternalJavaType) elementType;
                elementClass = extType.getJavaClass();
            } else
                elementClass = (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")));
        } else if (elementType instanceof NdPrimitiveJavaTypeDescriptor) {
            NdPrimitiveJavaTypeDescriptor primitiveInternal = (NdPrimitiveJavaTypeDescriptor) elementType;
            // toPrimitiveType turns the descriptor's Java class into its primitive form before it
            // becomes the array element type.
            elementClass = NdPrimitiveTypes.toPrimitiveType(primitiveInternal.getJavaClass());
        } else if (elementType instanceof NdExternalJavaType) {
            NdExternalJavaType extType = (NdExternalJavaType) elementType;
            elementClass = extType.getJavaClass();
        } else
            elementClass = (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")));
        return elementClass;
    }

    /**
     * Transient because readObject re-derives it from the superclass's native collection. It is
     * the same object passed to super, kept here with its indexed type.
     */
    transient protected NdNativeIndexedCollection nativeIndexed;
    /**
     * Added to a native index to get a collection index. A native store whose lower bound is 0 and
     * a requested bound of 1 give an offset of 1, so collection index 1 reads native index 0.
     */
    private int lowerBoundOffset;

    static final long serialVersionUID = -9198425020163132841L;
    static final String LOWER_BOUND_NAME = "lowerBound";

    /**
     * At the call in convertNativeTypeTo, the second argument is the array class of the target
     * element, such as int[] for int, and the result must be an array that the array-wrapping
     * constructor accepts.
     */
    public interface NdIndexedCollectionConverter {
        public Object convert (Object source, Class targetElementType) throws IllegalArgumentException;
    }

    /**
     * The offset is computed once here from the requested bound and the native store's own bound.
     * It never changes afterwards, so every later index translation depends on this value.
     */
    public NdIndexedCollection(NdExternalTypeDescriptor containedType, NdNativeIndexedCollection collection, int lowerBound) {
        super(containedType, collection);
        nativeIndexed = collection;
        lowerBoundOffset = lowerBound - collection.getLowerBound();
    }

    /**
     * Passing the native store's own lower bound makes the offset zero, so collection and native
     * indices coincide.
     */
    public NdIndexedCollection(NdExternalTypeDescriptor containedType, NdNativeIndexedCollection collection) {
        this(containedType, collection, collection.getLowerBound());
    }

    /**
     * Only one-dimensional arrays may carry a caller-chosen lower bound. A rank above one is
     * rejected before the wrapper is created, and the bound itself is applied through the offset
     * in the main constructor.
     */
    private static NdNativeIndexedCollection newLowerBoundedArrayCollection(NdClassLoadingContext context, final Object array, final int lowerBound) {
        // guarantee 1D
        if (NdDotNETLib.getArrayReflectorForArray(array).getRank(array) > 1)
            throw new IllegalArgumentException(NdStrings.getString("CannotSpecifyLowerBoundForRectangularArray"));

        return NdDotNETLib.newNativeIndexedCollectionForArray(context, array);
    }

    public NdIndexedCollection(NdClassLoadingContext context, NdExternalTypeDescriptor containedType, final Object array, int lowerBound) {
        // The native wrapper has to be built first because the main constructor reads its lower
        // bound to compute the offset.
        this(containedType, newLowerBoundedArrayCollection(context, array, lowerBound), lowerBound);
    }

    public NdIndexedCollection(NdExternalTypeDescriptor containedType, final Object array, int lowerBound) {
        // The null is cast so the call resolves to the overload taking a class-loading context and
        // an array.
        this((NdClassLoadingContext) null, containedType, array, lowerBound);
    }

    public NdIndexedCollection(NdClassLoadingContext context, NdExternalTypeDescriptor containedType, final Object array) {
        this(containedType, NdDotNETLib.newNativeIndexedCollectionForArray(context, array));
    }

    public NdIndexedCollection(NdExternalTypeDescriptor containedType, final Object array) {
        this((NdClassLoadingContext) null, containedType, array);
    }

    public NdIndexedCollection(NdClassLoadingContext context, NdExternalTypeDescriptor containedType, int nSize, int lowerBound) {
        // Fresh storage is allocated with the element class from getArrayElementJavaType and with
        // the requested lower bound, so both sides share it and the offset starts at zero.
        this(containedType, new NdNativeIndexedCollectionBase(context, getArrayElementJavaType(containedType), nSize, lowerBound), lowerBound);
    }

    public NdIndexedCollection(NdExternalTypeDescriptor containedType, int nSize, int lowerBound) {
        this((NdClassLoadingContext) null, containedType, nSize, lowerBound);
    }

    public NdIndexedCollection(NdClassLoadingContext context, NdExternalTypeDescriptor containedType, int nSize) {
        this(context, containedType, nSize, 0);
    }

    public NdIndexedCollection(NdExternalTypeDescriptor containedType, int nSize) {
        this((NdClassLoadingContext) null, containedType, nSize);
    }

    private NdIndexedCollection(NdClassLoadingContext context, int nSize, int lowerBound, Class containedType) {
        // Leaves the contained-type descriptor null and relies on the explicit element class for
        // the storage.
        this((NdExternalTypeDescriptor) null, new NdNativeIndexedCollectionBase(context, containedType, nSize, lowerBound), lowerBound);
    }

    private NdIndexedCollection(int nSize, int lowerBound) {
        // The native store is built without an element class and the descriptor is null.
        this(null, new NdNativeIndexedCollectionBase(null, nSize, lowerBound), lowerBound);
    }

    private NdIndexedCollection(int nSize) {
        // The two nulls resolve to the public context-and-descriptor constructor, and a null
        // descriptor makes getArrayElementJavaType choose Object as the element class.
        this(null, null, nSize, 0);
    }

    public static NdIndexedCollection newIndexedCollection(NdClassLoadingContext context, int nSize, int lowerBound, String elementType) throws ClassNotFoundException {
        // A failure to resolve the element type name surfaces as ClassNotFoundException before any
        // storage is allocated.
        Class containedType = NdBaseObject.loadClassOrType(context, elementType);
        return new NdIndexedCollection(context, nSize, lowerBound, containedType);
    }

    public static NdIndexedCollection newIndexedCollection(NdClassLoadingContext context, int nSize, String elementType) throws ClassNotFoundException {
        Class containedType = NdBaseObject.loadClassOrType(context, elementType);
        return new NdIndexedCollection(context, nSize, 0, containedType);
    }

    public static NdIndexedCollection newIndexedCollection(int nSize, int lowerBound, String elementType) throws ClassNotFoundException {
        return newIndexedCollection(null, nSize, lowerBound, elementType);
    }

    public static NdIndexedCollection newIndexedCollection(int nSize, String elementType) throws ClassNotFoundException {
        return newIndexedCollection(null, nSize, elementType);
    }

    public static NdIndexedCollection newIndexedCollection(int nSize, int lowerBound) {
        return new NdIndexedCollection(nSize, lowerBound);
    }

    public static NdIndexedCollection newIndexedCollection(int nSize) {
        return new NdIndexedCollection(nSize);
    }

    public static NdIndexedCollection newJaggedIndexedCollection(
            NdClassLoadingContext context, NdExternalTypeDescriptor containedType, Class elementClass, int[] sizes, int[] lowerBounds) {
        // With .NET support enabled, the .NET reflector builds the jagged array. Otherwise the
        // reflector is picked by element class, and both receive the per-level sizes and lower
        // bounds.
        Object array = NdDotNETLib.isDotNETSupportEnabled() ?
                NdDotNETLib.getDotNETArrayReflector().newJaggedInstance(elementClass, sizes, lowerBounds) :
                NdDotNETLib.getArrayReflectorForElementType(elementClass).newJaggedInstance(elementClass, sizes, lowerBounds);
        return new NdIndexedCollection(context, containedType, array);
    }

    public static NdIndexedCollection newJaggedIndexedCollection(
            NdExternalTypeDescriptor containedType, Class elementClass, int[] sizes, int[] lowerBounds) {
        return newJaggedIndexedCollection(null, containedType, elementClass, sizes, lowerBounds);
    }

    public static NdIndexedCollection newRectangularIndexedCollection(
            NdClassLoadingContext context, NdExternalTypeDescriptor containedType, Class elementClass, int[] sizes, int[] lowerBounds) {
        // Rectangular arrays exist only through the .NET reflector, so without that support the
        // call fails with IllegalStateException instead of falling back.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            Object array = NdDotNETLib.getDotNETArrayReflector().newRectangularInstance(elementClass, sizes, lowerBounds);
            return new NdIndexedCollection(context, containedType, array);
        } else
            throw new IllegalStateException(NdStrings.getString("RectangularArraysNotSupported"));
    }

    public static NdIndexedCollection newRectangularIndexedCollection(
            NdExternalTypeDescriptor containedType, Class elementClass, int[] sizes, int[] lowerBounds) {
        return newRectangularIndexedCollection(null, containedType, elementClass, sizes, lowerBounds);
    }

    public int getCount() {
        return nativeIndexed.size();
    }

    public Enumeration buildEnumeration() {
        return nativeIndexed.elements();
    }

    public boolean contains(Object value) {
        return nativeIndexed.contains(value);
    }

    public Object getElement(int nIndex) {
        // The caller's index is shifted to a native index, so with an offset of 1 getElement(1)
        // reads native element 0.
        return nativeIndexed.elementAt(getNativeIndex(nIndex));
    }

    public void setElement(int nIndex, Object newVal) {
        // The old value is read before the write so the modification event can report both the
        // previous and the new value.
        Object oldVal = getElement(nIndex);
        nativeIndexed.setElementAt(newVal, getNativeIndex(nIndex));
        fireItemModified(new Integer(nIndex), oldVal, newVal);
    }

    public int getLowerBound() {
        // The native bound is mapped back through the offset, so this returns the bound the
        // collection was built with.
        return getCollectionIndex(nativeIndexed.getLowerBound());
    }

    public int getFirstElementIndex(Object element) {
        // Whatever position the native search returns is shifted by the offset, including its
        // not-found result.
        return getCollectionIndex(nativeIndexed.indexOf(element));
    }

    public Object convertNativeTypeTo(String elementClass) throws ClassNotFoundException {
        return convertNativeTypeTo(NdBaseObject.loadClassOrType(elementClass));
    }
    
    /**
     * Builds a new collection with elementClass storage and the same count and lower bound, and it
     * keeps the source's contained-type descriptor. A source whose descriptor is not a Java type
     * is rejected first. Without .NET support, built-in branches handle string, character,
     * integral and floating targets. Everything else goes to the converter or to a plain element
     * copy.
     */
    public Object convertNativeTypeTo(Class elementClass) {
        Object converted = null;

        NdExternalTypeDescriptor sourceContainedType;
        if (!((sourceContainedType = getContainedType()) instanceof NdExternalJavaType)) {
            throw new IllegalArgumentException(NdStrings.formatWithArgs("CannotConvertFixedArrayOfTypeToType", TypeDescriptorFormatter.describeType(sourceContainedType), elementClass.getName()));
        }

        // The hand-written conversions below run only when .NET support is off; otherwise control
        // goes straight to the converter or copy path.
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
            Class sourceElementType = ((NdExternalJavaType) sourceContainedType).getJavaClass();
            // True only when the target is none of the six numeric classes, primitive or boxed,
            // which leaves string and character targets for the inner test.
            if ((elementClass != long.class &&
                    !elementClass.equals(longClass != null ? longClass : (longClass = loadClass("java.lang.Long")))) &&
                    (elementClass != int.class &&
                    !elementClass.equals(integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")))) &&
                    (elementClass != short.class &&
                    !elementClass.equals(shortClass != null ? shortClass : (shortClass = loadClass("java.lang.Short")))) &&
                    (elementClass != byte.class &&
                    !elementClass.equals(byteClass != null ? byteClass : (byteClass = loadClass("java.lang.Byte")))) &&
                    (elementClass != double.class &&
                    !elementClass.equals(doubleClass != null ? doubleClass : (doubleClass = loadClass("java.lang.Double")))) &&
                    (elementClass != float.class &&
                    !elementClass.equals(floatClass != null ? floatClass : (floatClass = loadClass("java.lang.Float"))))) {

                // Applies when the target is String, char or Character and the source elements are
                // String or Object. If the test fails, converted stays null and the generic path
                // decides.
                if ((elementClass.equals(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) ||
                        elementClass == char.class || elementClass.equals(characterClass != null ? characterClass : (characterClass = loadClass("java.lang.Character")))) &&
                        (sourceElementType.equals(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) ||
                        sourceElementType.equals(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))))) {
                    int nSize = getCount();
                    int lowerBound = getLowerBound();
                    NdNativeIndexedCollectionBase nativeColl = new NdNativeIndexedCollectionBase(null, elementClass, nSize, lowerBound);
                    // Collection indices run from the lower bound through upperBound. Count 3 with
                    // lower bound 1 gives upperBound 3, so the loop visits indices 1, 2 and 3.
                    int upperBound = lowerBound + nSize - 1;
                    for (int i = lowerBound; i <= upperBound; i++) {
                        Object obj = getElement(i);
                        if (obj instanceof Character) {
                            Character ch = (Character) obj;
                            // Character elements are turned into one-character strings; other
                            // elements are stored unchanged.
                            obj = new String(ch.toString());
                        }
                        nativeColl.setElementAt(obj, i);
                    }
                    converted = new NdIndexedCollection((NdExternalTypeDescriptor) sourceContainedType, nativeColl, lowerBound);
                }
            } else if ((elementClass == long.class || elementClass.equals(longClass != null ? longClass : (longClass = loadClass("java.lang.Long"))) ||
                    elementClass == int.class || elementClass.equals(integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer"))) ||
                    elementClass == short.class || elementClass.equals(shortClass != null ? shortClass : (shortClass = loadClass("java.lang.Short"))) ||
                    elementClass == byte.class || elementClass.equals(byteClass != null ? byteClass : (byteClass = loadClass("java.lang.Byte")))) &&
                    (sourceElementType.equals(longClass != null ? longClass : (longClass = loadClass("java.lang.Long"))) ||
                    sourceElementType.equals(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))))) {
                int nSize = getCount();
                int lowerBound = getLowerBound();
                NdNativeIndexedCollectionBase nativeColl = new NdNativeIndexedCollectionBase(null, elementClass, nSize, lowerBound);
                int upperBound = lowerBound + nSize - 1;
                for (int i = lowerBound; i <= upperBound; i++) {
                    Number num = (Number) getElement(i);
                    nativeColl.setElementAt(new Long(num.longValue()), i);
                }
                converted = new NdIndexedCollection((NdExternalTypeDescriptor) sourceContainedType, nativeColl, lowerBound);
            }
            else if ((elementClass == double.class || elementClass.equals(doubleClass != null ? doubleClass : (doubleClass = loadClass("java.lang.Double"))) ||
                    elementClass == float.class || elementClass.equals(floatClass != null ? floatClass : (floatClass = loadClass("java.lang.Float")))) &&
                    (sourceElementType.equals(doubleClass != null ? doubleClass : (doubleClass = loadClass("java.lang.Double"))) ||
                    sourceElementType.equals(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))))) {
                int nSize = getCount();
                int lowerBound = getLowerBound();
                NdNativeIndexedCollectionBase nativeColl = new NdNativeIndexedCollectionBase(null, elementClass, nSize, lowerBound);
                int upperBound = lowerBound + nSize - 1;
                for (int i = lowerBound; i <= upperBound; i++) {
                    Number num = (Number) getElement(i);
                    nativeColl.setElementAt(new Double(num.doubleValue()), i);
                }
                converted = new NdIndexedCollection((NdExternalTypeDescriptor) sourceContainedType, nativeColl, lowerBound);
            }
        }
        if (converted == null) {
            // The registered converter runs only for primitive source descriptors. Its resulting
            // array is wrapped with this collection's lower bound.
            if (indexedCollectionConverter != null && sourceContainedType instanceof NdPrimitiveJavaTypeDescriptor) {
                Object targetArray = indexedCollectionConverter.convert(this, NdBaseObject.getArrayClass(new NdDefaultClassLoadingContext(Thread.currentThread(), elementClass.getClassLoader()), elementClass.getName()));
                converted = new NdIndexedCollection((NdExternalTypeDescriptor) sourceContainedType, targetArray, getLowerBound());
            } else if (sourceContainedType instanceof NdPrimitiveJavaTypeDescriptor ||
                    !(NdBaseObject.isAssignableFrom(((NdExternalJavaType) sourceContainedType).getJavaClass(), elementClass) ||
                    NdBaseObject.isAssignableFrom(elementClass, ((NdExternalJavaType) sourceContainedType).getJavaClass()))) {
                throw new IllegalArgumentException(NdStrings.formatWithArgs("CannotConvertFixedArrayOfTypeToType", TypeDescriptorFormatter.describeType(sourceContainedType), elementClass.getName()));
            } else {
                // The classes are related, so elements are copied one by one across the same index
                // range.
                int nSize = getCount();
                int lowerBound = getLowerBound();
                NdNativeIndexedCollectionBase nativeColl = new NdNativeIndexedCollectionBase(null, elementClass, nSize, lowerBound);
                int upperBound = lowerBound + nSize - 1;
                for (int i = lowerBound; i <= upperBound; i++) {
                    nativeColl.setElementAt(getElement(i), i);
                }
                converted = new NdIndexedCollection((NdExternalTypeDescriptor) sourceContainedType, nativeColl, lowerBound);
            }
        }
        return converted;
    }

    public int getLastElementIndex(Object element) {
        return getCollectionIndex(nativeIndexed.lastIndexOf(element));
    }

    /**
     * Subtracting the offset turns a caller index into a native index. With an offset of 1,
     * collection index 5 becomes native index 4.
     */
    protected final int getNativeIndex(int collectionIndex) {
        return collectionIndex - lowerBoundOffset;
    }

    protected final int getCollectionIndex(int nativeIndex) {
        return nativeIndex + lowerBoundOffset;
    }

    NdNativeIndexedCollection getNativeIndexedCollection() {
        return nativeIndexed;
    }
    
    public Object clone(NdExecutionContext context) throws CloneNotSupportedException
    {
        Object clone;
        if (!(nativeIndexed instanceof NdNativeCloneable))
            throw new CloneNotSupportedException(NdStrings.getString("NativeCollNotCloneable"));

        NdNativeIndexedCollection nativeColl = (NdNativeIndexedCollection)((NdNativeCloneable)nativeIndexed).clone();
        clone = new NdIndexedCollection(getContainedType(), nativeColl, getLowerBound());
        int nLower = getLowerBound();
        // nUpper is exclusive. Lower bound 1 and count 3 give nUpper 4, so indices 1 to 3 are
        // visited.
        int nUpper = nLower + getCount();
        Object temp = null;
        for(int i = nLower; i < nUpper; i++)
        {
            Object val = getElement(i);
            // Values that the native store treats as its null object, and plain nulls, are copied
            // as they are rather than passed to context.clone.
            if(((NdNativeCloneable)nativeIndexed).isNullObject(val))
                temp = val;
            else
                if(val == null)
                    temp = val;
                else
                    temp = context.clone(val);
            ((NdIndexedCollection) clone).setElement(i, temp);
        }

        return clone;
    }

    public String toString() {
        return super.toString() + " " + NdStrings.formatWithArg("CollectionFor", nativeIndexed);
    }

    private void writeObject( ObjectOutputStream out )
            throws IOException {
        // Serialization of the whole object is delegated to the shared helper.
        NdDotNETLib.defaultWriteObjectHelper(out, this);
    }

    private void readObject( ObjectInputStream in )
            throws IOException, ClassNotFoundException {

        // After the shared helper restores the object, the transient typed reference is taken from
        // the superclass's native collection, since a missing reference would break every index
        // operation.
        NdDotNETLib.defaultReadObjectHelper(in, this);
        nativeIndexed = (NdNativeIndexedCollection) super.getNativeCollection();
    }
    
    /**
     * A missing class is rethrown as NoClassDefFoundError, so the lazy Class caches never hold a
     * partial result and callers need not handle a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
