/*
 * Extends a replace feature descriptor with two factory method descriptors and a list of extra
 * argument action codes. The typed factory method is fixed at construction, while the other one is
 * filled in later through the package-private setter and stays null until then.
 */
package com.quarilix.objects.java;

public class FactoryFeatureDescriptor
extends ReplaceFeatureDescriptor
implements NdCollectionFactoryMethodFeatureDescriptor
{
    private NdCollectionFactoryMethodDescriptor typedFactoryMethod;
    private NdCollectionFactoryMethodDescriptor factoryMethod;
    private Integer[] additionalArgActions;

    void setFactoryMethodDescriptor(NdCollectionFactoryMethodDescriptor p)
    {
        factoryMethod = p;
    }
    public FactoryFeatureDescriptor(int valueType, Integer[] argTypes,
                                NdCollectionFactoryMethodDescriptor typedFactoryMethod)
    {
        this(valueType, argTypes, typedFactoryMethod, null);
    }
    public FactoryFeatureDescriptor(int valueType, Integer[] argTypes,
                                NdCollectionFactoryMethodDescriptor typedFactoryMethod,
                                Integer[] additionalArgActions)
    {
        super(valueType, argTypes);
        this.typedFactoryMethod = typedFactoryMethod;
        // A null action list becomes an empty array, so getAdditionalArgActions never returns
        // null.
        this.additionalArgActions = (additionalArgActions != null)
                                    ? additionalArgActions : new Integer[0];
    }
    public NdCollectionFactoryMethodDescriptor getFactoryMethodDescriptor()
    {
        return factoryMethod;
    }
    public NdCollectionFactoryMethodDescriptor getTypedFactoryMethodDescriptor()
    {
        return typedFactoryMethod;
    }
    public Integer[] getAdditionalArgActions()
    {
        // Returns the stored array itself, so callers share it with this object and with whoever
        // passed it in.
        return additionalArgActions;
    }
}
