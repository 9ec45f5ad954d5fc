/*
 * Implements a test condition as a constant typed with the context's string type, storing the srl
 * text and default flag exactly as passed and returning them unchanged.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.TypeContext;

public class TestConditionImpl extends ConstantImpl implements TestCondition
{
	private final boolean defaultCondition;
	private final String srl;
	
	TestConditionImpl(TypeContext ctxt,
			String srl, boolean isDefaultCondition, SourceLocation srcLoc)
	{
		// 39: entity id of a test condition
		super(DECMETHOD_DAG_TEST_CONDITION, ctxt, ctxt.getStringType(), srcLoc);
		this.srl = srl;
		this.defaultCondition = isDefaultCondition;
	}

	public boolean isDefault()
	{
		return defaultCondition;
	}

	public String getSrl()
	{
		return srl;
	}
}
