package com.quarilix.objects.base;

/**
 * Whitespace processing for string values.
 */
public interface NdExternalPropertyWhitespaceValueConstraint extends NdExternalPropertyValueConstraint
{
   /**
    * These three codes are the only values getWhitespaceConstraint may return, so a new mode needs
    * a new constant and a wider documented range.
    */
   int PRESERVE = 0;
   int REPLACE = 1;
   int COLLAPSE = 2;

   /**
    * Returns a value between 0 and 2 indicating the type of whitespace
    * processing to apply to a string value.  
    * 
    * @return A value greater than or equal to 0 and less than or
    *       equal to 2 indicating the desired type of white space
    *       processing.
    * @see #PRESERVE
    * @see #REPLACE
    * @see #COLLAPSE
    */
   int getWhitespaceConstraint();
   boolean isFixed();
}
