package com.quarilix.patterns;

import com.quarilix.util.NdWrappedException;

/**
 * An exception that indicates an error in the syntax of a regular expression pattern.  It may
 * wrap the engine's PatternEngineException.
 */
public class NdRegExSyntaxException extends NdWrappedException {

  public NdRegExSyntaxException(String message) {
    super(message);
  }

  /**
   * Wraps the engine's exception so its details stay attached to this one.
   */
  public NdRegExSyntaxException(Exception ex) {
    super(ex);
  }
}
