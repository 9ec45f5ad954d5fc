package com.quarilix.util.xslt;

import com.quarilix.util.NdWrappedException;

/**
 * Signals a stylesheet or transformer that cannot be made, or a transformation that fails.
 */
public class NdXslTransformationException extends NdWrappedException
{
    public NdXslTransformationException(String message)
    {
        super(message);
    }

    /**
     * Wraps the XSLT processor's failure as the cause, keeping its details.
     */
    public NdXslTransformationException(Throwable cause)
    {
        super(cause);
    }
}
