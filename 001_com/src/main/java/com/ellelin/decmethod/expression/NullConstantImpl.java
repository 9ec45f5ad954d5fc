/*
 * Implements a null constant typed with the context's null type; the constructor's flag is stored
 * and isNull returns it as is.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.TypeContext;

public class NullConstantImpl extends ConstantImpl implements NullConstant 
{
	private final boolean nullValue;
	
	NullConstantImpl(TypeContext ctxt, boolean value, SourceLocation srcLoc)
	{
		// 7: entity id of a null constant
		super(DECMETHOD_NULL_CONSTANT, ctxt, ctxt.getNullType(), srcLoc);
		nullValue = value;
	}

	public boolean isNull()
	{ return nullValue; }
}
