package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.Attribute;
import com.ellelin.decmethod.DecMethodEntity;
import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.SourceLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>
 * A Level node in a DAG structure is a working data structure which is designed
 * to track some of the DAG nodes during a DAG creation, DAG optimization or DAG
 * traverse.
 */
abstract class LevelImpl extends DecMethodEntityImpl implements Level {

    /** Id of this level */
    private int levelId;

    /** Name of this level */
    private String levelName;

    /** Optional attributes tied to this level */
    private Map attributes;

    /** List of nodes in this level */
    private final List nodeList;

    /**
     * Map of nodes to their index in the node list, used to avoid duplication
     * of nodes on same level
     */
    private final Map nodeIndexes;

    /**
     * Constructor for a new level with name. The level id is set to -1.
     * 
     * @param levelName
     *            name for this new level
     */
    LevelImpl(int entityId, String levelName, SourceLocation sourceLocation) {
        // An id of -1 means no id has been assigned yet. Note that hashCode uses the id, so it is
        // not unique for levels without one.
        this(entityId, -1, levelName, sourceLocation);
    }

    /**
     * Constructor for a new level with name and predefined id.
     * 
     * @param levelId
     *            id for this new level
     * @param levelName
     *            name for this new level
     */
    LevelImpl(int entityId, int levelId, String levelName,
            SourceLocation sourceLocation) {
        super(entityId, sourceLocation);
        this.levelId = levelId;
        this.levelName = levelName;
        this.nodeList = new ArrayList();
        this.nodeIndexes = new HashMap();
    }

    void setParent(DecMethodEntity _parent) {
        this._parent = _parent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelin.decmethod.DecMethodEntity#isSynthetic()
     */
    public boolean isSynthetic() {
        return false;
    }

    /**
     * Sets this object's id in the DAG.
     * 
     * @param id
     *            int the id for this object.
     */
    void setId(int id) {
        this.levelId = id;
    }

    /**
     * Returns the id of this object in the DAG.
     * 
     * @return int is this object's id in the DAG.
     */
    public int getId() {
        return this.levelId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelin.decmethod.DecMethodEntity#getName()
     */
    public String getName() {
        return this.levelName;
    }

    /**
     * Sets the name of this object in the DAG.
     * 
     * @param name
     *            the name of this object.
     * 
     */
    public void setName(String name) {
        this.levelName = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelin.decmethod.dag.Level#getNodes()
     */
    public List getNodes() {
        return this.nodeList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelin.decmethod.dag.Level#getNode(int)
     */
    public DAGNode getNode(int pos) {
        return (DAGNode) this.nodeList.get(pos);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelin.decmethod.dag.Level#contains(com.ellelin.decmethod.dag.DAGNode)
     */
    public boolean contains(DAGNode node) {
        return this.nodeIndexes.containsKey(node);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelin.decmethod.dag.Level#addNode(com.ellelin.decmethod.dag.DAGNode)
     */
    public void addNode(DAGNode node) {
        // The index map is checked first, so adding the same node again does nothing. Only nodes
        // that are DoubleLinkedNodeImpl get this level as their parent.
        if (!this.nodeIndexes.containsKey(node)) {
            this.nodeIndexes.put(node, new Integer(this.nodeList.size()));
            this.nodeList.add(node);
            if (node instanceof DoubleLinkedNodeImpl) {
                ((DoubleLinkedNodeImpl) node).setParent(this);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ellelin.decmethod.dag.Level#removeNode(com.ellelin.decmethod.dag.DAGNode
     * )
     */
    public void removeNode(DAGNode node) {
        Integer indexOfNode = (Integer) this.nodeIndexes.get(node);

        if (indexOfNode != null) {
            this.nodeIndexes.remove(node);
            // The list is removed by int index, not by object. The indexes of the nodes that
            // followed are then shifted down to match; for example, removing index 1 from [a,b,c]
            // remaps c from 2 to 1.
            this.nodeList.remove(indexOfNode.intValue());
            /* nodes after the removed one moved down by one */
            for (int i = indexOfNode.intValue(); i < this.nodeList.size(); i++) {
                this.nodeIndexes.put(this.nodeList.get(i), new Integer(i));
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelin.decmethod.dag.Level#getSize()
     */
    public int getSize() {
        return this.nodeList.size();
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

    /**
     * Associates an attribute with lookup key "key" in this node.
     * 
     * @param key
     *            key of lookup value
     * @param attr
     *            attr value to store
     * @return attribute previously in effect for this node
     */
    Attribute storeAttribute(String key, Attribute attr) {
        Attribute oldAttr;

        if (this.attributes == null) {
            this.attributes = new TreeMap();
            oldAttr = null;
        } else {
            oldAttr = (Attribute) this.attributes.get(key);
        }

        this.attributes.put(key, attr);

        return oldAttr;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Equality is by identity only. hashCode returns the id, which stays consistent with this
        // as long as the id is not changed while the level sits in a hashed collection.
        return obj == this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return this.levelId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return this.levelId + ":" + this.levelName;
    }

}
