/*
 * Reports a failure during decision-method simplification, with a message and optionally the
 * underlying cause, both handed straight to DecMethodException.
 */
package com.ellelin.decmethod.simplification;

import com.ellelin.decmethod.DecMethodException;

public class DecMethodSimplificationException extends DecMethodException {

    public DecMethodSimplificationException(final String message) {
        super(message);
    }

    public DecMethodSimplificationException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
