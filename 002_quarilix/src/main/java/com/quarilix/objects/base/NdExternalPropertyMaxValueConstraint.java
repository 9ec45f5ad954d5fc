package com.quarilix.objects.base;

/**
 * Specifies a maximum acceptable value.
 */
public interface NdExternalPropertyMaxValueConstraint extends NdExternalPropertyValueConstraint
{
   Object getMaxValue();
   /**
    * When true, the maximum itself is an acceptable value.
    */
   boolean isInclusive();
   boolean isFixed();
}
