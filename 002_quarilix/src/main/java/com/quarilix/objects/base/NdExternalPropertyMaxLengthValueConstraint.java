package com.quarilix.objects.base;

/**
 * Specifies the maximum length allowed for a property.
 */
public interface NdExternalPropertyMaxLengthValueConstraint extends NdExternalPropertyLengthValueConstraint
{
}
