package com.quarilix.objects.base;

/**
 * Specifies whether or not the property is required.
 */
public interface NdExternalPropertyRequiredConstraint extends NdExternalPropertyConstraint
{
   /**
    * When false, the property may be left without a value.
    */
   boolean isRequired();
}
