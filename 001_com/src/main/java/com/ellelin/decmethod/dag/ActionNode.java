/*
 * DAG node exposing a raw list of actions and a parameterized action object.
 */
package com.ellelin.decmethod.dag;

import java.util.List;

public interface ActionNode extends DAGNode
{
    List getActions();

    Object getParameterizedAction();
}
