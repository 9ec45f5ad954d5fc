package com.quarilix.objects.java;

/**
 * The CollectionFeatureDescriptor class describes a collection-like feature
 * of a class by its value type and its argument types.
 */
public class CollectionFeatureDescriptor implements
        NdCollectionFeatureDescriptor
{
    //================================================================= Fields
    /**
     * The value type of this collection.
     */
    private int valueType;

    /**
     * The argument types for this collection.
     */
    private Integer[] argTypes;

    /**
     * The replace flag given at construction.
     */
    private boolean replaceFlag;

    /**
     * Whether the name is special.
     */
    private boolean nameSpecial;

    //============================================================== Interface
    /**
     * Initialize the descriptor with this private method.
     */
    private void initialize(int valueType, Integer[] argTypes,
            boolean replaceFlag)
    {
        this.valueType = valueType;
        // The array is copied so that later changes to the caller's array do not reach the
        // descriptor. A null argTypes throws NullPointerException here.
        this.argTypes = new Integer[argTypes.length];
        System.arraycopy(argTypes, 0, this.argTypes, 0, argTypes.length);
        this.replaceFlag = replaceFlag;
    }

    /**
     * Constructor.
     *
     * @param valueType
     *            The type of the collection value.
     * @param argTypes
     *            An array describing the argument types; it is copied.
     * @param readOnlyArgs
     *            The value of the replace flag.
     */
    public CollectionFeatureDescriptor(int valueType,
            Integer[] argTypes, boolean readOnlyArgs)
    {
        // The readOnlyArgs argument is stored as the replace flag.
        initialize(valueType, argTypes, readOnlyArgs);
    }

    /**
     * Constructor.
     *
     * @param valueType
     *            The type of the collection value.
     * @param argTypes
     *            An array describing the argument types.
     */
    public CollectionFeatureDescriptor(int valueType,
            Integer[] argTypes)
    {
        this(valueType, argTypes, false);
    }

    /**
     * The type of the collection value.
     *
     * @return 
     *   The value type.
     */
    public int replaceValueType()
    {
        return valueType;
    }

    /**
     * The argument types.
     *
     * @return 
     *   A reference to the private argTypes field
     */
    public Integer[] replaceArgTypes()
    {
        // The internal array is returned without a copy, so a caller that writes into it changes
        // this descriptor.
        return argTypes;
    }

    /**
     * The type of the indexed argument.
     * 
     * @param subscript
     *            The subscript is a zero-based index on the argument type
     *            array.
     *
     * @return 
     *   The type of the indexed argument.
     */
    public int replaceArgType(int subscript)
    {
        // Auto-unboxing throws NullPointerException if the element is null. A subscript outside 0
        // to length-1 throws ArrayIndexOutOfBoundsException.
        return argTypes[subscript];
    }

    /**
     * Whether the name is special.
     *
     * @return 
     *   The value of the private name flag.
     */
    public boolean isNameSpecial()
    {
        // This is false unless setNameSpecial is called, which only classes in this package can
        // do.
        return nameSpecial;
    }

    /**
     * Set whether the name is special.
     *
     * @param set
     *   The new value for the name flag.
     */
    void setNameSpecial(boolean set)
    {
        this.nameSpecial = set;
    }

    /**
     * The replace flag given at construction.
     *
     * @return 
     *   The current value of the replaceFlag.
     */
    public boolean getReplaceFlag()
    {
        return replaceFlag;
    }
}
