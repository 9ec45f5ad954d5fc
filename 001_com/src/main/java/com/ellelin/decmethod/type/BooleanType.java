package com.ellelin.decmethod.type;

/**
 * Implemented by <code>BooleanTypeImpl</code>.
 */
public interface BooleanType extends Type
{
}
