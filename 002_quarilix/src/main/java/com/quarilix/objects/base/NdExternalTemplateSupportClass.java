package com.quarilix.objects.base;

/**
 * Marker interface for a template design time environment support type (aka
 * grouping class).
 */
public interface NdExternalTemplateSupportClass
{
}
