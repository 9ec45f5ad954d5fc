package com.quarilix.objects.base;

/**
 * Marker interface identifying a union of other object providers.
 */
public interface NdExternalUnion extends NdExternalClass
{
}
