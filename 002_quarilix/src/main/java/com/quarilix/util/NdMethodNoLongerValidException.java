package com.quarilix.util;

/**
 * NdMethodNoLongerValidException is a subclass of RuntimeException
 * thrown if a given method call is no longer valid. Its message
 * names the calling method.
 */
public class NdMethodNoLongerValidException extends RuntimeException {
	public NdMethodNoLongerValidException() {
		// Depth 1 picks the method that called this constructor, which goes into the message.
		super(
			NdStrings.formatWithArg(
				"MethodNoLongerValid",
				NdCallStack.getMethodName(1) ) );
	}
}
