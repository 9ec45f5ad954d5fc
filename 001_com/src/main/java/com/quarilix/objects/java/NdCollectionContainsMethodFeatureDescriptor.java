package com.quarilix.objects.java;

/**
 * Marks the feature descriptor of a collection's contains method.
 */
public interface NdCollectionContainsMethodFeatureDescriptor extends NdCollectionFeatureDescriptor
{
}
