package com.quarilix.objects.base;

/**
 * This represents an abstract "collection" type descriptor. It was created so that
 * common operations could be shared between the NdExternalTypeDescriptor
 * subclasses that represent collections (e.g. arrays, associations, sets).
 */
public abstract class NdExternalCollectionTypeDescriptor
    extends NdExternalTypeDescriptor
{
///////////////////////////////////////////////////////////////////
// Construction
///////////////////////////////////////////////////////////////////

    // UID of persistent class.
    static final long serialVersionUID = -8294725648205304174L;

    /**
     * Checks that this collection neither contains nor is keyed by itself.
     *
     * @param typeDescriptor primary type descriptor
     * @param keyTypeDescriptor secondary type descriptor; may be null
     */
    private void checkNotSelfContained(NdExternalTypeDescriptor typeDescriptor,
                           NdExternalTypeDescriptor keyTypeDescriptor)
    {
        // Construction-time guard: a collection whose element type equals itself would describe an
        // endlessly nested type.
        if(equals(typeDescriptor))
        {
            throw new IllegalArgumentException(
                    NdStrings.formatWith1(
                    "CollectionCannotContainItself",
                    TypeDescriptorFormatter.describeTypeDescriptor(this)));
        }        

        // A null key descriptor passes this test because equals is called on this collection and
        // returns false for null.
        if(equals(keyTypeDescriptor))
        {
            throw new IllegalArgumentException(
                    NdStrings.formatWith1(
                    "CollectionCannotBeKeyedByItself",
                    TypeDescriptorFormatter.describeTypeDescriptor(this)));
        }
    }

    /**
     * Constructor that is only accessible from subclasses.
     *
     * @param arity the arity kind
     * @param target object
     * @param typeDescriptor: primary type descriptor
     */
    protected NdExternalCollectionTypeDescriptor(
        Class arity, Object target,
        NdExternalTypeDescriptor typeDescriptor)
    {
        // The container, element and key descriptors are stored together as one native type
        // descriptor, and the getters below cast it back.
        super(arity, new TypeDescriptorPair(target, typeDescriptor));

        // The check runs after super() because equals needs this descriptor fully built.
        checkNotSelfContained(typeDescriptor, null);

    }

    /**
     * Constructor that is only accessible from subclasses.
     *
     * @param arity the arity kind
     * @param target object
     * @param typeDescriptor: primary type descriptor
     * @param keyTypeDescriptor: secondary type descriptor
     */
    protected NdExternalCollectionTypeDescriptor(
        Class arity, Object target,
        NdExternalTypeDescriptor typeDescriptor,
        NdExternalTypeDescriptor keyTypeDescriptor)
    {
        super(arity,
              new TypeDescriptorPair(
                target,
                typeDescriptor,
                keyTypeDescriptor));

        // Checks both the element type and the key type against this collection.
        checkNotSelfContained(typeDescriptor, keyTypeDescriptor);
    }

    /**
     * Returns the external type descriptor for this collection's contained type.
     * Containers include such objects as arrays and associations. The contained
     * objects are the array elements or the association values.
     * 
     * @return collection-contained values' type descriptor. This value may be
     *         an external type descriptor or a primitive type descriptor.
     */
    public NdExternalTypeDescriptor getContainedTypeDescriptor()
    {
        // Each getter assumes the native descriptor is always a TypeDescriptorPair, which both
        // constructors guarantee.
        return ((TypeDescriptorPair)getNativeTypeDescriptor()).
            getPrimaryDescriptor();
    }

    /**
     * Returns the external type descriptor for this collection's key type.
     * Containers include such objects as arrays and associations. The key objects
     * for an array are integers signifying their indices. The key objects for
     * an association are the objects associated with the contained objects.
     * 
     * @return collection key type descriptor. This value may be
     *         an external type descriptor or a primitive type descriptor.
     */
    public NdExternalTypeDescriptor getKeyTypeDescriptor()
    {
        // Comes from the pair; for the single-descriptor constructor no key is passed to it.
        return ((TypeDescriptorPair)getNativeTypeDescriptor()).
            getSecondaryDescriptor();
    }

    /**
     * This returns an object representing the native type descriptor for this
     * collection's container--i.e. if it is an array, the native array's
     * TypeDescriptor.ArrayType; if it is an association,
     * the association's Class.
     *
     * @return the collection's native type descriptor
     * <br/><b>Object Library Dependencies:</b> none
     *
     */
    public Object getContainerNativeTypeDescriptor()
    {
        return ((TypeDescriptorPair)getNativeTypeDescriptor()).getTarget();
    }
}
