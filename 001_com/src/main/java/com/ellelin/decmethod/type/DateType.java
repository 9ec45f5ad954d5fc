/*
 * Declares the lower and upper domain constants of dates.
 */
package com.ellelin.decmethod.type;

import com.ellelin.decmethod.expression.DateConstant;

public interface DateType extends Type
{
    public DateConstant getDomainMin();
    public DateConstant getDomainMax();
}
