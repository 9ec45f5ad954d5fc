/*
 * Extends DAG with the operations that change it: linking and unlinking node pairs, removing a
 * node, clearing, and setting node attributes.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.Attribute;

public interface MutableDAG extends DAG {
    public void connectNodes(DAGNode sourceNode, DAGNode destNode) throws DAGException;
    public void disconnectNodes(DAGNode sourceNode, DAGNode destNode) throws DAGException;
    public void removeNode(DAGNode node) throws DAGException;
    public void clear();
    public void setAttribute(DAGNode node, Attribute attribute) throws DAGException;
}
