package com.quarilix.objects.base;

/**
 * Marks a support Java class whose members are visible to the external object model.
 */
public interface NdVisibleSupportJavaClass
{
}
