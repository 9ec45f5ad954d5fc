package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.DecMethodEntity;

import java.util.Iterator;
import java.util.List;

/**
 * A DAG is a directed acyclic graph.
 * 
 * 
 */
public interface DAG extends DecMethodEntity 
{
    /**
     * Gets the root node.
     * 
     * @return base node
     */
    DAGNode getRootNode();

    /**
     * Determines a DAGNode with no predecessors.
     * 
     * @return a node that is not the root node and has no predecessors
     */
    DAGNode getDisconnectedRootNode();

    /**
     * Get a count of the number of nodes leaving a node.
     * 
     * @param node
     * @return Count of all nodes leaving the node
     */
    int getNodeSuccessorsCount(DAGNode node);

    /**
     * Get a List of successor DAGNodes for the given node
     * 
     * @param node
     * @return list of all nodes that are connected from this node, the next nodes
     */
    List getNodeSuccessors(DAGNode node);

    /**
     * 
     * @param node
     * @return all the nodes entering a node
     */
    List getNodePredecessors(DAGNode node);

    /**
     * 
     * @param node
     * @return Count of predecessors for the node
     */
    int getNodePredecessorsCount(DAGNode node);

    /**
     * Gets a successor for the given node at a specified index.
     * 
     * @param node
     * @param index
     * @return successor DAGNode
     */
    DAGNode getNodeSuccessor(DAGNode node, int index);

    /**
     * Gets a predecessor for the given node at a specified index.
     * 
     * @param node
     * @param index
     * @return predecessor DAGNode
     */
    DAGNode getNodePredecessor(DAGNode node, int index);

    /**
     * Returns the node associated with the given node id.
     * 
     * @param id
     * @return the node with a matching node id
     */
    DAGNode getNode(int id);

    /**
     * Returns a linear iterator over the nodes in the DAG.
     * 
     * @param includeRoot
     *            includes the root node in the returned data
     * @return a list iterator for iterating the nodes with the option to include the root.
     */
    Iterator getLinearIterator(boolean includeRoot);

    /**
     * Returns an iterator for performing a depth-first traversal of the nodes in the DAG.
     * 
     * @param callback
     * @return a depth first iterator
     */
    DFIterator getDepthFirstIterator(DFIteratorCallback callback);

    /**
     * Returns the number of nodes in the DAG.
     * 
     * @return node number
     */
    int getNodesNumber();

    /**
     * Returns the next available node ID.
     */
    int getNextAvailableNodeId();

    /**
     * The interface for a depth-first iterator of DAGNode instances.
     * 
     * 
     */
    public interface DFIterator extends Iterator
    {
        /**
         * Returns a list of nodes in the current path.
         * 
         * @return path list
         */
        public List getPath();
    }

    /**
     * <p>
     * Callback for DAG Depth-First iterator. The purpose of this callback is to allow us to run
     * actions during the DF iteration. It is primarily used for managing bindings in order to
     * perform variable substitution. However, it may also be used outside substitution if need be.
     * </p>
     * <p>
     * The context returned is placed in the DFPath and is passed into the greptor when "walking"
     * along the path.
     * </p>
     * 
     * 
     */
    public interface DFIteratorCallback
    {
        /**
         * Call back method executed when node is pushed on the DFS path.
         * 
         * @param currentContext
         * @param currentNode
         * @return context object
         */
        public DFIteratorContext onPush(DFIteratorContext currentContext, DAGNode currentNode);

        /**
         * Callback method executed when a node is popped from the DFS path
         * 
         * @param poppingContext
         *            context of the item being popped
         * @param currentContext
         *            currentContext (context of item at top of stack after pop
         */
        public void onPop(DFIteratorContext poppingContext, DFIteratorContext currentContext);
    }

    /**
     * <p>
     * Context object for clients using the DFITeratorCallback.
     * </p>
     * <p>
     * This provides a way for anyone using the callback to maintain custom state independent of the
     * DF iterator. The state is then passed on each call back. The onPop currentContext is the
     * context of the already popped context
     * </p>
     * 
     * 
     */
    public interface DFIteratorContext
    {
    }
}
