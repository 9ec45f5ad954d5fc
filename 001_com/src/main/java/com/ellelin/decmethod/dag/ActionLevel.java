/*
 * Level that also exposes a decision key and an action type.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.type.Type;

public interface ActionLevel extends Level
{
    Type getActionType();
    
    DecisionKey getDecisionKey();
}
