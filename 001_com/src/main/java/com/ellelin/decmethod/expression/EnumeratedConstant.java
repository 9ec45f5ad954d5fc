package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.type.EnumeratedItemType;

/**
 * A constant that maintains an enumerated value, and that can be compared to other constants.
 *
 */
public interface EnumeratedConstant extends Constant, Comparable {
    /**
     * Gets the value of this enumeration constant.
     */
    EnumeratedItemType getValue();
}
