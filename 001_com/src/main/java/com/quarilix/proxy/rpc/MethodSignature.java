package com.quarilix.proxy.rpc;

/**
 * Adds no state; it only exposes the SerializableMethodRef constructor publicly.
 */
public class MethodSignature extends SerializableMethodRef
{
  /**
   Constructs a method signature with the given descriptor elements.
  */
  public MethodSignature(Class containingClassOfMethod, String methodName, Class[] argTypes)
  {
    super(containingClassOfMethod, methodName, argTypes);
  }
}
