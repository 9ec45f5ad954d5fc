/*
 * The predefined primitive boolean type, looked up by DefaultTypeContext through its name
 * constant.
 */
package com.ellelin.decmethod.type;

class BooleanTypeImpl extends TypeImpl implements BooleanType
{
  static final String booleanTypeName = "boolean";

  BooleanTypeImpl(TypeContext context, boolean isDefined)
  {
    super(context, SORT_PRIMITIVE, booleanTypeName, isDefined);
  }
}
