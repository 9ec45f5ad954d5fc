package com.quarilix.objects.java;

/**
 * The <code>IndexedPropertyFeatureDescriptor</code> class describes
 * an indexed property feature of a collection.
 */
public class IndexedPropertyFeatureDescriptor
extends CollectionFeatureDescriptor
implements NdCollectionIndexedPropertyFeatureDescriptor
{
    //========================================================= Constructors
    /**
     * Constructor to create the indexed property descriptor.
     *
     * @param valueType
     *   The type of the collection value.
     * @param argTypes  
     *   An array describing the argument types.
     */
    public IndexedPropertyFeatureDescriptor(int valueType, Integer[] argTypes)
    {
        // The replace flag is always false for this descriptor, through the two-argument
        // superclass constructor.
        super(valueType, argTypes);
    }
}
