package com.quarilix.objects.java;

/**
 * Feature descriptor of a collection's factory method, linking the untyped and the typed
 * factory method descriptors.
 */
public interface NdCollectionFactoryMethodFeatureDescriptor extends NdCollectionFeatureDescriptor
{
}
