/*
 * Wraps the failure of a reflective call and reports the wrapped exception's message as its own,
 * whatever message string was passed in.
 */
package com.quarilix.objects.jdbc;

import java.lang.reflect.InvocationTargetException;

public class NdDbInvocationTargetException extends InvocationTargetException {

	public NdDbInvocationTargetException(Throwable target)
	{
		super(target);
	}

	public NdDbInvocationTargetException(Throwable target, String s)
	{
		super(target, s);
	}

	public String getMessage()
	{
		return getTargetException().getMessage();
	}
}
