package com.quarilix.objects.corba.orbix2;

import com.quarilix.util.NdWrappedException;

/**
 * This class represents exceptions thrown by classes and methods that access
 * Orbix2 libraries.
 */
public class Orbix2Exception extends NdWrappedException {
  /**
   * Constructs a new <code>Orbix2Exception</code>.
   */
  public Orbix2Exception() {
    // Wraps failures when calling the reflectively loaded Orbix2 classes, so callers see one
    // exception type whatever the underlying cause.
    super();
  }

  /**
   * Constructs a new <code>Orbix2Exception</code> and specifies another
   * <code>Exception</code> to which the <code>Orbix2Exception</code> applies.
   *
   * @param cause <code>Exception</code> to which this applies.
   */
  public Orbix2Exception(Exception cause) {
    super(cause);
  }

  /**
   * Constructs a new <code>Orbix2Exception</code> with a given message.
   *
   * @param msg       The message to display.
   */
  public Orbix2Exception(String msg) {
    super(msg);
  }
 
  /**
   * Constructs a new <code>Orbix2Exception</code> specifying another
   * <code>Exception</code> to which this applies, and specifying a message.
   *
   * @param msg    The message to display.
   * @param cause  The <code>Exception</code> to which this applies.
   */
  public Orbix2Exception(String msg, Exception cause) {
    super(msg, cause);
  }

  /**
   * Returns the exception to which this <code>Orbix2Exception</code> applies.
   *
   * @return Exception to which this applies.
   */ 
  public Exception getException() {
    // The cast assumes the wrapped source is an Exception; every constructor here accepts only
    // Exception causes, so that holds for instances built through them.
    return (Exception) getSourceThrowable();
  }
}
