package com.quarilix.objects.base;

/**
 * Resolves the member mapping for an external class.
 */
public interface ExternalClassResolver {

  /**
   * @return ClassMemberMapping for the given external class.
   */
  public ClassMemberMapping resolveImplementation(NdExternalClass externalClass);

} // ExternalClassResolver
