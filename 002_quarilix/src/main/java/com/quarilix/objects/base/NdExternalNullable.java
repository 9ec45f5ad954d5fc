package com.quarilix.objects.base;

/**
 * Marks a pass-through object whose wrapped value is nullable.
 */
public interface NdExternalNullable
  extends NdExternalPassThrough
{
}
