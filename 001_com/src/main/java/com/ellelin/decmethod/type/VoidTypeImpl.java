package com.ellelin.decmethod.type;

/**
 * Built with SORT_PRIMITIVE, so isVoid returns false and isPrimitive returns true for it.
 */
class VoidTypeImpl extends TypeImpl implements VoidType
{
    static final String voidTypeName = "void";

    VoidTypeImpl(TypeContext context, boolean isDefined)
    {
        super(context, SORT_PRIMITIVE, voidTypeName, isDefined);
    }
}
