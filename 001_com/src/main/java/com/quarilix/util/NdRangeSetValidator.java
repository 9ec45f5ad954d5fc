/*
 * Declares operations to clear, add range-or-discrete value objects, validate them and fetch
 * ranges, with validation failures thrown as a comparison-group validation exception.
 */
package com.quarilix.util;

import java.util.Vector;

public interface NdRangeSetValidator {

	public Vector getSortedRanges() throws NdComparisonGroupValidator.NdComparisonGroupValidationException;

	public void validate() throws NdComparisonGroupValidator.NdComparisonGroupValidationException;

	public void clear();

	public void addRangeOrDiscreteValue(NdComparisonGroupValidator.NdRangeOrDiscreteValue rangeobject);
}
