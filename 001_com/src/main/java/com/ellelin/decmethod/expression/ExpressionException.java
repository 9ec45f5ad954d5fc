package com.ellelin.decmethod.expression;

/**
 * An error raised while handling an expression.
 *
 */
public class ExpressionException extends Exception {
    /**
     * Checked exception raised while handling expressions; the second constructor keeps the
     * underlying cause.
     */
    public ExpressionException(String message) {
        super(message);
    }

    public ExpressionException(String message, Throwable e) {
        super(message, e);
    }
}
