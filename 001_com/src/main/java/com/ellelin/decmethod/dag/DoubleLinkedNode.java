package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.Attribute;

import java.util.List;

/**
 * Provides the interface for the nodes of a DAG implementation which maintains
 * lists and methods for both predecessor and successors.
 * 
 */
public interface DoubleLinkedNode extends DAGNode {

    /**
     * Returns a list of this node's successors.
     * 
     * @return List list of this node's successors.
     */
    public List getSuccNodes();

    /**
     * Returns this node's successor at the given index.
     * 
     * @param index
     *            index of the successor to return.
     * @return DAGNode this node's successor at the given index.
     * 
     * @throws DAGException
     *             if the index is out of bounds.
     */
    public DAGNode getSuccNode(int index) throws DAGException;

    /**
     * Returns the number of this node's successors.
     * 
     * @return int the number of this node's successors.
     */
    public int getSuccNodesCount();

    /**
     * Returns a list of this node's predecessors.
     * 
     * @return List list of this node's predecessors.
     * 
     * @see #getPredNode(int)
     */
    public List getPredNodes();

    /**
     * Returns this node's predecessor at the given index.
     * 
     * @param index
     *            index of the predecessor to return.
     * @return DAGNode this node's predecessor at the given index.
     * 
     * @throws DAGException
     *             if the index is out of bounds.
     */
    public DAGNode getPredNode(int index) throws DAGException;

    /**
     * Returns the number of this node's predecessors.
     * 
     * @return the number of this node's predecessors.
     * 
     * @see #getPredNode(int)
     */
    public int getPredNodesCount();

    /**
     * Sets the attribute associated with this node to the specified
     * attribute and returns the previous attribute in effect.
     * 
     * @param key
     *            key of lookup value
     * @param attr
     *            new attribute to be associated with this node.
     * @return Object previous attribute in effect for this node.
     */
    public Attribute setAttribute(String key, Attribute attr);
}
