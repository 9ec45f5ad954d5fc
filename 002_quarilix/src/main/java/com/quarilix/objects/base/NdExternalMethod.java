package com.quarilix.objects.base;

/**
 * Describes a method of an external class.
 */
public interface NdExternalMethod
  extends NdExternalMember, NdExternalMethodSignature
{
  /**
   * Return the name of the method.
   */
  public String getName ();

  /**
   * Return the descriptor for the return type.
   */
  public NdExternalTypeDescriptor getReturnType ();

  /**
   * Returns the runtime binding for this member.
   * @return The runtime binding.
   * @throws NdObjectModelNotBoundException if the member is not bound
   */
  public NdBoundExternalMethod getRuntimeBinding ()
    throws NdObjectModelNotBoundException;

}
