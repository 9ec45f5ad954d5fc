package com.quarilix.objects.base;

/**
 * A fixed value constraint.
 */
public interface NdExternalPropertyFixedValueConstraint
{
   /**
    * The single value the property must hold.
    */
   Object getFixedValue();
}
