/*
 * Procedure call whose prepare, execute and status methods each hand this statement to its server;
 * executeWithValues also passes along the input values.
 */
package com.quarilix.objects.jdbc;

public class UpdateCall extends ProcedureCall
{
	UpdateCall (NdDbServer server, Object target)
	{
		super (server, target);
	}


	public void prepare2 ()
	{
		getServer ().prepare (this);
	}


	public void execute2 ()
	{
		getServer ().execute (this);
	}


	public void executeWithValues (NdDbBoundValue[] inputValues)
	{
		getServer ().execute (this, inputValues);
	}


	public int getExecutionStatus2 ()
	{
		return getServer ().getExecutionStatus (this);
	}
}
