package com.quarilix.patterns;

import com.quarilix.util.NdWrappedException;

/**
 * An exception that indicates that the pattern library's regular expression
 * engine encountered a problem as it was trying to process a pattern.  This
 * exception may wrap a PatternSyntaxException.
 */
public class PatternEngineException extends NdWrappedException {

  /**
   * Wraps engine errors such as PatternSyntaxException; NdRegularExpression turns these into
   * NdRegExSyntaxException.
   */
  public PatternEngineException(Exception ex) {
    super(ex);
  }

  public PatternEngineException(String message) {
    super(message);
  }
}
