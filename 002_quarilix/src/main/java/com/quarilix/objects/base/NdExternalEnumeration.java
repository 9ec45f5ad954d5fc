package com.quarilix.objects.base;

/**
 * Describes an externally defined enumeration. This interface is a marker
 * for an external class that represents an enumeration.
 */
public interface NdExternalEnumeration
  extends NdExternalClass
{
}
