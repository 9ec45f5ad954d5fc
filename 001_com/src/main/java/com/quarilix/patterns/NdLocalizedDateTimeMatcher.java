package com.quarilix.patterns;

/**
 * Marks a date/time matcher whose static getMatcherInstance method takes an NdCalendar as its
 * first argument; NdDefaultMatcherFactory passes its calendar there.
 */
public interface NdLocalizedDateTimeMatcher {
}
