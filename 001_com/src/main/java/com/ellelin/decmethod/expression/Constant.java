package com.ellelin.decmethod.expression;

/**
 * An expression that gives a constant value.
 *
 */
public interface Constant extends Expression {
}
