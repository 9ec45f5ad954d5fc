package com.quarilix.patterns;

/**
 * A matcher decides whether a candidate object matches the pattern it was made for.
 */
public interface NdMatcher {

  /**
   * Answers true if the candidate matches the receiver's pattern.
   */
  boolean matches(Object candidate);
}
