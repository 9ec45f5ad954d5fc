package com.quarilix.util;

/**
 * NdNotImplementedYetException is a subclass of RuntimeException
 * thrown when a given method call for which an implementation has not
 * yet been provided but is required later on.  The default constructor
 * does not take any arguments (and takes the name of the method for
 * which no implementation exists), whereas the alternate constructor
 * takes an additional argument (i.e. a comment about the fact that an
 * implementation does not exist).
 */
public class NdNotImplementedYetException extends RuntimeException {
	/**
	 * Depth 1 names the method that called this constructor.
	 */
	public NdNotImplementedYetException() {
		super( NdStrings.formatWithArg( "MethodNotImplementedYet",
			NdCallStack.getMethodName( 1 ) ) );
	}

	public NdNotImplementedYetException( String comment ) {
		// The comment comes first, followed by a newline and then the usual message naming the
		// method.
		super( comment + "\n" + NdStrings.formatWithArg( "MethodNotImplementedYet",
			NdCallStack.getMethodName( 1 ) ) );
	}
}
