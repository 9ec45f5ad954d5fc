package com.quarilix.util;

/**
 * Gives the new exception a one-frame stack trace taken from the old exception's outermost frame.
 */
public class NdJava2LicenseKeyExceptionInializer implements PairVisitor {
  @Override
  public void visitPair(LicenseKeyException newException, LicenseKeyException oldException) {
    // Take the outermost frame of the old exception's stack trace
    StackTraceElement[] oldElements = oldException.getStackTrace();
    // Assumes the old exception has at least one frame; an empty trace would throw here.
    StackTraceElement lastElement = oldElements[oldElements.length - 1];

    // Report the new exception as happening 3 lines further down than
    // the old exception.
    StackTraceElement newElement = new StackTraceElement(
      lastElement.getClassName(),
      lastElement.getMethodName(),
      lastElement.getFileName(),
      lastElement.getLineNumber() + 3);

    // Set the new element to be the only thing in the stack trace
    newException.setStackTrace(new StackTraceElement[] { newElement });
  }
}
