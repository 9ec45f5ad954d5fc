package com.ellelin.decmethod.range;

import java.util.List;

/**
 * A range given as an explicit list of enumerated constants rather than as bounds.
 */
public interface EnumeratedRange extends Range {

  /**
   * Returns the elements in the range.
   * @return List of the range's elements
   */
  List getElements();
}
