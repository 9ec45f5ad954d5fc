package com.quarilix.patterns;

/**
 * Gives the matcher that it was configured to make.
 */
public interface NdMatcherFactory {

  /**
   * Returns the matcher for the configured pattern; configuration must be done first.
   */
  NdMatcher getMatcher();
}
