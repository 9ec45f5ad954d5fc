package com.ellelin.decmethod;

/**
 * Represent an entity that was created from
 * some location in source code
 */
public interface SourceLocation
{
}
