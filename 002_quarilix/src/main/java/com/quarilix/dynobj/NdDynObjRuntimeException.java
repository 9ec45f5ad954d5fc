package com.quarilix.dynobj;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Exception that can be thrown when the DynObj runtime finds a problem.
 * 
 *
 */
public class NdDynObjRuntimeException extends NdWrappedRuntimeException
{


	public NdDynObjRuntimeException()
	{
		super();
	}

	public NdDynObjRuntimeException(Throwable ex)
	{
		super(ex);
	}

	public NdDynObjRuntimeException(String msg)
	{
		super(msg);	
	}

	public NdDynObjRuntimeException(String msg, Throwable ex)
	{
		super(msg,ex);
	}
}
