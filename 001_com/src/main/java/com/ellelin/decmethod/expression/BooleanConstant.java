package com.ellelin.decmethod.expression;

/**
 * A Boolean constant.
 *
 */
public interface BooleanConstant extends Constant {
    /**
     * Gets the value of this Boolean constant.
     */
    boolean getValue();
}
