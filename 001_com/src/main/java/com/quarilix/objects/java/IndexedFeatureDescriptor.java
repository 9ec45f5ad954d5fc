/*
 * Tags a replace feature descriptor as an indexed-property feature, adding no state or behavior.
 */
package com.quarilix.objects.java;

public class IndexedFeatureDescriptor
extends ReplaceFeatureDescriptor 
implements NdCollectionIndexedPropertyFeatureDescriptor 
{
    public IndexedFeatureDescriptor(int valueType, Integer[] argTypes)
    {
        super(valueType, argTypes);
    }
}
