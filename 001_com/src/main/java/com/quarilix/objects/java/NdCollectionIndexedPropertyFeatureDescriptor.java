package com.quarilix.objects.java;

/**
 * Marks the feature descriptor of a collection's indexed property.
 */
public interface NdCollectionIndexedPropertyFeatureDescriptor extends NdCollectionFeatureDescriptor
{
}
