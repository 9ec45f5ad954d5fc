/*
 * Returns, on every call, the descriptor string fixed at construction.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;

/**
 * Execution environment with a fixed descriptor string.
 */
public class FixedExecutionEnvironment implements AssemblyLoadContext {

  private final String descriptor;

  public FixedExecutionEnvironment(String descriptor) {
    // The descriptor is checked for null with the shared assertion helper before it is stored.
    NdBaseObject.advAssert(descriptor != null);
    this.descriptor = descriptor;
  } // FixedExecutionEnvironment


  public final String getExecutionEnvironmentDescriptor() {
    return descriptor;
  } // getExecutionEnvironmentDescriptor

} // FixedExecutionEnvironment
