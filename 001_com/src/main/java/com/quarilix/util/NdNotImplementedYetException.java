package com.quarilix.util;

/**
 * If you find yourself using or extending a method not yet defined, this class should be used to
 * create an exception object that is thrown from that method. When thrown, this exception appears
 * in the stack trace. This is a much more noticeable and understandable thing than scanning through
 * the source code with one's eyes.
 */
public class NdNotImplementedYetException extends RuntimeException {

    /**
     * The class constructor.
     */
    public NdNotImplementedYetException() {
        // Frame depth 1 assumes the exception is created directly in the method being reported.
        super( NdStrings.format1( "MethodNotImplementedYet", NdCallStack.getMethodName( 1 ) ) ); //$NON-NLS-1$
    }

    /**
     * Constructor with an override message text.
     */
    public NdNotImplementedYetException( String message ) {
        // The caller's message comes first, followed by a newline and the standard text naming the
        // method.
        super( message + "\n" + //$NON-NLS-1$
        NdStrings.format1( "MethodNotImplementedYet", NdCallStack.getMethodName( 1 ) ) ); //$NON-NLS-1$
    }

}
