/*
 * Implements real constants typed with the context's real type, with lazily created shared
 * constants for negative infinity, positive infinity and zero as domain bounds; comparison accepts
 * real or integer constants.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.TypeContext;
import com.ellelin.decmethod.util.Assert;

public class RealConstantImpl extends ConstantImpl implements RealConstant
{
	private static RealConstant domainMinConstant = null;

	private static RealConstant domainMaxConstant = null;

	private static RealConstant domainZeroConstant = null;

	final double value;
	
	RealConstantImpl(TypeContext ctxt, double value, SourceLocation srcLoc)
	{
		// 8: entity id of a real constant
		super(DECMETHOD_REAL_CONSTANT, ctxt, ctxt.getRealType(), srcLoc);
		this.value = value;
	}
	
	/**
	 * Builds the constant on the first call only; later calls return that same instance whatever
	 * context they pass.
	 */
	public static RealConstant getDomainMin(TypeContext ctxt)
	{
		if (domainMinConstant == null)
			domainMinConstant = new RealConstantImpl(ctxt,
										Double.NEGATIVE_INFINITY, null);
		return domainMinConstant;
	}
	
	public static RealConstant getDomainZero(TypeContext ctxt)
	{
		if (domainZeroConstant == null)
			domainZeroConstant = new RealConstantImpl(ctxt, 0D, null);
		return domainZeroConstant;
	}
	
	public static RealConstant getDomainMax(TypeContext ctxt)
	{
		if (domainMaxConstant == null)
			domainMaxConstant = new RealConstantImpl(ctxt,
										Double.POSITIVE_INFINITY, null);
		return domainMaxConstant;
	}

	/**
	 * Bounds are recognised by value, so any real constant holding negative infinity counts as the
	 * domain minimum, not just the cached one.
	 */
	public boolean isDomainMin()
	{ return (value == Double.NEGATIVE_INFINITY); }
	
	public boolean isDomainMax()
	{ return (value == Double.POSITIVE_INFINITY); }

	/**
	 * Compares against an integer or real constant's value and returns -1, 0 or 1.
	 */
	public int compareTo(Object o)
	{
		if (o instanceof RealConstantImpl)
		{
			double other = ((RealConstantImpl)o).value;
			// Example: 2.5 against 3.0 gives -1; a NaN value is neither less nor equal, so it
			// yields 1.
			return ((value < other) ? -1 : ((value == other) ? 0 : 1));
		}
		Assert.assertTrue(o instanceof IntegerConstant);
		return ((value < ((IntegerConstant)o).getValue())
				? -1 : ((value == ((IntegerConstant)o).getValue())
						? 0 : 1));
	}

	public double getValue()
	{ return value; }

	@Override
	public String toString()
	{
		return Double.toString(value);
	}
}
