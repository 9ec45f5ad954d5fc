package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodEntity;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.type.Type;

/**
 * <em>Range.</em>
 * Range is set of values from universe of domain.
 * 
 * 
 * 
 */

public interface Range
		extends DecMethodEntity {

  /**
   * Each range reports the type of the values it holds.
   */
  Type getType();

  Range intersect(Range range) throws DecMethodException;

  Range union(Range range) throws DecMethodException;

  /**
   * True for a range that stands in for all values without listing any bounds or elements.
   */
  boolean isDefault();

  boolean isNegated();

}
