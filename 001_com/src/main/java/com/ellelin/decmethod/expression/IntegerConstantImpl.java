/*
 * Holds an immutable long value typed with the context's integer type. The static methods hand out
 * lazily created shared instances for Long.MIN_VALUE, Long.MAX_VALUE and zero, while isDomainMin
 * and isDomainMax test the value itself, so any instance holding an extreme counts as that
 * extreme. compareTo orders constants by value.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.TypeContext;
import com.ellelin.decmethod.util.Assert;

/**
 * Integer constant implementation.  A fixed numeric value used in a rule.
 * This is the default implementation of {@link IntegerConstant}.
 */
public class IntegerConstantImpl extends ConstantImpl implements IntegerConstant{
  
  IntegerConstantImpl(TypeContext context, long value, 
                      SourceLocation startLocation){
    super(DECMETHOD_INTEGER_CONSTANT, context, context.getIntegerType(), 
          startLocation);
    this.value = value;
  }
  
  /**
   * Each of these shared instances is built on the first call, using that call's context, and the
   * same object is returned on every later call.
   */
  public static IntegerConstant getDomainMax(TypeContext context){
    if(domainMaxConstant == null){
      domainMaxConstant = 
            new IntegerConstantImpl(context, Long.MAX_VALUE, null);
    }
    return domainMaxConstant;
  }
  
  public static IntegerConstant getDomainMin(TypeContext context){
    if(domainMinConstant == null){
      domainMinConstant = 
            new IntegerConstantImpl(context, Long.MIN_VALUE, null);
    }
    return domainMinConstant;
  }
  
  public boolean isDomainMin(){
    return value == Long.MIN_VALUE;
  }
  
  public boolean isDomainMax(){
    return value == Long.MAX_VALUE;
  }
  
  public static IntegerConstant getDomainZero(TypeContext context){
    if(domainZeroConstant == null){
      domainZeroConstant = 
            new IntegerConstantImpl(context, 0, null);
    }
    return domainZeroConstant;
  }
  
  /**
   * Compares with explicit branches rather than subtraction, which could overflow near the
   * extremes, as in MAX_VALUE minus MIN_VALUE. The argument must be an IntegerConstant, which the
   * assertion checks.
   */
  public int compareTo(Object obj){
    Assert.assertTrue(obj instanceof IntegerConstant);
    long thisValue = value;
    long thatValue = ((IntegerConstant)obj).getValue();
    return (thisValue < thatValue ? -1 : (thisValue == thatValue ? 0 : 1));
  }
  
  public long getValue(){
    return value;
  }
  
  public String toString(){
    return Long.toString(value);
  }
  
  private final long value;
  private static IntegerConstant domainMinConstant;
  private static IntegerConstant domainMaxConstant;
  private static IntegerConstant domainZeroConstant;
}
