/*
 * Holds the decision keys of an FSML decision method both as a set and as an ordered list.
 * FSMLDecMethod reads the list to find keys by name and to build its level names.
 * FSMLDecMethodFactory.createDecisionArea returns instances with both collections null, and the
 * protected setters fill them. The entity methods report the decision-area id and no source
 * location, parent or children.
 */
package com.ellelin.decmethod.fsml;

import com.ellelin.decmethod.DecMethodDecisionArea;
import com.ellelin.decmethod.DecMethodEntity;
import com.ellelin.decmethod.SourceLocation;

import java.util.List;
import java.util.Set;

/**
 * Wraps the FSML DecisionVariables
 */
public class FSMLDecMethodDecisionArea implements DecMethodDecisionArea {

	private Set decisionKeySet = null;
	/**
	 * Null until set; FSMLDecMethod treats a null list as having no keys and returns empty
	 * results.
	 */
	private List decisionKeyList = null;
	
	FSMLDecMethodDecisionArea() {
	}

	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodDecisionArea#getDecisionKeySet()
	 */
	@Override
	public Set getDecisionKeySet() {
		return this.decisionKeySet;
	}

	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodDecisionArea#getDecisionKeyList()
	 */
	@Override
	public List getDecisionKeyList() {
		return this.decisionKeyList;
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
		return DECMETHOD_DECISION_AREA;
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

	protected void setDecisionKeySet(Set decisionKeySet) {
		this.decisionKeySet = decisionKeySet;
	}
	
	protected void setDecisionKeyList(List decisionKeyList) {
		this.decisionKeyList = decisionKeyList;
	}	
	
}
