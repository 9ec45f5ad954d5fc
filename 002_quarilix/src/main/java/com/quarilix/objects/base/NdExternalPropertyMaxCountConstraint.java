package com.quarilix.objects.base;

/**
 * Maximum size of a variable length array.
 */
public interface NdExternalPropertyMaxCountConstraint extends NdExternalPropertyConstraint
{
   /**
    * Largest element count a variable length array property may hold.
    */
   int getMaxCount();
}
