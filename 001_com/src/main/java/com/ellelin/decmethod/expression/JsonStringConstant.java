package com.ellelin.decmethod.expression;

/**
 * Only adds string-constant behaviour and Comparable.
 */
public interface JsonStringConstant
    extends StringConstant, Comparable
{

    /**
     * Returns the string value of this constant.
     */
    public abstract String getValue();
    
}
