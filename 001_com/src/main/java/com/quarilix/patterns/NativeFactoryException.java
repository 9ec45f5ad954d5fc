package com.quarilix.patterns;

import com.quarilix.util.NdWrappedException;

/**
 * An exception that indicates that the pattern library could not load
 * or instantiate the native regular expression support factory.
 */
public class NativeFactoryException extends NdWrappedException {

  /**
   * Raised when the engine factory class cannot be found or instantiated; the constructor wraps it
   * unchecked.
   */
  public NativeFactoryException(Exception ex) {
    super(ex);
  }

  public NativeFactoryException(String message) {
    super(message);
  }

  public NativeFactoryException(String message, Exception cause) {
    super(message, cause);
  }
}
