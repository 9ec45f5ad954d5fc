/*
 * An action node whose children hold its action. It starts with the SrlAction passed in, whose
 * name also becomes the node name. setAction swaps the first child, getActions returns the
 * children read-only, and equality matches any ActionNode with the same id. The decision key is
 * kept as a field, not as a child.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.DecisionKey;

import java.util.Collections;
import java.util.List;

public class SrlActionNodeImpl extends DoubleLinkedNodeImpl
		implements SrlActionNode {

	private DecisionKey decisionKey;
	/**
	 * An untyped slot that is stored and returned unchanged; nothing in this class reads it.
	 */
	private Object parameterizedAction;

	public SrlActionNodeImpl(DecisionKey key, SrlAction srlaction,
                             SourceLocation srcLoc) {
		super(DECMETHOD_DAG_SRL_ACTION_NODE, srlaction.getName(), srcLoc);

		decisionKey = key;

		addChild(srlaction);
	}

	public boolean isRootNode() {
		return false;
	}

	public boolean isActionNode() {
		return true;
	}

	public List getActions() {
		return Collections.unmodifiableList(this.getChildren());
	}

	/**
	 * Replaces child 0 only, so a first child must exist; the new action then sits at the end of
	 * the children.
	 */
	public void setAction(Action action) {
		removeChild(0);
		addChild(action);
	}

	public DecisionKey getDecisionKey() {
		return decisionKey;
	}

    public void setParameterizedAction(Object prmAction) {
        parameterizedAction = prmAction;
    }
    
    public Object getParameterizedAction() {
        return parameterizedAction;
    }

	public boolean equals(Object obj) {
		boolean bEqual = false;
		if (obj == this) {
			bEqual = true;
		} else if (obj != null && obj instanceof ActionNode) {
			bEqual = this.getId() == ((ActionNode) obj).getId();
		}
		return bEqual;
	}

	public int hashCode() {
		return super.getId();
	}
}
