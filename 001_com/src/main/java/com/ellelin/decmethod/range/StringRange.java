package com.ellelin.decmethod.range;

import java.util.List;

/**
 * A range given as a list of string elements rather than as an interval.
 */
public interface StringRange extends Range {

    /**
     * Obtains a list of elements of this range. Each element is a {@link com.ellelin.decmethod.expression.string.StringConstant}
     * @return a list of elements of this range
     */
    public List getElements();

}
