package com.quarilix.objects.java;

/**
 * Describes how a collection feature (property or method) of an <code>NdCollection</code>
 * class is presented: the kind of value it replaces and the kinds of its arguments. Stored
 * under the <code>ND_TEMPLATE_FEATURE_DESCRIPTOR</code> key of its bean descriptor.
 */
public interface NdCollectionFeatureDescriptor
{
}
