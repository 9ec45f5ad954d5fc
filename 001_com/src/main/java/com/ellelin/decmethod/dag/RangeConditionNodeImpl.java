/*
 * A condition node holding a DecisionKey and a Range, added as children in that order, so the
 * range is child index 1. setRange relies on that position when it swaps the range, and it rejects
 * a range whose type differs from the key's. Equality and hash code use the node id only.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.range.Range;

class RangeConditionNodeImpl extends DoubleLinkedNodeImpl implements RangeConditionNode {
    private Range range;
    private DecisionKey decisionKey;

    RangeConditionNodeImpl(String ruleId, DecisionKey key, Range rng, SourceLocation srcLocation) {
        super(DECMETHOD_DAG_RANGE_CONDITION_NODE, ruleId, srcLocation);
        decisionKey = key;
        addChild(decisionKey);
        range = rng;
        addChild(range);
    }
    
    public DecisionKey getDecisionKey() {
        return decisionKey;
    }
    
    /**
     * The type check runs first, so a rejected range leaves both the field and the children
     * unchanged.
     */
    public void setRange(Range newRange) throws DAGException {
        
        // Ensure range is of the same type as decision key
        if (newRange.getType() != decisionKey.getType())
            throw new DAGException("IncompatibleType");
        
        // Set new range
        range = newRange;
        // Removes the old range at index 1 and appends the new one, which keeps the range in the
        // same child position as long as no other children are added.
        removeChild(1);
        addChild(range);        
    }
    
    public Range getRange() {
         return range;
    }
    
    public boolean isRootNode() {
        return false;
    }

    public boolean isActionNode() {
        return false;
    }

    public boolean equals(Object rhs) {
        boolean bEqual = false;
        if (rhs == this) {
            bEqual = true;
        } else if (rhs instanceof RangeConditionNode) {
            bEqual = ( this.getId() == ((RangeConditionNode) rhs).getId());
        }
        return bEqual;
    }
    
    public int hashCode() {
        return super.getId();
    }     
}
