/*
 * Wraps a test condition and its level key as a DAG node that is neither a root nor an action
 * node. The constructor adds the key first and the condition second as children, and
 * setTestCondition relies on that order when it swaps the condition. Equality and hashing rest
 * only on the node id, so two distinct node objects with the same id are equal.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.StringConstant;
import com.ellelin.decmethod.expression.TestCondition;

/**
 * DAG node that holds a test condition and its level key.
 *
 */
public class TestConditionNodeImpl extends DoubleLinkedNodeImpl implements TestConditionNode {
    private StringConstant levelKey;
    private TestCondition testCondition;

    /*package*/ TestConditionNodeImpl(StringConstant levelKey, TestCondition testCondition, SourceLocation sl) {
        // testCondition must be non-null here, because its getSrl() value is read before any field
        // is set.
        super(DECMETHOD_DAG_TEST_CONDITION_NODE, testCondition.getSrl(), sl);
        this.levelKey = levelKey;
        addChild(levelKey);
        this.testCondition = testCondition;
        addChild(testCondition);
    }

    @Override
    public boolean isRootNode() {
        return false;
    }

    @Override
    public boolean isActionNode() {
        return false;
    }

    @Override
    public StringConstant getLevelKey() {
        return levelKey;
    }

    @Override
    public TestCondition getTestCondition() {
        return testCondition;
    }

    /**
     * The field and the child entry are both replaced, so getTestCondition and the child list stay
     * in agreement.
     */
    public void setTestCondition(TestCondition testCondition) {
        this.testCondition = testCondition;
        // Removes child 1, which the constructor filled with the condition; the
        // level key field is left unchanged.
        removeChild(1);
        addChild(testCondition);
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else if (o instanceof TestConditionNode) {
            result = (this.getId() == ((TestConditionNode) o).getId());
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return super.getId();
    }
}
