package com.quarilix.util;

import com.quarilix.objects.base.NdExternalClass;

/**
* This gives the code that handles the NdComparable methods a way to get information
* about what types are comparable.
*
*/
public interface NdComparableSupport 
{
   /**
    * Compares two values, giving a negative number, zero or a positive number for less, equal or
    * greater.
    */
   public int compare(Object left, Object right);
   
   /**
   * Given an external class will return true if values of the class
   * can be compared. Otherwise false is returned.
   */   
	public boolean isComparableType(NdExternalClass externalClass);

   /**
   * Given two external classes will return true if values of the classes
   * can be compared with each other. Otherwise false is returned.
   */   
	public boolean areTypesComparable(NdExternalClass left, 
                                                   NdExternalClass right);
	
} // end NdComparableSupport
