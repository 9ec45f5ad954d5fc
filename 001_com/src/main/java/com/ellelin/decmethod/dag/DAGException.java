package com.ellelin.decmethod.dag;

/**
 * Checked exception for failures while accessing or walking a DAG.
 */
public class DAGException extends Exception
{
    public DAGException(String message)
    {
        super(message);
    }

    public DAGException(String message, Throwable exc)
    {
        super(message, exc);
    }
}
