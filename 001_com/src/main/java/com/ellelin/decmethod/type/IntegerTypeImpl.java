/*
 * Primitive integer type whose domain bounds come from IntegerConstantImpl's static getters, given
 * this type's context. Nothing is cached here, so each call defers to that class.
 */
package com.ellelin.decmethod.type;

import com.ellelin.decmethod.expression.IntegerConstant;
import com.ellelin.decmethod.expression.IntegerConstantImpl;

class IntegerTypeImpl extends TypeImpl implements IntegerType
{
    static final String integerTypeName = "integer";

    IntegerTypeImpl(TypeContext context, boolean isDefined)
    {
        super(context, SORT_PRIMITIVE, integerTypeName, isDefined);
    }

    public IntegerConstant getDomainMin()
    {
        return IntegerConstantImpl.getDomainMin(_context);
    }
    /**
     * Return max constant.
     */
    public IntegerConstant getDomainMax()
    {
        return IntegerConstantImpl.getDomainMax(_context);
    }
}
