/*
 * Checked exception for external class provider failures, with an optional message and Exception
 * cause. getAdditionalExceptionInfo casts the cause back to Exception, relying on the constructors
 * here accepting only Exception causes.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

public class NdExternalClassProviderException
    extends
        NdWrappedException
{
    public NdExternalClassProviderException()
    {}

    public NdExternalClassProviderException(String message)
    {
        super(message);
    }

    public NdExternalClassProviderException(Exception cause)
    {
        super(cause);
    }

    public NdExternalClassProviderException(String message, Exception cause)
    {
        super(message, cause);
    }

    public Exception getAdditionalExceptionInfo()
    {
        return (Exception)getSourceThrowable();
    }
}
