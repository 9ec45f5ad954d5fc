/*
 * A node that reports itself as a root node and not an action node. Equality and hash code use
 * only the node id, so it equals any RootNode with the same id.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;

/**
 * Root node of a DAG, distinct from an action node.
 */
public class RootNodeImpl extends DoubleLinkedNodeImpl implements RootNode {

	public RootNodeImpl(String ruleID, SourceLocation srcLocation) {
		super(DECMETHOD_DAG_ROOT_NODE, ruleID, srcLocation);
	}

	public boolean isRootNode() {
		return true;
	}

	public boolean isActionNode() {
		return false;
	}

	public boolean equals(Object obj) {
		boolean bEqual = false;
		if (obj == this) {
			bEqual = true;
		} else if (obj != null && obj instanceof RootNode) {
			bEqual = this.getId() == ((RootNode) obj).getId();
		}
		return bEqual;
	}

	public int hashCode() {
		return super.getId();
	}

}
