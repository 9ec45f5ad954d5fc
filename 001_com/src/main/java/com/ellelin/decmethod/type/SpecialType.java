package com.ellelin.decmethod.type;

/**
 * Implemented by <code>SpecialTypeImpl</code>.
 */
public interface SpecialType extends Type
{
}
