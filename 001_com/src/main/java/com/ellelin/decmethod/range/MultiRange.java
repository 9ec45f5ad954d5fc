package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodException;

/**
 * <em>Multi Range.</em>
 * 
 * 
 */

public interface MultiRange extends Range {

  /**
   * Returns the elements in the range.
   * @return Array of SingleRange objects
   */
  SingleRange[] getElements();

	/**
	 * adds new element
	 * @param element to be added
	 * @throws DecMethodException
	 */
  void addRange(SingleRange element) throws DecMethodException;

}
