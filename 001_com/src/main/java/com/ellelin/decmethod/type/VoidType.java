package com.ellelin.decmethod.type;

/**
 * Implemented by <code>VoidTypeImpl</code>.
 */
public interface VoidType extends Type
{
}
