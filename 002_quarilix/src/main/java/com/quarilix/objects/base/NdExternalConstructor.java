package com.quarilix.objects.base;

/**
 * Represents a constructor method.
 */
public interface NdExternalConstructor
  extends NdExternalMethod
{
}
