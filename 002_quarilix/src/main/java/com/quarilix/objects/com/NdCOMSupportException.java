package com.quarilix.objects.com;

import com.quarilix.util.NdWrappedException;

/**
 * An exception returned by the error support for the COM component support.
 * Provides additional error information appropriate to <code>NdCOMSupport</code>.
 *  
 * @prod 
 */
public class NdCOMSupportException extends NdWrappedException {
    /**
     * Creates an instance where cause is null. 
     *  
     * @prod 
     */
    public NdCOMSupportException() {
    }
    
    /**
     * Creates an instance where cause is Exception.
     *
     * @prod 
     */   
    public NdCOMSupportException (Exception cause) {
        // The cause becomes the source throwable that getAdditionalExceptionInfo returns.
        super(cause);
    }
    
    /**
     * Creates an instance where cause is null and with a message. 
     *
     * @prod 
     */
    public NdCOMSupportException (String message) {
        super(message);
    }
    
    /**
     * Creates an instance where cause is Exception and with a message. 
     *
     * @prod 
     */
    public NdCOMSupportException (String message, Exception cause) {
        super(message, cause);
    }
    
    /**
     * Returns the additional error information.
     * 
     * @prod 
     */
    public Exception getAdditionalExceptionInfo() {
        // The cast assumes the source throwable is an Exception or null, which holds for every
        // constructor here.
        return (Exception)getSourceThrowable();
    }
}
