/*
 * A named class type with the class sort, made by newClassType.
 */
package com.ellelin.decmethod.type;

class ClassTypeImpl extends TypeImpl implements ClassType
{
    ClassTypeImpl(TypeContext context, String name, boolean isDefined)
    {
        super(context, SORT_CLASS, name, isDefined);
    }
}
