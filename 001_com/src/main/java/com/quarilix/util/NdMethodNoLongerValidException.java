package com.quarilix.util;

/**
 * This exception is thrown when a method is no longer valid. The message names the method,
 * obtained through NdCallStack.getMethodName(1).
 */
public class NdMethodNoLongerValidException extends RuntimeException {

    /**
     * The class constructor for the method no longer valid exception.
     */
    public NdMethodNoLongerValidException() {
        // NdCallStack.getMethodName(1) is evaluated inside this constructor, so the frame depth
        // assumes the exception is created directly in the method being reported.
        super( NdStrings.format1( "MethodNoLongerValid", NdCallStack.getMethodName( 1 ) ) ); //$NON-NLS-1$
    }
}
