package com.quarilix.objects.base;

/**
 * Minimum size of a variable length array.
 */
public interface NdExternalPropertyMinCountConstraint extends NdExternalPropertyConstraint
{
   /**
    * Smallest element count a variable length array property may hold.
    */
   int getMinCount();
}
