/*
 * A variable reached through another object variable, with a dotted qualified name.
 */
package com.ellelin.decmethod.expression;

public interface PropertyVariable extends Variable
{
	public Variable getObjectVariable();

	public String getQualifiedName();
}
