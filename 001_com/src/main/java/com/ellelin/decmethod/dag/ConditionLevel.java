/*
 * Marker subtype of Level that adds no members of its own.
 */
package com.ellelin.decmethod.dag;

public interface ConditionLevel extends Level
{
}
