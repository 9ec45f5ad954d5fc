package com.quarilix.objects.base;

/**
 * Api conformant constraints of an external property.
 */
public interface NdExternalPropertyConstraint
{
}
