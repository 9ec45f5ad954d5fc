package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.type.CategoryType;

/**
 * A constant that maintains a category value, and that can be compared to other constants.
 *
 */
public interface CategoryConstant extends Constant, Comparable {
    /**
     * Gets the value of this category constant.
     */
    CategoryType getValue();
}
