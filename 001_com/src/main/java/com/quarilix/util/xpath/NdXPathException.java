package com.quarilix.util.xpath;

import com.quarilix.util.NdWrappedException;

/**
 * Signals an XPath expression that does not compile or cannot be evaluated as asked.
 */
public class NdXPathException extends NdWrappedException
{
    public NdXPathException(String message)
    {
        super(message);
    }

    /**
     * Keeps the XPath engine's own exception as the cause.
     */
    public NdXPathException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
