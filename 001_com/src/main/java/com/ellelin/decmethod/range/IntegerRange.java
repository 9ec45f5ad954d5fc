package com.ellelin.decmethod.range;

import com.ellelin.decmethod.expression.IntegerConstant;

/**
 * <em>Integer Range.</em>
 * 
 * 
 * 
 */

public interface IntegerRange extends SingleRange {

    /**
     * @return true if left bound is open; false otherwise
     */
    public boolean isLeftBoundOpen();

    /**
     * @return true if right bound is open; false otherwise
     */
    public boolean isRightBoundOpen();

    /**
     * @return a left bound
     */
    public IntegerConstant getLeftBound();

    /**
     * @return a right bound
     */
    public IntegerConstant getRightBound();

}
