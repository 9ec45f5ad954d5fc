package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.DecisionKey;

/**
 * A condition level with a decision key attribute, denoting the key to get
 * values from for the condition
 */
public interface RangeConditionLevel extends ConditionLevel {
	/**
	 * Gets the decision key for the decision key attribute
	 * 
	 * @return DecisionKey
	 */
	public DecisionKey getDecisionKey();
}
