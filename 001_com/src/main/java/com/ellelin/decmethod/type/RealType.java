package com.ellelin.decmethod.type;

import com.ellelin.decmethod.expression.RealConstant;

/**
 * Implemented by <code>RealTypeImpl</code>.
 */
public interface RealType extends Type
{
    /**
     * Return min constant.
     */
    public RealConstant getDomainMin();
    /**
     * Return max constant.
     */
    public RealConstant getDomainMax();
}
