package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.StringConstant;

/**
 * A condition level identified by a string level key
 */
public interface TestConditionLevel extends ConditionLevel {
	/**
	 * Gets the key of this level
	 * 
	 * @return StringConstant
	 */
	public StringConstant getLevelKey();
}
