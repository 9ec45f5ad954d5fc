package com.ellelin.decmethod.type;

/**
 * Implemented by <code>ClassTypeImpl</code>.
 */

public interface ClassType extends Type
{
}
