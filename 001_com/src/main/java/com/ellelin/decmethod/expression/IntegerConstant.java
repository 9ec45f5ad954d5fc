package com.ellelin.decmethod.expression;

/**
 * Integer constant representation.  An fixed numeric value used in a rule.
 */
public interface IntegerConstant extends Constant, Comparable{
  
  /**
   * Returns the integer value of this constant.
   */
  long getValue();
  
  /**
   * Returns whether this constant represents the domain minimum value.
   * No value is less than domain minimum.
   */
  boolean isDomainMin();
  
  /**
   * Returns whether this constant represents the domain maximum value.
   * No value is greater than domain maximum.
   */
  boolean isDomainMax();
  
}
