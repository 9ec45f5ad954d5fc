package com.ellelin.decmethod.expression;

/**
 * An alphanumeric constant.
 *
 */
public interface AlphaNumericConstant extends Constant, Comparable {
    /**
     * Gets the value of this alphanumeric constant.
     */
    String getValue();

}
