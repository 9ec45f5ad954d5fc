package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.range.Range;

/*
 * Variable.java:
 *	A variable.  The name and type of the variable
 *	are initially specified.
 */
public interface Variable extends Expression
{
	/**
	 * The name can change through rename.
	 */
	public String getName();

	public Range getRange();

	public boolean isDefined();

	public void rename(String newName);
}
