/*
 * A condition level bound to one DecisionKey, which it also registers as a child entity. It
 * reports itself only as a condition level. Equality and hash code use the id alone, so any
 * RangeConditionLevel with the same id compares equal, and set membership in the leveled DAG
 * depends on that id.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.DecisionKey;

class RangeConditionLevelImpl extends LevelImpl implements RangeConditionLevel {
    private final DecisionKey decisionKey;

    RangeConditionLevelImpl(DecisionKey key, String name, SourceLocation srcLocation) {
        super(DECMETHOD_DAG_RANGE_CONDITION_LEVEL, name, srcLocation);
        decisionKey = key;
        addChild(decisionKey);
    }
    
    /**
     * When given a non-negative id, insertLevel keeps that id and does not register the level as a
     * node.
     */
    RangeConditionLevelImpl(int id, DecisionKey key, String name, SourceLocation srcLocation) {
        super(DECMETHOD_DAG_RANGE_CONDITION_LEVEL, id, name, srcLocation);
        decisionKey = key;
        addChild(decisionKey);
    }
     
   
    public boolean isConditionLevel() {
        return true;
    }

    public boolean isActionLevel() {
        return false;
    }

    public boolean isRootLevel() {
        return false;
    }

    public boolean isRootNode() {
        return false;
    }

    public boolean isActionNode() {
        return false;
    }


    public DecisionKey getDecisionKey() {
        return decisionKey;
    }
    
    public void setName(String newName) {
        super.setName(newName);
    }
     
    /**
     * Matches any RangeConditionLevel implementation by id. hashCode returns the same id, so the
     * two agree.
     */
    public boolean equals(Object rhs) {
        boolean bEqual = false;
        if (rhs == this) {
            bEqual = true;
        } else if (rhs instanceof RangeConditionLevel) {
            bEqual = ( this.getId() == ((RangeConditionLevel) rhs).getId());
        }
        return bEqual;
    }
    
    public int hashCode() {
        return super.getId();
    }

    
}
