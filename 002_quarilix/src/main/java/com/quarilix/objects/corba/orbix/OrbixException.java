package com.quarilix.objects.corba.orbix;

import com.quarilix.util.NdWrappedException;

/**
 * This class represents exceptions thrown by classes and methods that access
 * Orbix libraries.
 */
public class OrbixException extends NdWrappedException {
  /**
   * Constructs a new <code>OrbixException</code>.
   */
  public OrbixException() {
    // Wraps failures when calling the reflectively loaded Orbix classes, so callers see one
    // exception type whatever the underlying cause.
    super();
  }

  /**
   * Constructs a new <code>OrbixException</code> and specifies another
   * <code>Exception</code> to which the <code>OrbixException</code> applies.
   *
   * @param cause <code>Exception</code> to which this applies.
   */
  public OrbixException(Exception cause) {
    super(cause);
  }

  /**
   * Constructs a new <code>OrbixException</code> with a given message.
   *
   * @param msg       The message to display.
   */
  public OrbixException(String msg) {
    super(msg);
  }
 
  /**
   * Constructs a new <code>OrbixException</code> specifying another
   * <code>Exception</code> to which this applies, and specifying a message.
   *
   * @param msg    The message to display.
   * @param cause  The <code>Exception</code> to which this applies.
   */
  public OrbixException(String msg, Exception cause) {
    super(msg, cause);
  }

  /**
   * Returns the exception to which this <code>OrbixException</code> applies.
   *
   * @return Exception to which this applies.
   */ 
  public Exception getException() {
    // The cast assumes the wrapped source is an Exception; every constructor here accepts only
    // Exception causes, so that holds for instances built through them.
    return (Exception) getSourceThrowable();
  }
}
