package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.Attribute;
import com.ellelin.decmethod.DecMethodEntity;
import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.util.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base implementation of a node in a <code>DAG</code> structure which keeps
 * lists of both its predecessors and its successors.
 * <p>
 * Every node is assigned an ID number to identify it in a graph.
 */
abstract class DoubleLinkedNodeImpl extends DecMethodEntityImpl implements
        DoubleLinkedNode {

    /** Id of this node in the DAG. */
    private int id;

    /** Name of this node. */
    protected String _name;

    /** List of nodes that are successors to this one */
    protected ArrayList _succNodes;

    /** List of nodes that are predecessors to this one */
    protected ArrayList _predNodes;

    /** The user may mark this non-synthetic node */
    protected boolean _isSynthetic;

    /** Optional attributes tied to this node */
    private Map attributes;

    /**
     * Basic constructor
     */
    DoubleLinkedNodeImpl(int entityId, String name, SourceLocation location) {
        super(entityId, location);
        this._name = name;

        this._succNodes = new ArrayList();
        this._predNodes = new ArrayList();

        this._isSynthetic = true;
    }

    void setParent(DecMethodEntity _parent) {
        this._parent = _parent;
    }

    protected void clean() {
        this._succNodes.clear();
        this._predNodes.clear();
    }

    /**
     * Sets this object's id in the DAG.
     * 
     * @param id
     *            int the id for this object.
     * 
     */
    void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the id of this object in the DAG.
     * 
     * @return int is this object's id in the DAG.
     */
    public final int getId() {
        return id;
    }

    /**
     * Return the name of this node.
     * 
     * @return The name of this node.
     */
    public String getName() {
        return this._name;
    }

    /**
     * Sets the name of this object in the DAG.
     * 
     * @param name
     *            the name of this object.
     * 
     */
    public void setName(String name) {
        this._name = name;
    }

    /**
     * Return the status of the synthetic flag for this node.
     * 
     * @return Returns the status of the synthetic flag for this node.
     */
    public boolean isSynthetic() {
        return this._isSynthetic;
    }

    /**
     * Set the synthetic flag for this node.
     * 
     * @param flg
     *            The synthetic flag for this node.
     */
    public void setSynthetic(boolean flg) {
        this._isSynthetic = flg;
    }

    /**
     * Get the number of successors to this node.
     * 
     * @return The number of successors to this node.
     */
    public int getSuccNodesCount() {
        return this._succNodes.size();
    }

    /**
     * Return the successor at the index i.
     * 
     * @param i
     *            Index of the successor.
     * 
     * @return The successor at the index i.
     */
    public DAGNode getSuccNode(int i) throws DAGException {
        try {
            // ArrayList.get throws IndexOutOfBoundsException, which is wrapped here in a
            // DAGException.
            return (DAGNode) this._succNodes.get(i);
        } catch (IndexOutOfBoundsException e) {
            String msg = e.getMessage();
            if (msg == null) {
                // This builds a fallback message when the caught exception has no message of its
                // own. For example, index 3 on a list of 2 gives "3 >= 2".
                msg = "" + i + " >= " + this._succNodes.size();
            }
            throw new DAGException(msg);
        }
    }

    /**
     * Returns the list of successors to this node.
     * 
     * @return The successors to the node.
     */
    public List getSuccNodes() {
        return this._succNodes;
    }

    /**
     * @return List of DAGNode predecessors
     */
    public List getPredNodes() {
        return _predNodes;
    }

    /**
     * Copies successors to output argument supplied.
     */
    public DAGNode[] succNodesToArray(DAGNode[] output) {
        if (this._succNodes.size() > 0) {
            // toArray allocates a new, larger array when output is too small. When output is
            // larger than needed, it writes null after the last element. An empty list returns
            // output unchanged.
            output = (DAGNode[]) this._succNodes.toArray(output);
        }
        return output;
    }

    /**
     * Return the number of predecessors that this node has.
     * 
     * @return The number of predecessors that this node has.
     * 
     * @see #getPredNode(int)
     */
    public int getPredNodesCount() {
        return this._predNodes.size();
    }

    /**
     * Return the predecessor that this node has at index i.
     * 
     * @return The predecessor that this node has at index i.
     */
    public DAGNode getPredNode(int i) throws DAGException {
        try {
            return (DAGNode) this._predNodes.get(i);
        } catch (IndexOutOfBoundsException e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = "" + i + " >= " + this._predNodes.size();
            }
            throw new DAGException(msg);
        }
    }

    /**
     * Adds p as a predecessor of this node.
     * 
     * @param p
     *            Predecessor to add to this node.
     */
    public void addPredNode(DAGNode p) {
        Assert.assertNotNull(p);

        int ndx = -1;

        /* Has this node been added to the predecessor node list already? */
        if (this._predNodes.size() > 0) {
            // Predecessors are kept free of duplicates, compared with equals. Successors have no
            // such check, so adding the same successor twice leaves two entries.
            ndx = this._predNodes.indexOf(p);
        }

        /* If it hasn't... then add it */
        if (ndx == -1) {
            this._predNodes.add(p);
        }
    }

    /**
     * Copies predecessors into output argument supplied.
     */
    public DAGNode[] predNodesToArray(DAGNode[] output) {
        if (this._predNodes.size() > 0) {
            output = (DAGNode[]) this._predNodes.toArray(output);
        }
        return output;
    }

    /**
     * Adds p as the i-th in list of successors to this node.
     */
    public void insertSuccNode(DAGNode p, int i) throws DAGException {
        // The index must lie in 0..size, or ArrayList throws IndexOutOfBoundsException.
        this._succNodes.add(i, p);
    }

    /**
     * Adds p as the last successor to this node.
     */
    public void addSuccNode(DAGNode p) throws DAGException {
        insertSuccNode(p, this._succNodes.size());
    }

    /**
     * Removes p from the list of successors of this node.
     */
    public boolean removeSuccNode(DAGNode p) {
        Assert.assertNotNull(p);
        // remove(Object) removes only the first matching entry, compared with equals.
        return this._succNodes.remove(p);
    }

    /**
     * Removes all predecessors of this node.
     */
    public void removePredecessors() {
        this._predNodes.clear();
    }

    /** Removes all successors of this node. */
    public void removeSuccessors() {
        this._succNodes.clear();
    }

    /**
     * Removes p from the list of predecessors of this node.
     */
    public boolean removePredNode(DAGNode p) {
        Assert.assertNotNull(p);

        boolean status = false;
        status = this._predNodes.remove(p);

        return status;
    }

    /**
     * Is this node a leaf node in the DAG? i.e. does this node have no
     * successors?
     * 
     * @return true if it is a DAG leaf node.
     */
    public boolean isLeaf() {
        return (this.getSuccNodesCount() == 0);
    }

    /**
     * Returns the index of this node among the successors of its i-th
     * predecessor, or -1 if it is not found.
     */
    public int getIndexInPredNode(int i) throws DAGException {

        DAGNode node = getPredNode(i);
        int ret = -1;

        /* get index of this in other's successors list */
        if (node != null) {
            List sl = ((DoubleLinkedNode) node).getSuccNodes();
            // The search compares by identity and returns the first position at which this node
            // appears.
            for (int z = 0, size = sl.size(); z < size; z++) {
                if (sl.get(z) == this) {
                    return z;
                }
            }
        }

        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelin.decmethod.DecMethodEntity#getAttribute(java.lang.String)
     */
    public Attribute getAttribute(String key) {
        Attribute attr = null;

        if (this.attributes != null) {
            attr = (Attribute) this.attributes.get(key);
        }

        return attr;
    }

    public Attribute setAttribute(String key, Attribute attr) {
        Attribute oldAttr;

        if (this.attributes == null) {
            // The map is created lazily on the first set. A TreeMap keeps the keys sorted and
            // rejects a null key.
            this.attributes = new TreeMap();
            oldAttr = null;
        } else {
            oldAttr = (Attribute) this.attributes.get(key);
        }

        this.attributes.put(key, attr);

        return oldAttr;
    }

    /**
     * Returns the representation string for this object.
     * 
     * @return the representation string for this object.
     */
    public String toString() {
        return "(" + this.id + ")";
    }
}
