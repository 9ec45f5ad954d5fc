package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.range.Range;

/**
 * An instantiation element where the node requires a range
 */
public interface RangeInstantiationElementNode extends
		InstantiationElementNode {
	/**
	 * Get the decision key
	 * @return DecisionKey
	 */
	 public DecisionKey getDecisionKey();
	/**
	 * Get the range
	 * @return Range
	 */
     public Range getRange();
}
