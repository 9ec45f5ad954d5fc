package com.quarilix.util;

/** 
 * This class defines an exception that is thrown
 * in case of license-key-related problems.
 *
 */

public class LicenseKeyException extends RuntimeException implements Cloneable
{
  private LicenseKeyException()
  {
  }

  private void setProductName(String name)
  {
    productName = name;
  }

  private void setMessage(String msg)
  {
    message = msg;
  }

  /**
   * Always returns null, so no underlying cause is reported.
   */
  @Override
  public Throwable getCause()
  {
    return null;
  }

  /** Factory method for creating an object of this class.
    */
  public static LicenseKeyException create(String product_name, String message_text)
  {
    // Instances are copies of the template rather than newly constructed, so they share its stack
    // trace captured at class initialization.
    LicenseKeyException e;
    try
    {
      e = (LicenseKeyException) template.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      // Cannot occur because the class implements Cloneable, so it is rethrown as an Error.
      throw new Error(ex.toString());
    }

    e.setProductName(product_name);
    e.setMessage(message_text);

    try
    {
      // Optional initializer loaded by name. Any failure, including the class being absent, is
      // silently ignored.
      PairVisitor initializer = (PairVisitor) Class.forName("com.quarilix.util.NdJava2LicenseKeyExceptionInializer").newInstance();
      initializer.visitPair(e, template);
    }
    catch (Throwable t)
    {
    }

    return e;
  }

  /**
   * The <code>init()</code> method can be used to force initialization of the class.
   */
  public static void init()
  {
  }

  public String getProductName()
  {
    return productName;
  }
  @Override
  public String getMessage()
  {
    return message;
  }

  /**
   * This is the one instance built by the constructor; create() only ever returns its clones.
   */
  private static final LicenseKeyException template = new LicenseKeyException();

  static
  {
    /* Fill in the stack trace once; instances created by create() are clones of the template.
     */
    template.fillInStackTrace();
  }

  private String productName;
  private String message;

  private static boolean initialized;
} // class LicenseKeyException
