package com.quarilix.objects.base;

/**
 * Interface for a member within an external object model, such as a
 * method or a property.
 */
public interface NdExternalMember
{
  /**
   * Returns the declaring class of this member.
   * @return The declaring class.
   */
  public NdExternalClass getDeclaringClass ();

  /**
   * Returns the name of the member.
   * @return The name of the member.
   */
  public String getName ();

  /** Get a short description of this member.
   */
  public String getShortDescription ();

  /**
   * Indicates whether the member is an expert feature.
   * @return whether the member is an expert feature.
   */
  public boolean isExpert ();

  /**
   * Indicates whether the member is static.
   * @return whether the member is static.
   */
  public boolean isStatic ();

  /**
   * Indicates whether the member is a hidden feature.
   * @return whether the member is a hidden feature.
   */
  public boolean isHidden ();

  /**
   * Returns the warning message, if any.
   * @return The warning message.
   */
  public String getWarningMessage ();

}
