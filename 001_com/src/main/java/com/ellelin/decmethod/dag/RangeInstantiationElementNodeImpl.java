/*
 * A node that carries a reference key, a decision key and a range, registered as children in that
 * order; its name is the reference key's string form. It reports itself as neither a root nor an
 * action node, and it defines no equals or hashCode of its own.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.expression.StringConstant;
import com.ellelin.decmethod.range.Range;

public class RangeInstantiationElementNodeImpl extends DoubleLinkedNodeImpl
		implements RangeInstantiationElementNode {
	private StringConstant referenceKey;
	private DecisionKey decisionKey;
	private Range range;

	RangeInstantiationElementNodeImpl(StringConstant refKey,
									  DecisionKey key,
									  Range rng,
									  SourceLocation srcLocation) {
		// refKey must not be null, because toString is called on it before any field is set.
		super(DECMETHOD_DAG_RANGE_INSTANTIATION_ELEMENT_NODE, refKey.toString(), srcLocation);
		referenceKey = refKey;
		decisionKey = key;
		range = rng;

		addChild(referenceKey);
		addChild(decisionKey);
		addChild(range);
	}

	public StringConstant getReferenceKey() {
		return referenceKey;
	}

	public DecisionKey getDecisionKey() {
		return decisionKey;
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

}
