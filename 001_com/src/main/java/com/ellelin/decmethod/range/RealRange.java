package com.ellelin.decmethod.range;

import com.ellelin.decmethod.expression.RealConstant;

/**
 * A single real interval. Its bounds can be null in a default range, so callers should check
 * isDefault before reading them.
 */
public interface RealRange extends SingleRange {

    /**
     * Tells if the left bound is open
     *
     * @return true is the left bound is open; false if it's closed
     */
    public boolean isLeftBoundOpen();

    /**
     * Tells if the right bound is open
     *
     * @return true is the right bound is open; false if it's closed
     */
    public boolean isRightBoundOpen();

    /**
     * Obtains the left bound of this range
     *
     * @return the left bound
     */
    public RealConstant getLeftBound();

    /**
     * Obtains the right bound of this range
     *
     * @return the right bound
     */
    public RealConstant getRightBound();


}
