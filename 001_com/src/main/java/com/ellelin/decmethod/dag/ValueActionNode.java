package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.DecisionKey;

/**
 * DAG node that represents a value action and key.
 *
 */
public interface ValueActionNode extends ActionNode {

    /**
     * Returns the key for this node.
     */
    DecisionKey getDecisionKey();

}
