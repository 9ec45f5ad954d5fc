/*
 * Predefined primitive type named special, fetched by DefaultTypeContext.getSpecialType through
 * this name.
 */
package com.ellelin.decmethod.type;

class SpecialTypeImpl extends TypeImpl implements SpecialType
{
    static final String specialTypeName = "special";

    SpecialTypeImpl(TypeContext context, boolean isDefined)
    {
        super(context, SORT_PRIMITIVE, specialTypeName, isDefined);
    }
}
