/*
 * A date interval whose two DateConstant bounds are each reported as open or closed.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.expression.DateConstant;

public interface DateRange extends SingleRange {
    public boolean isLeftBoundOpen();
    public boolean isRightBoundOpen();
    public DateConstant getLeftBound();
    public DateConstant getRightBound();
}
