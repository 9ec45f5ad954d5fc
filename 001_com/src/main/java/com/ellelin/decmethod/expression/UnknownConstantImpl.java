/*
 * Implements an unknown constant typed with the context's special type; the constructor's flag is
 * stored and isUnknown returns it as is.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.TypeContext;

class UnknownConstantImpl extends ConstantImpl implements UnknownConstant 
{
	private final boolean unknown;

	UnknownConstantImpl(TypeContext ctxt, boolean value, SourceLocation srcLoc)
	{
		// 11: entity id of an unknown constant
		super(DECMETHOD_UNKNOWN_CONSTANT, ctxt, ctxt.getSpecialType(), srcLoc);
		unknown = value;
	}

	public boolean isUnknown()
	{ return unknown; }
}
