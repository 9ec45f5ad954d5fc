package com.quarilix.patterns;

/**
 * Marks a matcher whose static getMatcherInstance method takes a Locale as its first argument;
 * NdDefaultMatcherFactory passes its locale there.
 */
public interface NdLocalizedMatcher {
}
