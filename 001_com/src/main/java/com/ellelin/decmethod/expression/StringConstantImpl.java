/*
 * Implements string constants typed with the context's string type; comparison goes by the text
 * value and toString returns the text unquoted.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.TypeContext;
import com.ellelin.decmethod.util.Assert;

public class StringConstantImpl extends ConstantImpl implements StringConstant
{
	private final String value;
	
	StringConstantImpl(TypeContext ctxt, String value, SourceLocation srcLoc)
	{
		// 9: entity id of a string constant
		super(DECMETHOD_STRING_CONSTANT, ctxt, ctxt.getStringType(), srcLoc);
		this.value = value;
	}

	public int compareTo(Object o)
	{
		// Any StringConstant, including JSON string constants, is accepted for lexicographic
		// comparison.
		Assert.assertTrue(o instanceof StringConstant);
		return value.compareTo(((StringConstant)o).getValue());
	}

	public String getValue()
	{ return value; }
	
	@Override
	public String toString()
	{ return value; }
}
