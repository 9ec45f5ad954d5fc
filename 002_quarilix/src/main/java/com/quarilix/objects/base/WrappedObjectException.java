package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Wrapped exception thrown when a weakly cached value cannot be computed.
 */
public class WrappedObjectException extends NdWrappedException {

  public WrappedObjectException(Throwable e) {
    super(e);
  } // WrappedObjectException


  /**
   * The cast selects the superclass constructor taking a message and a cause; here the cause is
   * null.
   */
  public WrappedObjectException(String e) {
    super(e, (Throwable)null);
  } // WrappedObjectException


  /**
   * Message plus cause; only this class and subclasses can supply both.
   */
  protected WrappedObjectException(String message, Throwable wrappedException) {
    super(message, wrappedException);
  } // WrappedObjectException


} // WrappedObjectException
