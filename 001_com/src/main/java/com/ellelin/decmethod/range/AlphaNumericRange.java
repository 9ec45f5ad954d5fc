/*
 * Describes an alphanumeric interval as two constant bounds, each flagged as open or closed.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.expression.AlphaNumericConstant;

public interface AlphaNumericRange extends SingleRange {
    public boolean isLeftBoundOpen();
    public boolean isRightBoundOpen();
    public AlphaNumericConstant getLeftBound();
    public AlphaNumericConstant getRightBound();
}
