/*
 * Defines six comparison operators as shared instances; the private constructor keeps other
 * instances from being made outside the class, and toString yields the symbol, with inequality
 * written as "<>".
 */
package com.ellelin.decmethod.expression;

public class Operator
{
	private final String symbol;

	private Operator(String symbol)
	{ this.symbol = symbol; }

	@Override
	public String toString()
	{ return symbol; }

	public String getSymbol()
	{ return symbol; }

	public static final Operator LT = new Operator("<");
	public static final Operator GT = new Operator(">");
	public static final Operator GE = new Operator(">=");
	public static final Operator LE = new Operator("<=");
	public static final Operator EQ = new Operator("=");
	public static final Operator NE = new Operator("<>");
}
