package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.StringConstant;
import com.ellelin.decmethod.expression.TestCondition;

/**
 * A condition node holding a test condition and the key of its level
 */
public interface TestConditionNode extends ConditionNode {
	/**
	 * Get the testCondition
	 *
	 * @return TestCondition
	 */
	 public TestCondition getTestCondition();

    /**
     * The key of the TestConditionLevel this node belongs on.
     */
    public StringConstant getLevelKey();
}
