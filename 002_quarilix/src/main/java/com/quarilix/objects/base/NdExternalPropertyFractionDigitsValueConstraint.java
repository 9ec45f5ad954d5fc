package com.quarilix.objects.base;

/**
 * Maximum number of fraction digits for decimal values.
 */
public interface NdExternalPropertyFractionDigitsValueConstraint extends
   NdExternalPropertyValueConstraint
{
   /**
    * Upper bound on the digits after the decimal point.
    */
   int getFractionDigits();
   boolean isFixed();
}
