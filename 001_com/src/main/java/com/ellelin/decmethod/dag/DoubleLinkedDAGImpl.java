package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.util.Assert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Nodes are stored by id, so after construction index 0 holds the connected root and index 1 holds
 * the pool root. Every later id must be at least 2, and the ids in the list must rise with
 * position.
 */
abstract class DoubleLinkedDAGImpl extends DecMethodEntityImpl implements
        DAG {

    /**
     * ArrayList of DAG nodes, indexed by node id.
     */
    private ArrayList nodes = new ArrayList();

    /**
     * number of nodes
     */
    private int nodeCount = 0;

    /**
     * the root node of this DAG
     */
    protected RootNodeImpl _connectedRootNode;

    /*
     * Looks like disconnected root node is mainly to hold disconnected nodes,
     * and its implementation details shouldn't matter to the clients.
     */
    protected RootNodeImpl _disconnectedRootNode;

    /**
     * @return DAGNode
     */
    public DAGNode getConnectedRootNode() {
        return _connectedRootNode;
    }

    /**
     * Return the node disconnectedRootNode
     * 
     * @return
     */
    public DAGNode getDisconnectedRootNode() {
        return _disconnectedRootNode;
    }

    /**
     * Add a node to this DAG.
     * 
     * @param p
     *            The nodes to add to the DAG.
     * @param connect
     *            Indicates that the node shall be part of the pool if it's
     *            true. Otherwise, it's not part of the poll..
     */
    protected void _addNode(DAGNode p, boolean connect) throws DAGException {
        if (connect) {
            if (_disconnectedRootNode != null) {
                // Hanging a new node under the pool root lets a node with no real predecessor
                // still be found from there. connectNodes skips its own pool cleanup when the
                // source is the pool, so the new node stays attached.
                connectNodes(_disconnectedRootNode, p);
            }
        }
        // ArrayList.add(index, element) inserts rather than replaces, and it throws
        // IndexOutOfBoundsException when the id is greater than the current size. The id therefore
        // has to be at most nodes.size(), which the next-free-id overload always gives.
        nodes.add(p.getId(), p);
        ++nodeCount;
    }

    /**
     * Returns id of the last node in the nodes container
     */
    protected int _getLastNodeId() {
        // This reads the id of the element at the last index, so it throws if that slot is null.
        // Removal only nulls slots that are not last, so the tail stays non-null while the two
        // roots remain present.
        return ((DAGNode) nodes.get(nodes.size() - 1)).getId();
    }

    /*
     * Returns the id following the last node in this DAG
     */
    public int getNextAvailableNodeId() {
        return _getLastNodeId() + 1;
    }

    /**
     * Constructor
     */
    DoubleLinkedDAGImpl(int id, SourceLocation location) {
        super(id, location);
        _connectedRootNode = new RootNodeImpl("root", null);
        // The two roots are given ids 0 and 1 and added with connect false. The pool root must
        // exist before any node is added with connect true.
        _disconnectedRootNode = new RootNodeImpl("pool", null);
        try {
            _connectedRootNode.setId(0);
            _addNode(_connectedRootNode, false);
            _disconnectedRootNode.setId(1);
            _addNode(_disconnectedRootNode, false);
        } catch (DAGException e) {
            /* should never happen */
        }
    }

    /**
     * Add a node to the DAG. This method assigns the next free id to the node
     * and adds it to the nodes container, attached to the pool of
     * disconnected nodes.
     * 
     * @param p
     *            The node to add to the DAG.
     */
    protected void _addNode(DAGNode p) throws DAGException {
        ((DoubleLinkedNodeImpl) p).setId(_getLastNodeId() + 1);

        // The id is the last id plus one, so the node is appended at the end. For example, with
        // ids 0 through 4 present, the new node gets id 5 and lands at index 5.
        _addNode(p, true);
    }

    /**
     * Adds a node to the DAG.
     */
    protected void _addNode(int id, DAGNode p) throws DAGException {
        // ensureCapacity only reserves storage and does not add elements. The id is not used for
        // placement, so the node goes in at its own getId(), which must already be set and be at
        // most nodes.size().
        nodes.ensureCapacity(id + 1);
        _addNode(p, false);
    }

    /**
     * Remove a node to this DAG.
     */
    protected void _removeNode(DAGNode p) throws DAGException {
        /* Disconnect all of this node's successors (copy: disconnecting shrinks the list) */
        List sl = new ArrayList(((DoubleLinkedNode) p).getSuccNodes());

        int ssize = sl.size();
        for (int i = 0; i < ssize; ++i) {
            // Each disconnect may reattach the successor to the pool if it is left with no
            // predecessors. That is why the loop iterates over a copy of the list.
            disconnectNodes(p, (DAGNode) sl.get(i));
        }

        /* Disconnect all of this node's predecessors (copy: disconnecting shrinks the list) */
        List pl = new ArrayList(((DoubleLinkedNode) p).getPredNodes());
        for (int i = 0; i < pl.size(); ++i) {
            disconnectNodes((DAGNode) pl.get(i), p);
        }

        if (((DoubleLinkedNode) p).getPredNodes().size() > 0) {
            if (_disconnectedRootNode != null) {
                disconnectNodes(_disconnectedRootNode, p);
            }
        }
        // The last slot is actually removed, along with any null slots it leaves at the end, so
        // that _getLastNodeId still sees a non-null tail. A
        // slot in the middle is only set to null, which keeps every other node's index equal to
        // its id.
        if (p.getId() == nodes.size() - 1) {
            nodes.remove(p.getId());
            while (nodes.get(nodes.size() - 1) == null) {
                nodes.remove(nodes.size() - 1);
            }
        } else {
            nodes.set(p.getId(), null);
        }
        --nodeCount;
    }

    /**
     * @return DAGNode at index i
     */
    public DAGNode getNode(int i) {
        return (DAGNode) nodes.get(i);
    }

    /**
     * Disconnects two nodes in the DAG.
     */
    public void disconnectNodes(DAGNode src, DAGNode dest)
            throws DAGException {
        /* Remove the nodes from each other's list */

        DoubleLinkedNodeImpl srcNode = (DoubleLinkedNodeImpl) src;
        DoubleLinkedNodeImpl destNode = (DoubleLinkedNodeImpl) dest;

        int n = srcNode.getSuccNodesCount();
        for (int i = 0; i < n; i++) {
            // Nodes are compared by identity. At most one link is removed, because the loop breaks
            // after the first match.
            if (srcNode.getSuccNode(i) == dest) {
                srcNode.removeSuccNode(destNode);
                destNode.removePredNode(srcNode);
                break;
            }
        }

        /* A node left without predecessors goes back to the pool */
        if (destNode.getPredNodesCount() == 0 && _disconnectedRootNode != src) {
            connectNodes(_disconnectedRootNode, dest);
        }
    }

    /**
     * @return DAGNode predecessor at index i
     */
    public DAGNode getNodePredecessor(DAGNode p, int i) {
        return (DAGNode) ((DoubleLinkedNode) p).getPredNodes().get(i);
    }

    /**
     * @return List of predecessors
     */
    public List getNodePredecessors(DAGNode p) {
        return ((DoubleLinkedNode) p).getPredNodes();
    }

    /**
     * @return number of predecessors
     */
    public int getNodePredecessorsCount(DAGNode p) {
        return ((DoubleLinkedNode) p).getPredNodes().size();
    }

    /**
     * @return DAGNode successor at index i
     */
    public DAGNode getNodeSuccessor(DAGNode p, int i) {
        return (DAGNode) ((DoubleLinkedNode) p).getSuccNodes().get(i);
    }

    /**
     * @return List of successors
     */
    public List getNodeSuccessors(DAGNode p) {
        return ((DoubleLinkedNode) p).getSuccNodes();
    }

    /**
     * @return number of successors
     */
    public int getNodeSuccessorsCount(DAGNode p) {
        return ((DoubleLinkedNode) p).getSuccNodes().size();
    }

    /**
     * Connect two nodes in the DAG.
     */
    public void connectNodes(DAGNode src, DAGNode dest) throws DAGException {
        /* Add the nodes to each other's list */
        ((DoubleLinkedNodeImpl) src).addSuccNode(dest);
        ((DoubleLinkedNodeImpl) dest).addPredNode(src);

        /*
         * Remove the dest node from the list of entry points (if it is there)
         */
        if (_disconnectedRootNode != null && _disconnectedRootNode != src) {
            // A node that gains a real predecessor is taken out of the pool. This call does not
            // reconnect the node, because the node now has at least one predecessor.
            disconnectNodes(_disconnectedRootNode, dest);
        }
    }

    /**
     * Return the number of nodes in the DAG
     */
    protected int _getAllNodesNumber() {
        return nodeCount;
    }

    /**
     * Clear the DAG.
     */
    public void clear() {

        /* Clean the connected root node */
        _connectedRootNode.removeSuccessors();

        /*
         * Clean the disconnected root node (if there is one)
         */
        if (_disconnectedRootNode != null) {
            _disconnectedRootNode.removeSuccessors();
        }

        // Only the two root nodes' successor lists are cleared. Other nodes keep their links, but
        // they are no longer reachable through the nodes list.
        nodes.clear();
        nodes.add(_connectedRootNode);
        nodes.add(_disconnectedRootNode);

        // After clearing, the list holds exactly the two roots again, at indices 0 and 1.
        nodeCount = 2;
    }

    /**
     * Returns the same node as getConnectedRootNode().
     */
    public DAGNode getRootNode() {
        return getConnectedRootNode();
    }

    /**
     * A class to implement a new iterator on this DAG
     */
    class LinearIterator implements Iterator {
        private int position = -1;
        private final boolean forward;

        LinearIterator(boolean forward) {
            this.forward = forward;
        }

        /**
         * @return <code>true</code> if there is at least one other element to
         *         iterate, else <code>false</code>.
         */
        public boolean hasNext() {
            if (forward) {
                return position < _getLastNodeId();
            } else {
                /* only the two root nodes are present */
                if (nodes.size() == 2) {
                    return position == -1 ? true : false;
                }
                /* anything after root is reachable? */
                int i = position + 1;
                int lastId = _getLastNodeId();
                while (i <= lastId) {
                    DAGNode currNode = (DAGNode) nodes.get(i);
                    if (currNode == null || currNode instanceof Level) {
                        i++;
                        continue;
                    }
                    DoubleLinkedNode plugNode = (DoubleLinkedNode) currNode;

                    int srcId = i;
                    if (srcId > 1) {
                        try {
                            // Only the first predecessor is checked, so a node whose first
                            // predecessor is the pool is skipped even if it has other
                            // predecessors. This test mirrors the one in next(), so hasNext and
                            // next agree.
                            DAGNode node = plugNode.getPredNode(0);
                            if (node != _disconnectedRootNode) {
                                return true;
                            }
                        } catch (DAGException dage) {
                            Assert.fail("UnexpectedIteratorState");
                        }
                        i++;
                    } else {
                        if (currNode != _disconnectedRootNode) {
                            return true;
                        } else if (forward) {
                            /* only entryPoint but forward moving iterator */
                            return true;
                        }
                        i++;
                    }
                }
                return false;
            }
        }

        /**
         * @return the next element in the iteration.
         */
        public Object next() {
            int previousPosition = position;

            /*
             * move position to the next in forward case, if possible, or to
             * first node that has predecessors other than root, and not the
             * root node
             */
            int i = position + 1;
            int lastId = _getLastNodeId();
            // Null slots left by removal are skipped, and so are Level entries. The forward
            // iterator then takes the first remaining slot, which includes the pool root.
            while (i <= lastId) {
                DAGNode currNode = (DAGNode) nodes.get(i);
                if (currNode == null || currNode instanceof Level) {
                    i++;
                    continue;
                }
                DoubleLinkedNode plugNode = (DoubleLinkedNode) currNode;

                int srcId = i;
                if (forward) {
                    position = srcId;
                    break;
                }
                if (srcId > 1) {
                    try {
                        DAGNode node = plugNode.getPredNode(0);
                        if (node != _disconnectedRootNode) {
                            position = srcId;
                            break;
                        }
                    } catch (DAGException dage) {
                        Assert.fail("UnexpectedIteratorState");
                    }
                } else if (srcId == 0) {
                    /* move for the first connected root node */
                    position = srcId;
                    break;
                }
                i++;
            }

            // If no candidate was found, position is unchanged and that signals the end of
            // iteration.
            if (previousPosition == position) {
                /* no next position found */
                throw new NoSuchElementException();
            }

            return nodes.get(position);
        }

        /**
         * Method not supported.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelin.decmethod.dag.DAG#getLinearIterator(boolean)
     */
    public Iterator getLinearIterator(final boolean forward) {
        return new LinearIterator(forward);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ellelin.decmethod.dag.DAG#getDepthFirstIterator(com.ellelin.decmethod.dag
     * .DAG.DFIteratorCallback)
     */
    public DFIterator getDepthFirstIterator(DFIteratorCallback callback) {
        return new DAGDepthFirstIteratorImpl(callback, this);
    }

}
