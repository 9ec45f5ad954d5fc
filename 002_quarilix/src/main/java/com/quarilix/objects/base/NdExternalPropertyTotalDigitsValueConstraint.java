package com.quarilix.objects.base;

/**
 * Maximum number of digits the property can have.
 */
public interface NdExternalPropertyTotalDigitsValueConstraint extends NdExternalPropertyValueConstraint
{
   /**
    * Upper bound on all digits, counting both the integer and fraction parts.
    */
   int getTotalDigits();
   boolean isFixed();
}
