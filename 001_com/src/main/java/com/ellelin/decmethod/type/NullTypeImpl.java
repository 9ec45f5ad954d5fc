/*
 * Null type; its sort is null, not primitive, so isPrimitive returns false.
 */
package com.ellelin.decmethod.type;

class NullTypeImpl extends TypeImpl implements NullType
{
    static final String nullTypeName = "null";

    NullTypeImpl(TypeContext context, boolean isDefined)
    {
        super(context, SORT_NULL, nullTypeName, isDefined);
    }
}
