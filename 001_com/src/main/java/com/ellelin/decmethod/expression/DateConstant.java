package com.ellelin.decmethod.expression;

import java.util.Date;

/**
 * A date constant that maintains the value of a date.
 *
 */
public interface DateConstant extends Constant, Comparable {

    /**
     * Gets the value of this date constant.
     */
    Date getValue();

    /**
     * Gets the string value of this date constant.
     */
    String getStringValue();

    /**
     * Whether the constant is the minimum in the domain of the date.
     */
    boolean isDomainMin();

    /**
     * Whether the constant is the maximum in the domain of the date.
     */
    boolean isDomainMax();
}
