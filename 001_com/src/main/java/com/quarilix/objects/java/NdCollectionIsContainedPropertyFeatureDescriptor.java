package com.quarilix.objects.java;

/**
 * Marks the feature descriptor of a collection's isContained property.
 */
public interface NdCollectionIsContainedPropertyFeatureDescriptor extends NdCollectionPropertyFeatureDescriptor
{
}
