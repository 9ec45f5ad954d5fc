/*
 * Tags a replace feature descriptor as a contains-method feature, adding no state or behavior.
 */
package com.quarilix.objects.java;

public class ContainsFeatureDescriptor
extends ReplaceFeatureDescriptor implements NdCollectionContainsMethodFeatureDescriptor 
{
    public ContainsFeatureDescriptor(int valueType, Integer[] argTypes)
    {
        super(valueType, argTypes);
    }
}
