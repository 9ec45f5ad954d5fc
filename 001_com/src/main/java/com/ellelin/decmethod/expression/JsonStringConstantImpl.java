/*
 * Holds a JSON string literal as a constant typed with the context's string type, and compares and
 * prints it by its raw text value.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.TypeContext;
import com.ellelin.decmethod.util.Assert;

public class JsonStringConstantImpl extends ConstantImpl implements
		JsonStringConstant
{
	private final String value;
	
	JsonStringConstantImpl(TypeContext ctxt, String value,
			SourceLocation srcLoc)
	{
		// 10: entity id of a JSON string constant
		super(DECMETHOD_JSON_STRING_CONSTANT, ctxt, ctxt.getStringType(), srcLoc);
		this.value = value;
	}

	public int compareTo(Object o)
	{
		// The assertion expects any StringConstant, so JSON and plain string constants order
		// together by their text, e.g. "abc" against "abd" gives a negative result.
		Assert.assertTrue(o instanceof StringConstant);
		return value.compareTo(((StringConstant)o).getValue());
	}

	public String getValue()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		return value;
	}
}
