/*
 * Primitive real type. Its domain bounds are fetched from RealConstantImpl's static getters on
 * every call, using this type's context.
 */
package com.ellelin.decmethod.type;

import com.ellelin.decmethod.expression.RealConstant;
import com.ellelin.decmethod.expression.RealConstantImpl;

class RealTypeImpl extends TypeImpl implements RealType
{
    static final String realTypeName = "real";

    RealTypeImpl(TypeContext context, boolean isDefined)
    {
        super(context, SORT_PRIMITIVE, realTypeName, isDefined);
    }

    public RealConstant getDomainMin()
    {
        return RealConstantImpl.getDomainMin(_context);
    }
    /**
     * Return max constant.
     */
    public RealConstant getDomainMax()
    {
        return RealConstantImpl.getDomainMax(_context);
    }
}
