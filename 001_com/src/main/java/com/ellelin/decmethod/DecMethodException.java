/*
 * Checked exception for decision method errors, carrying a message and, with the second
 * constructor, the underlying cause.
 */
package com.ellelin.decmethod;

/**
 * An exception representing a decision method error.
 *
 */
public class DecMethodException
        extends Exception {
    public DecMethodException(String theMessage) {
        super(theMessage);
        return;
    }

    public DecMethodException(String theMessage,
                              Throwable theThrowable) {
        super(theMessage,
                theThrowable);
        return;
    }
}
