package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.DecisionKey;

/**
 * An action node with a single SrlAction.
 */
public interface SrlActionNode extends ActionNode {
	/**
	 * The decision key of the action level this node belongs to.
	 */
	public DecisionKey getDecisionKey();
}
