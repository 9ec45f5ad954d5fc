package com.ellelin.decmethod.type;

/**
 * Implemented by <code>StringTypeImpl</code>.
 */
public interface StringType extends Type
{
}
