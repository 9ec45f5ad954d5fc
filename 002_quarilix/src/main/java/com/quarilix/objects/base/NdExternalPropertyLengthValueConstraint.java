package com.quarilix.objects.base;

/**
 * Length of a property.
 */
public interface NdExternalPropertyLengthValueConstraint extends NdExternalPropertyValueConstraint
{
   int getLength();
   /**
    * When true, a derived restriction may not change this length.
    */
   boolean isFixed();
}
