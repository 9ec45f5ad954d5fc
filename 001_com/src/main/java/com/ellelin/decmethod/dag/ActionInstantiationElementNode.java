/*
 * Instantiation element node that also exposes the decision key it carries.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.DecisionKey;

public interface ActionInstantiationElementNode extends InstantiationElementNode 
{
    DecisionKey getDecisionKey();
}
