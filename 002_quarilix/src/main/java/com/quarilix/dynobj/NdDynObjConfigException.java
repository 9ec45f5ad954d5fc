/*
 * Signals a configuration failure with a message, a wrapped cause, or both, all passed to
 * NdWrappedException.
 */
package com.quarilix.dynobj;

import com.quarilix.util.NdWrappedException;

public class NdDynObjConfigException extends NdWrappedException
{

    public NdDynObjConfigException(String s)
    {
        super(s);
    }

    public NdDynObjConfigException(String s, Exception exception)
    {
        super(s, exception);
    }

    public NdDynObjConfigException(Exception exception)
    {
        super(exception);
    }
}
