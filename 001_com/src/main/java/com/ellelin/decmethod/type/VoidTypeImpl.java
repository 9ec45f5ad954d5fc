package com.ellelin.decmethod.type;

/**
 * Built with SORT_VOID, so isVoid returns true and isPrimitive returns false for it.
 */
class VoidTypeImpl extends TypeImpl implements VoidType
{
    static final String voidTypeName = "void";

    VoidTypeImpl(TypeContext context, boolean isDefined)
    {
        super(context, SORT_VOID, voidTypeName, isDefined);
    }
}
