/*
 * A real-valued comparable constant that can flag the infinite domain ends.
 */
package com.ellelin.decmethod.expression;

public interface RealConstant extends Constant, Comparable
{
	public double getValue();

	public boolean isDomainMin();

	public boolean isDomainMax();
}
