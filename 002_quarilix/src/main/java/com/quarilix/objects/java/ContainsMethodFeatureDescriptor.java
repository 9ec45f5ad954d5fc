package com.quarilix.objects.java;

/**
 * The <code>ContainsMethodFeatureDescriptor</code> describes a contains
 * method feature of a collection.
 */
public class ContainsMethodFeatureDescriptor
extends CollectionFeatureDescriptor
implements NdCollectionContainsMethodFeatureDescriptor
{
    //========================================================= Constructors
    /**
     * Constructor.
     *
     * @param valueType
     *   The value type of the method.
     * @param argTypes  
     *   An array describing the argument types.
     */
    public ContainsMethodFeatureDescriptor(int valueType, Integer[] argTypes)
    {
        // The replace flag is always false for this descriptor, through the two-argument
        // superclass constructor.
        super(valueType, argTypes);
    }
}
