/*
 * Base for statements: it pairs the server that runs them with a target object that can be
 * replaced after construction.
 */
package com.quarilix.objects.jdbc;

/** Base class for statement objects. */
public class DbStatement
{
	DbStatement (NdDbServer server, Object target)
	{
		this.server = server;
		this.target = target;
	}


	void setTarget (Object target)
	{
		this.target = target;
	}


	Object getTarget ()
	{
		return target;
	}


	NdDbServer getServer ()
	{
		return server;
	}

	private NdDbServer server;
	private Object target;
}
