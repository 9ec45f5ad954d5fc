/*
 * A constant with an srl string and a flag marking a default condition.
 */
package com.ellelin.decmethod.expression;

public interface TestCondition extends Constant
{
	public boolean isDefault();
	public String getSrl();
}
