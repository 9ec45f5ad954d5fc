/*
 * The root level placed at position 0 of a leveled DAG. It is created with the fixed id 0, reports
 * itself only as a root level, keeps its constructor name, and equals any RootLevel with the same
 * id.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;

class RootLevelImpl extends LevelImpl implements RootLevel {

    RootLevelImpl(String name, SourceLocation srcLocation) {
        // With id 0 already set, insertLevel treats this level as identified and does not register
        // it as a node.
        super(DECMETHOD_DAG_ROOT_LEVEL, 0, name, srcLocation);
    }

    public boolean isActionLevel() {
        return false;
    }

    public boolean isRootLevel() {
        return true;
    }

    public boolean isConditionLevel() {
        return false;
    }

    public boolean isRootNode() {
        return false;
    }

    public boolean isActionNode() {
        return false;
    }
    
    
    /**
     * Renaming has no effect; the constructor name stays.
     */
    public void setName(String name) {
    }
     
    public boolean equals(Object rcObj) {
        boolean bEqual = false;
        if (rcObj == this) {
            bEqual = true;
        } else if (rcObj != null && rcObj instanceof RootLevel) {
            bEqual = this.getId() == ((RootLevel) rcObj).getId();
        }
        return bEqual;
    }

    public int hashCode() {
        return super.getId();
    }
    
    
}
