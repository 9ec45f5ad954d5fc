package com.ellelin.decmethod.type;

import com.ellelin.decmethod.expression.IntegerConstant;

/**
 * Implemented by <code>IntegerTypeImpl</code>.
 */
public interface IntegerType extends Type
{
    /**
     * Return min constant.
     */
    public IntegerConstant getDomainMin();
    /**
     * Return max constant.
     */
    public IntegerConstant getDomainMax();
}
