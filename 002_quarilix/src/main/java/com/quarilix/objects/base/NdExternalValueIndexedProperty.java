package com.quarilix.objects.base;

/**
 * An interface for external properties supporting both simple and
 * indexed value properties.
 */
public interface NdExternalValueIndexedProperty
   extends NdExternalValueProperty, NdExternalIndexedProperty
{
}
