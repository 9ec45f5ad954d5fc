/*
 * A double-linked DAG whose levels are kept in the inherited _children list. Position 0 holds a
 * root level made in the constructor, which contains the connected and disconnected root nodes.
 * levelSet mirrors the list for duplicate checks and for getNodesNumber. insertLevel registers new
 * levels as nodes, so getNodesNumber subtracts the level count from the total node count. Node
 * operations call the base-class methods and also update level membership.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.Attribute;
import com.ellelin.decmethod.LeveledDAGDecMethod;
import com.ellelin.decmethod.SourceLocation;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class LeveledDoubleLinkedDAGImpl extends DoubleLinkedDAGImpl implements LeveledDAG {
    
    /**
     * Set membership goes through each level's equals and hashCode, which the level classes base
     * on id.
     */
    private Set levelSet = new HashSet(); 

    LeveledDoubleLinkedDAGImpl(SourceLocation srcLocation) {
        super(DECMETHOD_DAG_LEVELED_DAG, srcLocation);
        Level root = new RootLevelImpl("root", null);
        try {
            addLevel(root);
            root.addNode(super.getRootNode());
            root.addNode(super.getDisconnectedRootNode());
        } catch (DAGException dagex) {
        }
    }


    LeveledDoubleLinkedDAGImpl(LeveledDAGDecMethod dm, SourceLocation srcLocation) {
        super(DECMETHOD_DAG_LEVELED_DAG, srcLocation);
        Level root = new RootLevelImpl("root", null);
        try {
            addLevel(root);
            root.addNode(super.getRootNode());
            root.addNode(super.getDisconnectedRootNode());
        } catch (DAGException dagex) {
        }
        _parent = dm;
    }

    
    // Level related
    //
    
    public List getLevels() {
        // The view is read-only, so levels change only through insertLevel and removeLevel, which
        // keep levelSet in step.
        return Collections.unmodifiableList(_children);
    }        

    public int getLevelsNumber() {
        return _children.size();
    }
        
    public Level getLevel(int levelIndex) throws DAGException {
        return (Level)_children.get(levelIndex);
    }
    
    /**
     * A level with a negative id is new: it gets the next node id and this DAG as parent, and is
     * registered as a node. A level that already has an id is rejected only if it is already in
     * levelSet. The root level has id 0, so it is never registered as a node. levelIndex follows
     * List.add rules.
     */
    public void insertLevel(int levelIndex, Level level) throws DAGException {
        if (level.getId() < 0) {
            ((LevelImpl)level).setId(_getLastNodeId() + 1);
            ((LevelImpl)level).setParent(this);
            _addNode(level, false);
        } else if (levelSet.contains(level)) {
            throw new DAGException("LevelExists");
        }
        levelSet.add(level);
        _children.add(levelIndex, level);
    }
        
    public void addLevel(Level level) throws DAGException {
        insertLevel(_children.size(), level);
    }
    
    /**
     * An index outside the list is ignored. The level leaves both the list and the set, but it is
     * not passed to _removeNode, and its nodes are left in place.
     */
    public void removeLevel(int levelIndex) throws DAGException {
        if (levelIndex >= 0 && levelIndex < _children.size()) {
            Level level = (Level)_children.remove(levelIndex);
            levelSet.remove(level);
        }
    }

    
    // Node related

    public void replaceRoot(RootLevel rootLevel, RootNode rootNode) {
        // Swaps the level at position 0 only when the list is not empty. levelSet is not touched
        // here.
        if (_children.size() > 0) {
            _children.remove(0);
            _children.add(0, rootLevel);    
        }
        _connectedRootNode = ((RootNodeImpl)rootNode);
    }
    
    public void addNode(Level level, DAGNode node) throws DAGException {
        _addNode(node);
        level.addNode(node);
    }
    
    /**
     * The node's id is set to its insert position before the base class stores it.
     */
    void insertNodeAt(Level level, int nodePosition, DAGNode node) throws DAGException {
        ((DoubleLinkedNodeImpl)node).setId(nodePosition);
        _addNode(nodePosition, node);
        level.addNode(node);
    }
    
    /**
     * Removes the node from every level that contains it, then from the DAG itself.
     */
    public void removeNode(DAGNode node) throws DAGException {
        int levelNum = _children.size(); 
        for (int i = 0; i < levelNum; i++) {
            Level level = (Level)_children.get(i);
            if (level.contains(node))
                level.removeNode(node);
        }
        _removeNode(node);
    }
       
    /**
     * Returns the first level in list order that contains the node, or null when no level does.
     */
    public Level getNodeLevel(DAGNode node) {
        Level containerLevel = null;
        int levelNum = _children.size(); 
        for (int i = 0; i < levelNum; i++) {
            Level level = (Level)_children.get(i);
            if (level.contains(node)) {
                containerLevel = level;
                break;
            }
        }
        return containerLevel;
    }
        
    public int getNodesNumber() {
        return (_getAllNodesNumber() - levelSet.size());
    }
    
    /**
     * DoubleLinkedNodeImpl nodes store the attribute through setAttribute; any other node is cast
     * to LevelImpl.
     */
    public void setAttribute(DAGNode node, Attribute attribute) throws DAGException {
        
        if (node instanceof DoubleLinkedNodeImpl)
            ((DoubleLinkedNodeImpl)node).setAttribute(attribute.getName(), attribute);
        else
            ((LevelImpl)node).storeAttribute(attribute.getName(), attribute);
    }
}
