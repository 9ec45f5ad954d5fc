package com.quarilix.objects.base;

/**
 * Specifies the minimum length of a property value.
 */
public interface NdExternalPropertyMinLengthValueConstraint extends NdExternalPropertyLengthValueConstraint
{
}
