/*
 * Marker subtype of DAGNode that adds no members of its own.
 */
package com.ellelin.decmethod.dag;

public interface ConditionNode extends DAGNode
{

}
