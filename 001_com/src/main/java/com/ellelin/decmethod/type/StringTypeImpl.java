/*
 * Predefined primitive string type, registered and fetched by DefaultTypeContext under its name
 * constant.
 */
package com.ellelin.decmethod.type;

class StringTypeImpl extends TypeImpl implements StringType
{
    static final String stringTypeName = "string";

    StringTypeImpl(TypeContext context, boolean isDefined)
    {
        super(context, SORT_PRIMITIVE, stringTypeName, isDefined);
    }
}
