package com.ellelin.decmethod.type;

/**
 * Implemented by <code>NullTypeImpl</code>.
 */
public interface NullType extends Type
{
}
