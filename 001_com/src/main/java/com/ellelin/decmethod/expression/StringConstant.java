/*
 * A comparable constant whose value is a plain Java string.
 */
package com.ellelin.decmethod.expression;

public interface StringConstant extends Constant, Comparable
{
	public String getValue();
}
