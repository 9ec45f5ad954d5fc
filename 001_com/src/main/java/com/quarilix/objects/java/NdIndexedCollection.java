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
import java.io.Serializable;
import java.util.Enumeration;

/**
 * This class represents Objects wrapper objects for native constructs that
 * implement indexed arrays. <p>
 *
 * This class is intended to be subclassed by classes that implement
 * specific indexed collections. <p>
 */
public class NdIndexedCollection extends NdCollection 
    implements NdTemplateJavaClass, NdCloneable, Serializable
{
    /**
     *  Support Java Serialization.
     */
    static final long serialVersionUID = -9198425020163132841L;

    /**
     * The wrapped native indexed collection.
     */
    protected transient NdNativeIndexedCollection nativeIndexed;

    /**
     * Difference between this collection's lower bound and the native collection's lower bound.
     * Collection index = native index + indexOffset. For example, a lower bound of 1 over a native
     * base of 0 gives an offset of 1, so collection index 5 maps to native index 4.
     */
    private int indexOffset;

    static final String lowerBoundPropertyName = "lowerBound";

    /**
     * Specify a converter to use for converting otherwise unsupported types
     * of indexed collections to appropriate types. <p>
     * 
     * @param converter The collection converter interface. To clear a
     * previous registration of a converter set this method argument to null.
     */
    public static void setIndexedCollectionConverter(
        NdIndexedCollectionConverter converter)
    {
        indexedCollectionConverter = converter;
    }

    /**
     * Returns the indexed collection converter currently registered, or 
     * null if none has been previously registered.
     *
     * @return The NdIndexedCollectionConverter previously registered, or null if
     * none has been previously registered.
     *
     * @see NdIndexedCollection#setIndexedCollectionConverter
     */
    public static NdIndexedCollectionConverter getIndexedCollectionConverter()
    {
        return indexedCollectionConverter;
    }

    private static NdIndexedCollectionConverter indexedCollectionConverter;

    /**
     * Returns the Java type for the elements of an indexed collection using
     * the specified type descriptor.
     *
     * @param containedType The type descriptor of the contained elements.
     * If this method returns a type other than Object.class, then the
     * indexed collection can only hold elements of that type. If the
     * collection can contain elements of type Object, this method returns
     * Object.class.
     *
     * @return the Java Class that should be used for the elements of an
     * indexed collection with the specified type descriptor.
     */
    public static Class getArrayElementJavaType(
        NdExternalTypeDescriptor containedType)
    {
        // An internal descriptor is replaced by its external type when it has one. Otherwise the
        // internal descriptor is used as it stands.
        NdExternalTypeDescriptor resolvedType = containedType;

        if (containedType instanceof NdInternalTypeDescriptor)
        {
            NdExternalTypeDescriptor externalContainedType;
            externalContainedType =
                ((NdInternalTypeDescriptor)containedType).getExternalType();

            if (externalContainedType != null)
            {
                resolvedType = externalContainedType;
            }
        }

        Class arrayElementJavaType;

        // A nested indexed-collection element type becomes a Java array class of its own resolved
        // element type. The recursion descends one level for each level of nesting.
        if (resolvedType instanceof NdExternalCollectionTypeDescriptor)
        {
            if (resolvedType instanceof NdExternalJavaType)
            {
                Class javaClass;

                javaClass = ((NdExternalJavaType)resolvedType).getJavaClass();

                if (NdBaseObject.isAssignableFrom(NdIndexedCollection.class, 
                        javaClass))
                {
                    Class subArrayElementJavaType;
                    subArrayElementJavaType =
                        getArrayElementJavaType
                        (
                            ((NdExternalCollectionTypeDescriptor)
                                resolvedType).getContainedTypeDescriptor()
                        );

                    ClassLoader loader;
                    // The class loader of the inner element type is used to build the array class,
                    // so the array class and its component come from the same loader.
                    loader = subArrayElementJavaType.getClassLoader();

                    Thread thread =  Thread.currentThread();

                    NdDefaultClassLoadingContext context;
                    context = new NdDefaultClassLoadingContext(thread, loader);
                    
                    arrayElementJavaType =
                        NdBaseObject.getArrayClass
                        (
                            context, subArrayElementJavaType.getName()
                        );
                }
                else
                {
                    arrayElementJavaType = javaClass;
                }
            }
            else
            {
                // This branch tests containedType rather than resolvedType, so a collection
                // descriptor that is not a Java type falls back to the original descriptor or to
                // Object.
                if (containedType instanceof NdExternalJavaType)
                {
                    arrayElementJavaType =
                        ((NdExternalJavaType)containedType).getJavaClass();
                }
                else
                {
                    arrayElementJavaType = Object.class;
                }
            }
        }
        else
        {
            // Primitive descriptors map to the unboxed Java type, so elements are stored as
            // primitives rather than wrappers.
            if (containedType instanceof NdPrimitiveJavaTypeDescriptor)
            {
                arrayElementJavaType =
                    NdJavaTypes.getUnboxedType
                    (
                        ((NdPrimitiveJavaTypeDescriptor)containedType)
                            .getJavaClass()
                    );
            }
            else
            {
                if (containedType instanceof NdExternalJavaType)
                {
                    arrayElementJavaType =
                        ((NdExternalJavaType)containedType).getJavaClass();
                }
                else
                {
                    arrayElementJavaType = Object.class;
                }
            }
        }

        return arrayElementJavaType;
    }

    /**
     * Construct an instance of this class using the specified wrapped
     * native collection and specified base for element indexing.
     *
     * @param containedType The type of the contained elements in the
     * collection.
     * @param nativeArray The wrapped native collection.
     * @param lowerBound The lower bound for this collection's element
     * indexing.
     */
    public NdIndexedCollection(NdExternalTypeDescriptor containedType,
        NdNativeIndexedCollection nativeArray, int lowerBound)
    {
        super(containedType, nativeArray);
        this.nativeIndexed = nativeArray;
        // The offset is fixed at construction, so later index mapping depends on the native lower
        // bound not changing. When lowerBound equals the native lower bound, the offset is 0 and
        // indices pass through unchanged.
        indexOffset = lowerBound - nativeArray.getLowerBound();
    }

    /**
     * Construct an instance of this class using the specified wrapped
     * native collection. The lower bound of the wrapped native array is
     * used for this collection's element indexing.
     *
     * @param containedType The type of the contained elements in the
     * collection.
     * @param nativeArray The wrapped native collection.
     */
    public NdIndexedCollection(NdExternalTypeDescriptor containedType,
        NdNativeIndexedCollection nativeArray)
    {
        this(containedType, nativeArray, nativeArray.getLowerBound());
    }

    /**
     * A lower bound cannot be applied to arrays of rank greater than 1, so those are rejected
     * before any wrapping. The lowerBound argument is not passed on to the native collection; it
     * is applied afterwards through indexOffset.
     */
    private static NdNativeIndexedCollection createNativeCollectionForArray(
        NdClassLoadingContext context, Object array, int lowerBound)
    {
        if (NdDotNETLib.getArrayReflectorForArray(array).getRank(array) > 1)
        {
            throw new IllegalArgumentException(
                    NdStrings.getString("CannotSpecifyLowerBoundForRectangularArray"));
        }
        return NdDotNETLib.newNativeIndexedCollectionForArray(context, array);
    }

    /**
     * Construct an instance of this class using the specified array object and 
     * specified base for element indexing.
     *
     * @param containedType The type of the contained elements in the
     * collection.
     * @param array The array this object is wrapping.
     * @param lowerBound The lower bound for this collection's element
     * indexing.
     */
    public NdIndexedCollection(NdClassLoadingContext context, 
        NdExternalTypeDescriptor containedType, Object array, int lowerBound)
    {
        // The native collection keeps the array's own base, and the caller's lowerBound becomes
        // the offset.
        this(containedType,
            createNativeCollectionForArray(context, array, lowerBound),
            lowerBound);
    }


    /**
     * Construct an instance of this class using the specified array object and 
     * specified base for element indexing.
     *
     * @param containedType The type of the contained elements in the
     * collection.
     * @param array The array this object is wrapping.
     * @param lowerBound The lower bound for this collection's element
     * indexing.
     */
    public NdIndexedCollection(NdExternalTypeDescriptor containedType,
        Object array, int lowerBound)
    {
        this(null, containedType, array, lowerBound);
    }

    public NdIndexedCollection(NdClassLoadingContext context, 
            NdExternalTypeDescriptor containedType,
            Object array)
    {
        this(containedType,
            NdDotNETLib.newNativeIndexedCollectionForArray(context, array));
    }

    /**
     * Construct an instance of this class using the specified array object.
     * The lower bound of the array is
     * used for this collection's element indexing.
     *
     * @param containedType The type of the contained elements in the
     * collection.
     * @param array The array this object is wrapping.
     */
    public NdIndexedCollection(NdExternalTypeDescriptor containedType,
        Object array)
    {
        this(null, containedType, array);
    }

    /**
     * Construct an instance of this class using the specified element count and 
     * specified base for element indexing.
     *
     * @param containedType The type of the contained elements in the
     * collection.
     * @param count The number of elements in the collection.
     * @param lowerBound The lower bound for this collection's element
     * indexing.
     */
    public NdIndexedCollection(NdClassLoadingContext context, 
            NdExternalTypeDescriptor containedType,
            int count, int lowerBound)
    {
        // The native collection is created with lowerBound as its own base, so indexOffset is 0.
        this(containedType, 
            new NdNativeIndexedCollectionBase(context, 
                getArrayElementJavaType(containedType), count, lowerBound),
            lowerBound);
    }


    /**
     * Construct an instance of this class using the specified element count and 
     * specified base for element indexing.
     *
     * @param containedType The type of the contained elements in the
     * collection.
     * @param count The number of elements in the collection.
     * @param lowerBound The lower bound for this collection's element
     * indexing.
     */
    public NdIndexedCollection(NdExternalTypeDescriptor containedType, 
        int count, int lowerBound)
    {
        this(null, containedType, count, lowerBound);
    }

    /**
     * Construct an instance of this class using the specified element count. <p>
     *
     * A lower bound of 0 is assumed for indexing of this collection.
     *
     * @param containedType The type of the contained elements in the
     * collection.
     * @param count The number of elements in the collection.
     */
    public NdIndexedCollection(NdClassLoadingContext context, 
            NdExternalTypeDescriptor containedType,
            int count)
    {
        this(context, containedType, count, 0);
    }

    /**
     * Construct an instance of this class using the specified element count. <p>
     *
     * A lower bound of 0 is assumed for indexing of this collection.
     *
     * @param containedType The type of the contained elements in the
     * collection.
     * @param count The number of elements in the collection.
     */
    public NdIndexedCollection(NdExternalTypeDescriptor containedType,
        int count)
    {
        // The cast selects the overload that takes a class-loading context, since a bare null
        // would be ambiguous between the constructor overloads.
        this((NdClassLoadingContext)null, containedType, count);
    }


    /** 
     * Construct an instance of this class using the specified element count
     * and specified base for element indexing.
     *
     * @param count The number of elements in the collection.
     * @param lowerBound The lower bound for this collection's element
     * indexing.
     * @param elementType The object type for the elements in the
     * collection.
     */
    private NdIndexedCollection(NdClassLoadingContext context,
        int count, int lowerBound, Class elementType)
    {
        // A null contained-type descriptor is passed here, so collections built this way have no
        // type descriptor.
        this(null, new NdNativeIndexedCollectionBase(context, elementType,
            count, lowerBound), lowerBound);
    }

    /** 
     * Construct an instance of this class using the specified element count
     * and specified base for element indexing. <p>
     *
     * @param count The number of elements in the collection.
     * @param lowerBound The lower bound for this collection's element
     * indexing.
     */
    private NdIndexedCollection(int count, int lowerBound)
    {
        this(null, new NdNativeIndexedCollectionBase(null,
            count, lowerBound), lowerBound);
    }

    /** 
     * Construct an instance of this class using the specified element count
     * and a lower bound of 0. <p>
     *
     * @param count The number of elements in the collection.
     */
    private NdIndexedCollection(int count)
    {
        // Delegates with a null context, a null element type and a lower bound of 0.
        this(null, null, count, 0);
    }

    public static NdIndexedCollection newIndexedCollection(
        NdClassLoadingContext context, 
        int count, int lowerBound, String elementTypeName)
        throws ClassNotFoundException
    {
        // The element type name is resolved through the given context, and a failed lookup
        // propagates as ClassNotFoundException before any collection is built.
        Class elementJavaClass =
            NdBaseObject.loadClassOrType(context, elementTypeName);
        NdIndexedCollection collection;
        collection = new NdIndexedCollection
        (
            context, count, lowerBound, elementJavaClass
        );
        return collection;
    }

    public static NdIndexedCollection newIndexedCollection(
        NdClassLoadingContext context, int count,
        String elementTypeName)
        throws ClassNotFoundException
    {
        Class elementJavaClass =
            NdBaseObject.loadClassOrType(context, elementTypeName);
        NdIndexedCollection collection;
        collection = new NdIndexedCollection(context, count, 0, elementJavaClass);
        return collection;
    }

    /** 
     * Construct an instance of this class using the specified element count
     * and specified base for element indexing.
     *
     * @param count The number of elements in the collection.
     * @param lowerBound The lower bound for this collection's element
     * indexing.
     * @param elementType The object type for the elements in the
     * collection.
     *
     * @return the constructed NdIndexedCollection.
     * @throws ClassNotFoundException If the specified elementType
     * corresponds to a Java class that cannot be loaded.
     */
    public static NdIndexedCollection newIndexedCollection(int count,
        int lowerBound, String elementType)
        throws ClassNotFoundException
    {
        return newIndexedCollection(null, count, lowerBound, elementType);
    }

    /** 
     * Construct an instance of this class using the specified element count
     * and a lower bound of 0. <p>
     * 
     * @param count The number of elements in the collection.
     * @param elementType The object type for the elements in the
     * collection.
     *
     * @return the constructed NdIndexedCollection.
     * @throws ClassNotFoundException If the specified elementType
     * corresponds to a Java class that cannot be loaded.
     */
    public static NdIndexedCollection newIndexedCollection(int count, 
            String elementType)
            throws ClassNotFoundException
    {
        return newIndexedCollection(null, count, elementType);
    }

    /** 
     * Construct an instance of this class using the specified element count
     * and specified base for element indexing. <p>
     *
     * @param count The number of elements in the collection.
     * @param lowerBound The lower bound for this collection's element
     * indexing.
     *
     * @return the constructed NdIndexedCollection.
     */
    public static NdIndexedCollection newIndexedCollection(int count,
        int lowerBound)
    {
        return new NdIndexedCollection(count, lowerBound);
    }

    /** 
     * Construct an instance of this class using the specified element count
     * and a lower bound of 0. <p>
     *
     * @param count The number of elements in the collection.
     * 
     * @return the constructed NdIndexedCollection.
     */
    public static NdIndexedCollection newIndexedCollection(int count)
    {
        return new NdIndexedCollection(count);
    }


    /**
     * Create an indexed collection using the specified jagged
     * Java array and bounds.
     *
     * @param containedType The type descriptor for the contained
     * elements.
     * @param elementType The Java class corresponding to the root element type
     * expected in the jagged array.
     * May be Object.class if arbitrary objects should be held in the
     * array.
     * @param sizes The sizes of each dimension of the jagged array.
     * @param lowerBounds The lower bounds for each dimension of the jagged
     * array.
     *
     * @return The newly created NdIndexedCollection.
     */
    public static NdIndexedCollection newJaggedIndexedCollection(
        NdClassLoadingContext context, NdExternalTypeDescriptor containedType,
            Class elementType,
        int[] sizes, int[] lowerBounds)
    {
        Object array = null;
        // When .NET support is enabled, the .NET reflector builds the jagged array for any element
        // type. Otherwise the reflector is chosen by element type.
        if (NdDotNETLib.isDotNETSupportEnabled())
            array = NdDotNETLib.getDotNETArrayReflector().
                newJaggedInstance(elementType, sizes, lowerBounds);
        else
            array = NdDotNETLib.getArrayReflectorForElementType(elementType).
                newJaggedInstance(elementType, sizes, lowerBounds);
        // The array is wrapped with its own lower bound. The per-dimension bounds are applied when
        // the array is created, not by indexOffset.
        return new NdIndexedCollection(context, containedType, array);
    }


    /**
     * Create an indexed collection using the specified jagged Java array and bounds.
     *
     * @param containedType The type descriptor for the contained
     * elements.
     * @param elementType The Java class corresponding to the root element type
     * expected in the jagged array.
     * May be Object.class if arbitrary objects should be held in the
     * array.
     * @param sizes The sizes of each dimension of the jagged array.
     * @param lowerBounds The lower bounds for each dimension of the jagged
     * array.
     *
     * @return The newly created NdIndexedCollection.
     */
    public static NdIndexedCollection newJaggedIndexedCollection(
            NdExternalTypeDescriptor containedType,
            Class elementType, int[] sizes, int[] lowerBounds)
    {
        return newJaggedIndexedCollection(null, containedType, elementType,
            sizes, lowerBounds);
    }


    /**
     * Create a rectangular indexed collection using the specified
     * element type and bounds.
     *
     * @param containedType The type descriptor for the contained
     * elements.
     * @param elementType The Java class corresponding to the root element type
     * expected in the rectangular array.
     * May be Object.class if arbitrary objects should be held in the
     * array.
     * @param sizes The sizes of each dimension of the rectangular array.
     * @param lowerBounds The lower bounds for each dimension of the rectangular
     * array.
     *
     * @return The newly created NdIndexedCollection.
     */
    public static NdIndexedCollection newRectangularIndexedCollection(
            NdClassLoadingContext context,
            NdExternalTypeDescriptor containedType,
            Class elementType,
        int[] sizes, int[] lowerBounds)
    {
        // Rectangular arrays exist only through the .NET reflector. Without .NET support this
        // always throws IllegalStateException.
        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            Object array = NdDotNETLib.getDotNETArrayReflector().newRectangularInstance(
                elementType, sizes, lowerBounds);
            return new NdIndexedCollection(context, containedType, array);
        }
        throw new IllegalStateException(
            NdStrings.getString("RectangularArraysNotSupported"));
    }

    /**
     *
     * Create a rectangular indexed collection using the specified
     * element type and bounds.
     *
     * @param containedType The type descriptor for the contained
     * elements.
     * @param elementType The Java class corresponding to the root element type
     * expected in the rectangular array.
     * May be Object.class if arbitrary objects should be held in the
     * array.
     * @param sizes The sizes of each dimension of the rectangular array.
     * @param lowerBounds The lower bounds for each dimension of the rectangular
     * array.
     *
     * @return The newly created NdIndexedCollection.
     */
    public static NdIndexedCollection newRectangularIndexedCollection(
            NdExternalTypeDescriptor containedType, Class elementType,
        int[] sizes, int[] lowerBounds)
    {
        return newRectangularIndexedCollection(null, containedType, elementType,
            sizes, lowerBounds);
    }

    /**
     * Returns the count of elements in this indexed collection. <p>
     *
     * @return The count of elements in this collection.
     */
    public int getCount()
    {
        return nativeIndexed.size();
    }

    /**
     * Gets an Enumeration of the elements in this collection. <p>
     *
     * @return The Enumeration of elements in this collection.
     */
    public Enumeration buildEnumeration()
    {
        return nativeIndexed.elements();
    }

    /**
     * Determines whether an element occurs in this collection. <p>
     *
     * @param obj The object to check for containment in this collection.
     *
     * @return True if the specified object is contained in this array,
     * false if it is not.
     */
    public boolean contains(Object obj)
    {
        return nativeIndexed.contains(obj);
    }

    /**
     * Gets a reference to the specified element. <p>
     *
     * @param index The index of the desired element in this collection.
     *
     * @return The requested element.
     */
    public Object getElement(int index)
    {
        return nativeIndexed.elementAt(getNativeIndex(index));
    }

    /**
     * Sets a reference to the specified collection element. <p>
     *
     * Change listeners of this collection are notified of the modification.
     *
     * @param index The index of the desired element in this collection.
     * @param newElement The new element value to assign to the specified element
     * of this collection.
     */
    public void setElement(int index, Object newElement)
    {
        Object prevValue;
        prevValue = getElement(index);
        // The previous value is read before the write so listeners receive both the old and the
        // new value. The event carries the caller's index, not the native one.
        nativeIndexed.setElementAt(newElement, getNativeIndex(index));
        fireItemModified(new Integer(index), prevValue, newElement);
    }

    /** 
     * Returns the lower bound for this collection's element indexing. <p>
     *
     * @return The lower bound for this collection's element indexing.
     */
    public int getLowerBound()
    {
        // Reported through the offset, so this returns the lowerBound given to the constructor
        // rather than the native base.
        return getCollectionIndex(nativeIndexed.getLowerBound());
    }

    /**
     * Returns the index of the first occurrence of the specified element
     * in this collection. <p>
     *
     * @param element The element to search for.
     *
     * @return The native index of the first occurrence of the specified
     * element, mapped to this collection's indexing.
     */
    public int getFirstElementIndex(Object element)
    {
        // The native result is mapped through the offset, so a not-found value from indexOf comes
        // back shifted by indexOffset.
        return getCollectionIndex(nativeIndexed.indexOf(element));
    }

    /**
     * Loads the named element type and converts this collection to it.
     *
     * @see #convertNativeTypeTo(Class)
     */
    public Object convertNativeTypeTo(String elementTypeName) 
            throws ClassNotFoundException
    {
        Class elementClass = NdBaseObject.loadClassOrType(elementTypeName);
        return convertNativeTypeTo(elementClass);
    }


    /**
     * Return a new indexed collection holding the elements of this
     * collection, whose native collection is of the specified Java
     * element type. <p>
     *
     * @param elementType The desired Java class for the native collection in
     * the widened indexed collection.
     *
     * @return A new indexed collection whose native Java collection is of the
     * specified element type.
     */
    public Object convertNativeTypeTo(Class elementType) 
    {
        NdExternalTypeDescriptor desc = getContainedType();
        // Conversion needs a Java element class to compare against, so any other descriptor is
        // rejected.
        if (!(desc instanceof NdExternalJavaType))
        {
            throw new IllegalArgumentException
                (
                    NdStrings.formatTwo("CannotConvertFixedArrayOfTypeToType",
	                    TypeDescriptorFormatter.describeTypeDescriptor(desc), elementType.getName()));
        }

        NdIndexedCollection convertedCollection = null;

        // WARNING: This conversion will be slow, but there is no
        // other way to do this other than to go through the elements
        // of the collection one at a time.

        if (!(NdDotNETLib.isDotNETSupportEnabled()))
        {
            Class javaElementClass =
                ((NdExternalJavaType)desc).getJavaClass();

            // Fast paths used only when .NET support is disabled. Integral targets take their
            // values through longValue, floating targets through doubleValue, and text targets
            // copy strings while turning Character elements into strings. Each path applies only
            // when the source element class is the matching wrapper type or Object.
            if (elementType.equals(Long.TYPE) ||
                elementType.equals(Long.class) ||
                elementType.equals(Integer.TYPE) ||
                elementType.equals(Integer.class) ||
                elementType.equals(Short.TYPE) ||
                elementType.equals(Short.class) ||
                elementType.equals(Byte.TYPE) ||
                elementType.equals(Byte.class))
            {
                if (javaElementClass.equals(Long.class) || 
                    javaElementClass.equals(Object.class))
                {
                    // The new native collection shares this collection's lower bound and is
                    // indexed with collection indices directly. This gives an offset of 0 in the
                    // result.
                    int count = getCount();
                    int lowerBound = getLowerBound();
                    NdNativeIndexedCollection nativeCollection =
                        new NdNativeIndexedCollectionBase(null,
                            elementType, count, lowerBound);

                    int endIndex = (lowerBound + count) - 1;
                    for (int i = lowerBound; i <= endIndex; i++)
                    {
                        // Every element is cast to Number, so a null or non-numeric element in an
                        // Object collection throws. Values are stored as Long even when the target
                        // type is narrower.
                        Number dateItem = (Number)getElement(i);
                        nativeCollection.setElementAt
                        (
                            new Long(dateItem.longValue()), i
                        );
                    }
                    convertedCollection =
                        new NdIndexedCollection(desc, nativeCollection, 
                            lowerBound);
                }
            }
            else if (elementType.equals(Double.TYPE) ||
                        elementType.equals(Double.class) ||
                        elementType.equals(Float.TYPE) ||
                        elementType.equals(Float.class))
            {
                if (javaElementClass.equals(Double.class) || 
                    javaElementClass.equals(Object.class))
                {
                    int count = getCount();
                    int lowerBound = getLowerBound();
                    NdNativeIndexedCollection nativeCollection =
                        new NdNativeIndexedCollectionBase(null,
                            elementType, count, lowerBound);
                    int endIndex = (lowerBound + count) - 1;
                    for (int i = lowerBound; i <= endIndex; i++)
                    {
                        // Values are stored as Double even when the target type is Float.
                        Number dateItem = (Number)getElement(i);
                        nativeCollection.setElementAt
                        (
                            new Double(dateItem.doubleValue()), i
                        );
                    }
                    convertedCollection =
                        new NdIndexedCollection(desc, nativeCollection, 
                            lowerBound);
                }
            }
            else if (elementType.equals(String.class) ||
                        elementType.equals(Character.TYPE) ||
                        elementType.equals(Character.class))
            {
                if (javaElementClass.equals(String.class) || 
                    javaElementClass.equals(Object.class))
                {
                    int count = getCount();
                    int lowerBound = getLowerBound();
                    NdNativeIndexedCollection nativeCollection =
                        new NdNativeIndexedCollectionBase(null,
                            elementType, count, lowerBound);
                    int endIndex = (lowerBound + count) - 1;
                    for (int i = lowerBound; i <= endIndex; i++)
                    {
                        Object elem = getElement(i);
                        if (elem instanceof Character)
                            elem = new String(((Character)elem).toString());
                        nativeCollection.setElementAt(elem, i);
                    }
                    convertedCollection =
                        new NdIndexedCollection(desc, nativeCollection,
                            lowerBound);
                }
            }
        }

        // Reached when no fast path matched, including whenever .NET support is enabled.
        if (convertedCollection == null)
        {
            // The registered converter is used only for primitive descriptors. It receives the
            // array class of the target type, and its result is wrapped with this collection's
            // lower bound.
            if ((indexedCollectionConverter != null) &&
                (desc instanceof NdPrimitiveJavaTypeDescriptor))
            {
                ClassLoader loader;
                loader = elementType.getClassLoader();

                Thread thread =  Thread.currentThread();

                NdDefaultClassLoadingContext context;
                context = new NdDefaultClassLoadingContext(thread, loader);
                
                Class subArrayElementJavaType =
                    NdBaseObject.getArrayClass
                    (
                        context, elementType.getName()
                    );

                Object convertedArray =
                    indexedCollectionConverter.convert(this,
                        subArrayElementJavaType);
                convertedCollection =
                    new NdIndexedCollection(desc, convertedArray,
                        getLowerBound());
            }
            else
            {
                // Without a converter, primitive descriptors are always rejected. Otherwise the
                // conversion is allowed when either class is assignable to the other, in either
                // direction.
                if (desc instanceof NdPrimitiveJavaTypeDescriptor ||
                    !NdBaseObject.isAssignableFrom
                    (
                        ((NdExternalJavaType)desc).getJavaClass(), elementType
                    ) && !NdBaseObject.isAssignableFrom(elementType, 
                        ((NdExternalJavaType)desc).getJavaClass()) )
                {
                    throw new IllegalArgumentException
                        (
                            NdStrings.formatTwo("CannotConvertFixedArrayOfTypeToType",
                                TypeDescriptorFormatter.describeTypeDescriptor(desc),
                                elementType.getName()));
                }

                // Type is assignable, create a new collection with the specified type.

                int count = getCount();
                int lowerBound = getLowerBound();
                NdNativeIndexedCollection nativeCollection =
                    new NdNativeIndexedCollectionBase(null,
                        elementType, count, lowerBound);
                int endIndex = (lowerBound + count) - 1;
                for (int i = lowerBound; i <= endIndex; i++)
                {
                    // Elements are copied as-is, with no per-element conversion.
                    nativeCollection.setElementAt(getElement(i), i);
                }
                convertedCollection =
                    new NdIndexedCollection(desc, nativeCollection, 
                        lowerBound);
            }
        }

        return convertedCollection;
    }

    /**
     * Same mapping as getFirstElementIndex, using the last occurrence instead of the first.
     */
    public int getLastElementIndex(Object element)
    {
        return getCollectionIndex(nativeIndexed.lastIndexOf(element));
    }

    /**
     * Maps a caller's index to the native index by subtracting the offset. For example, with an
     * offset of 1, index 1 becomes native 0. Bounds are not checked here, so an out-of-range
     * result is left to the native collection.
     */
    protected final int getNativeIndex(int index)
    {
        return index - indexOffset;
    }

        /**
         * Inverse of getNativeIndex. A "not found" result from indexOf or lastIndexOf is also
         * shifted by the offset, so with a nonzero offset it no longer has its raw value.
         */
        protected final int getCollectionIndex(int nativeIndex)
        {
                return nativeIndex + indexOffset;
        }

    NdNativeIndexedCollection getNativeIndexed()
    {
        return nativeIndexed;
    }

    // Clone methods.

    /**
     * Clone this indexed collection.
     *
     * @param context The current execution context, used for cloning
     * elements that require deep copy semantics.
     * 
     * @return The clone of this indexed collection.
     */
    public Object clone(NdExecutionContext context)
        throws CloneNotSupportedException
    {
        // The native collection has to copy itself. Elements are then deep-cloned one by one and
        // written into the copy.
        if (!(nativeIndexed instanceof NdNativeCloneable))
        {
            throw new CloneNotSupportedException(
                NdStrings.getString("NativeCollNotCloneable"));
        }

        NdNativeIndexedCollection clone;
        clone = (NdNativeIndexedCollection)
            ((NdNativeCloneable)nativeIndexed).clone();

        // The clone gets the same lower bound, so its element indices line up with the original's.
        NdIndexedCollection collectionClone = new
            NdIndexedCollection
            (
                getContainedType(), clone, getLowerBound()
            );

        int elementIndex = getLowerBound();
        int endIndex = elementIndex + getCount();
        for (; elementIndex < endIndex; ++elementIndex)
        {
            Object element = getElement(elementIndex);
            Object elementClone;

            // Elements that have Null object treatment by
            // native code are copied 'shallow'.
            
            if (((NdNativeCloneable)nativeIndexed).isNullObject(element))
            {
    	        elementClone = element;
            }
            else if (element == null)
            {
                elementClone = element;
            }
            else 
            {
                elementClone = context.clone(element);
            }

            // setElement fires an item-modified event on the clone for each element.
            collectionClone.setElement(elementIndex, elementClone);
        }

        return collectionClone;
    }

    /**
     * Return a string describing this object.
     *
     * @return A string describing this object.
     */
    public String toString()
    {
        return super.toString() + " " +
            NdStrings.formatOne("CollectionFor", nativeIndexed);
    }

    /**
     * Write a serialized representation of the state of this native object to 
     * the specified stream.
     *
     */
    private void writeObject(java.io.ObjectOutputStream out)
        throws IOException
    {
        NdDotNETLib.defaultWriteObjectHelper(out, this);
    }

    /**
     * Read serialized state into this object. 
     *
     * @param in The stream to read the serialized object state from.
     */
    private void readObject(java.io.ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        NdDotNETLib.defaultReadObjectHelper(in, this);
        // nativeIndexed is transient, so it is restored from the superclass's native collection
        // after deserialization. The state behind indexOffset is handled by the helper.
        nativeIndexed = (NdNativeIndexedCollection)super.getNativeCollection();
    }

    /**
     * The interface type for an indexed collection converter used to convert
     * the native Java type of an indexed collection to another specified
     * native Java type. <p>
     */
    public interface NdIndexedCollectionConverter
    {
        /**
         * Gets a converted collection with the specified element type. <p>
         * 
         * @param originalCollection The non-converted original collection
         * of elements.
         * @param elementType The desired target type of the converted collection.
         *
         * @return The converted indexed collection.
         * @throws IllegalArgumentException if a collection of the specified element 
         * type cannot be converted.
         */
        public Object convert(Object originalCollection,
            Class elementType) throws IllegalArgumentException;
    }
}
