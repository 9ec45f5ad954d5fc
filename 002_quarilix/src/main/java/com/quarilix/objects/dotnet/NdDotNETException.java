package com.quarilix.objects.dotnet;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * This class is the base class for exceptions which are
 * related to .NET support.
 */
public abstract class NdDotNETException extends NdWrappedRuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    protected NdDotNETException() {
        super();
    }

    protected NdDotNETException(String msg) {
        super(msg);
    }

    protected NdDotNETException(Throwable e) {
        super(e);
    }
    
    protected NdDotNETException(String msg, Throwable e) {
        super(msg, e);
    }
    
}
