package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.Attribute;
import com.ellelin.decmethod.SourceLocation;

/**
 * A double linked DAG without levels.
 *
 */
class UnleveledDoubleLinkedDAGImpl extends DoubleLinkedDAGImpl implements UnleveledDAG {
    UnleveledDoubleLinkedDAGImpl(SourceLocation sl) {
        super(DECMETHOD_DAG_UNLEVELED_DAG,
                sl);
    }


    /**
     * Appends the node at the end; insertNode places it at a given index instead.
     */
    public void addNode(DAGNode node) throws DAGException {
        _addNode(node);
    }

    /**
     * Inserts a node at a specified index.
     *
     * @param index the index at which to insert the node.
     * @param node  the node to insert.
     */
    void insertNode(int index, DAGNode node) throws DAGException {
        ((DoubleLinkedNodeImpl) node).setId(index);
        // The node's own index is set before it is added, and the cast means only
        // DoubleLinkedNodeImpl nodes can be inserted.
        _addNode(index, node);
    }

    @Override
    public void removeNode(DAGNode node) throws DAGException {
        _removeNode(node);
    }

    /**
     * Gets the number of nodes defined in this DAG.
     *
     * @return Number of nodes defined in this DAG
     */
    @Override
    public int getNodesNumber() {
        return _getAllNodesNumber();
    }

    /**
     * Sets the given attribute to the given node.
     *
     * @param node  of the DAG.
     * @param attrib the attribute to set.
     */
    @Override
    public void setAttribute(DAGNode node, Attribute attrib) throws DAGException {
        // Anything that is not a DoubleLinkedNodeImpl is cast to LevelImpl, so any other node type
        // throws ClassCastException here.
        if (node instanceof DoubleLinkedNodeImpl) {
            ((DoubleLinkedNodeImpl) node).setAttribute(attrib.getName(), attrib);
        } else {
            ((LevelImpl) node).storeAttribute(attrib.getName(), attrib);
        }
    }
}
