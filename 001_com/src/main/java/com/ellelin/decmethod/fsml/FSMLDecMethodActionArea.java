/*
 * Holds the set and the list of decision keys that make up the action area of an FSML decision
 * method. Both start as null and are written only by the protected setters, and the constructor is
 * package-private, so instances come from code in this package. The getters return the stored
 * references unchanged. As a decision-method entity it reports the action-area id and has no
 * source location, parent or children.
 */
package com.ellelin.decmethod.fsml;

import com.ellelin.decmethod.DecMethodActionArea;
import com.ellelin.decmethod.DecMethodEntity;
import com.ellelin.decmethod.SourceLocation;

import java.util.List;
import java.util.Set;

/**
 * Wraps the FSML actions
 */
public class FSMLDecMethodActionArea implements DecMethodActionArea {

    private Set decisionKeySet;
    private List decisionKeyList;

    FSMLDecMethodActionArea() {
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.DecMethodActionArea#getDecisionKeySet()
     */
    @Override
    public Set getDecisionKeySet() {
        return decisionKeySet;
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.DecMethodActionArea#getDecisionKeyList()
     */
    @Override
    public List getDecisionKeyList() {
        return decisionKeyList;
    }

	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodEntity#getSourceLocation()
	 */
	@Override
	public SourceLocation getSourceLocation() {
        return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodEntity#getEntityId()
	 */
	@Override
	public int getEntityId() {
		return DECMETHOD_ACTION_AREA;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodEntity#getParent()
	 */
	@Override
	public DecMethodEntity getParent() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodEntity#getChildren()
	 */
	@Override
	public List getChildren() {
		return null;
	}

    /**
     * The set is stored by reference, so later changes the caller makes to it show through
     * getDecisionKeySet.
     */
    protected void setDecisionKeySet(Set actionKeys) {
        decisionKeySet = actionKeys;
    }
    
    protected void setDecisionKeyList(List actionKeys) {
        decisionKeyList = actionKeys;
    }
    
}
