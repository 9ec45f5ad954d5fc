package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.DecisionKey;

import java.util.Collections;
import java.util.List;

/**
 * DAG node that represents a value action and key.
 *
 */
public class ValueActionNodeImpl extends DoubleLinkedNodeImpl implements ValueActionNode {

    private DecisionKey decisionKey;
    private Object parameterizedAction;

    /*package*/ ValueActionNodeImpl(DecisionKey decisionKey, ValueAction action, SourceLocation sl) {
        // The node's name comes from the action, so a null action fails here.
        super(DECMETHOD_DAG_VALUE_ACTION_NODE, action.getName(), sl);
        this.decisionKey = decisionKey;
        // Child order is decision key at index 0, then the action at index 1.
        addChild(decisionKey);
        addChild(action);
    }

    /**
     * Whether the node is an action node.
     */
    @Override
    public boolean isActionNode() {
        return true;
    }

    /**
     * Whether the node is a root node.
     */
    @Override
    public boolean isRootNode() {
        return false;
    }

    /**
     * Gets the key of this valued action node.
     *
     * @return The key of this node.
     */
    @Override
    public DecisionKey getDecisionKey() {
        return decisionKey;
    }

    @Override
    public List getActions() {
        // Returns every child, so the decision key appears in the list along with the actions; the
        // wrapper is read-only but still reflects later changes to the children.
        return Collections.unmodifiableList(getChildren());
    }

    /**
     * Replaces the action child of this node with the given action.
     */
    public void setAction(Action action) {
        // Removes child 1, which holds the current action, then appends the new action after the
        // decision key.
        removeChild(1);
        addChild(action);
    }

    public void setParameterizedAction(Object parameterizedAction) {
        this.parameterizedAction = parameterizedAction;
    }

    @Override
    public Object getParameterizedAction() {
        return parameterizedAction;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else if (o == null || !(o instanceof ActionNode)) {
            result = false;
        } else {
            // Any ActionNode with the same id counts as equal, even one of another class, which
            // matches hashCode using the id alone.
            result = this.getId() == ((ActionNode) o).getId();
        }
        return result;
    }

    @Override
    public int hashCode() {
        return super.getId();
    }
}
