package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.range.Range;

/**
 * Condition node for use in nodal trees with a decision key attribute.
 */
public interface RangeConditionNode extends ConditionNode {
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
