/*
 * A constant whose flag reports whether it stands for null.
 */
package com.ellelin.decmethod.expression;

public interface NullConstant extends Constant 
{
	public boolean isNull();
}
