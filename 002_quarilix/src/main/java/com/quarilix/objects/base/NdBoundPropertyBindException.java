package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Runtime exception for failures that occur during property binding.
 *
 */
public class NdBoundPropertyBindException
    extends NdWrappedRuntimeException
{
    /** Constructs an exception with no additional info */
    public NdBoundPropertyBindException()
    { }

    /** Constructs an exception with a message */
    public NdBoundPropertyBindException(String message)
    {
        // Unchecked, so bind failures can propagate without throws clauses.
        super(message);
    }

    /** Constructs an exception with an additional root cause */
    public NdBoundPropertyBindException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }

    /** Constructs an exception with a message and additional root cause */
    public NdBoundPropertyBindException(String message, Throwable sourceThrowable)
    {
        // Message and root cause are both kept by the base class; this class adds no state.
        super(message, sourceThrowable);
    }
}
