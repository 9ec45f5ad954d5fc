/*
 * A constant whose flag reports whether its value is unknown.
 */
package com.ellelin.decmethod.expression;

public interface UnknownConstant extends Constant 
{
	public boolean isUnknown();
}
