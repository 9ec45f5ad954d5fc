package com.ellelin.decmethod.dag;

import java.util.List;

/**
 * A Level node in a DAG structure is a working data structure which is designed
 * to track a specific set of the DAG nodes during a DAG creation, DAG
 * optimization or DAG traversal. The DAG implementation is responsible for
 * defining its rules of the traversal and using these levels.
 */
public interface Level extends DAGNode {

    /** @return List of nodes at this level. */
    public List getNodes();

    /** @return node at index <code>i</code>. */
    public DAGNode getNode(int i);

    /** @return <code>true</code> if this contains <code>node</code>. */
    public boolean contains(DAGNode node);

    /** @return the number of nodes on this level. */
    public int getSize();

    /** Add a node to this level. */
    public void addNode(DAGNode node);

    /** Remove a node from this level. */
    public void removeNode(DAGNode node);

    /**
     * @return true if this level instance might contain condition nodes.
     */
    public boolean isConditionLevel();

    /**
     * @return true if this level instance might contain action nodes.
     */
    public boolean isActionLevel();

    /**
     * @return true if this level instance is a root level on DAG.
     */
    public boolean isRootLevel();

    /**
     * Set new name for this level.
     */
    public void setName(String name);

}
