package com.quarilix.objects.base;

/**
 * This exception class is thrown when auto-importing a custom class fails.
 */
public class NdCustomClassAutoImportException
    extends NdClassImportException
{
    public NdCustomClassAutoImportException()
    {}

    /**
     * Only Exception causes; the Error-wrapping constructor of the base class is not offered here.
     */
    public NdCustomClassAutoImportException(Exception cause)
    {
        super(cause);
    }

    public NdCustomClassAutoImportException(String message)
    {
        super(message);
    }

    public NdCustomClassAutoImportException(String message, Exception cause)
    {
        super(message, cause);
    }
}
