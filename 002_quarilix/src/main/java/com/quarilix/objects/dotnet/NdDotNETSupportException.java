package com.quarilix.objects.dotnet;

import com.quarilix.util.NdWrappedException;

/**
 * This is the base class for any exception which relates to a problem specifically
 * with .NET support.
 */
public class NdDotNETSupportException extends NdWrappedException {

    /**
     * Checked, unlike NdDotNETException.
     */
    public NdDotNETSupportException() {
        super();
    }
    
    public NdDotNETSupportException(Exception e) {
        super(e);
    }
    
    public NdDotNETSupportException(String message) {
        super(message);
    }
    
    public NdDotNETSupportException(String message, Exception e) {
        super(message, e);
    }
    
    /**
     * The cast assumes the source throwable is an Exception, which holds for the constructors here
     * that take one.
     */
    public Exception getAdditionalExceptionInfo() {
        return (Exception)getSourceThrowable();
    }

}
