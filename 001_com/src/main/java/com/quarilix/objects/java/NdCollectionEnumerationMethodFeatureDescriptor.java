package com.quarilix.objects.java;

/**
 * Marks the feature descriptor of a collection's enumeration method.
 */
public interface NdCollectionEnumerationMethodFeatureDescriptor extends NdCollectionFeatureDescriptor
{
}
