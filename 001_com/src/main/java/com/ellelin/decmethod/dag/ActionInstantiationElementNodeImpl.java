/*
 * Node for an action instantiation element that holds a reference key and a decision key. Both
 * keys are stored and handed to addChild, and the node reports itself as neither a root nor an
 * action node.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.expression.StringConstant;

public class ActionInstantiationElementNodeImpl extends DoubleLinkedNodeImpl implements ActionInstantiationElementNode
{
    private StringConstant referenceKey;
    private DecisionKey decisionKey;
    
    ActionInstantiationElementNodeImpl(StringConstant referenceKey, DecisionKey decisionKey, SourceLocation location)
    {
        // The reference key's toString() becomes the node name, so a null referenceKey throws
        // NullPointerException here before any field is set.
        super(DECMETHOD_DAG_ACTION_INSTANTIATION_ELEMENT_NODE, referenceKey.toString(), location);
        
        this.referenceKey = referenceKey;
        this.decisionKey = decisionKey;
        
        // The reference key goes to addChild before the decision key.
        addChild(referenceKey);
        addChild(decisionKey);
    }

    public boolean isRootNode()
    {
        return (false);
    }

    public boolean isActionNode()
    {
        return (false);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.ActionInstantiationElementNode#getReferenceKey()
     */
    public StringConstant getReferenceKey()
    {
        return referenceKey;
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.ActionInstantiationElementNode#getDecisionKey()
     */
    public DecisionKey getDecisionKey()
    {
        return decisionKey;
    }
}
