package com.quarilix.codegen;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown to indicate a compilation problem.
 */
public class NdJavaCompilationException
    extends NdWrappedException
{
    /** Indicates that the source index is unknown. */
    public static final int UNKNOWN_SOURCE = -1;

    /** Basic constructor. */
    public NdJavaCompilationException (String message)
    {
        super (message);
    }

    /** Constructs an instance with the specified detail message, and sourceIndex. */
    public NdJavaCompilationException (int sourceIndex, String message)
    {
        super (message);
        // The other constructors leave the index at UNKNOWN_SOURCE (-1).
        this.failedSourceIndex = sourceIndex;
    }

    /** Basic constructor. */
    public NdJavaCompilationException (Throwable ex)
    {
        super (ex);
    }

    /** Basic constructor. */
    public NdJavaCompilationException (String message, Throwable ex)
    {
        super (message, ex);
    }

    /** Basic constructor. */
    public NdJavaCompilationException (int sourceIndex, String message, Throwable ex)
    {
        super (message, ex);
        this.failedSourceIndex = sourceIndex;
    }

    /** Retrieves source index for the source with the error. */
    public int getFailedSourceIndex ()
    {
        return failedSourceIndex;
    }

    /**
     * Callers should test against UNKNOWN_SOURCE before using the value as an index.
     */
    private int failedSourceIndex = UNKNOWN_SOURCE;
}
