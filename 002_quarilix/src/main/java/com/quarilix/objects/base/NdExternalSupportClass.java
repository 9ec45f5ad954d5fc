package com.quarilix.objects.base;

/**
 * Marker interface for classes implementing design time environment support.
 */
public interface NdExternalSupportClass
{
}
