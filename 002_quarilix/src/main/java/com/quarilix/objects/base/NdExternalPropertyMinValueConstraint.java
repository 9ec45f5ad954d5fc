package com.quarilix.objects.base;

/**
 * Specifies the minimum acceptable value.
 */
public interface NdExternalPropertyMinValueConstraint extends NdExternalPropertyValueConstraint
{
   Object getMinValue();
   /**
    * When true, the minimum itself is an acceptable value.
    */
   boolean isInclusive();
   boolean isFixed();
}
