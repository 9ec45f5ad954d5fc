package com.ellelin.decmethod.dag;

import java.util.List;

/**
 * A mutable DAG augmented with the ability to construct and manipulate a
 * layered data structure.
 */
public interface LeveledDAG extends MutableDAG {

    /**
     * Gets the list of the levels on this DAG.
     * 
     * @return the list of the DAG levels.
     */
    public List getLevels();

    /**
     * Gets the number of levels in the DAG.
     * 
     * @return the number of levels in the DAG.
     */
    public int getLevelsNumber();

    /**
     * Returns the level at index <code>level</code>.
     * 
     * @return the level at the specified index.
     */
    public Level getLevel(int level) throws DAGException;

    /**
     * Returns the level where the DAG node belongs.
     */
    public Level getNodeLevel(DAGNode p);

    /**
     * Inserts a new level at position <code>i</code>.
     * 
     * @param level
     *            new level to add to DAG.
     * @param i
     *            position of new level.
     * @throws DAGException
     */
    public void insertLevel(int i, Level level) throws DAGException;

    /**
     * Appends the new <code>level</code> to the existing DAG levels.
     * 
     * @param level
     *            new DAG level.
     * @throws DAGException
     */
    public void addLevel(Level level) throws DAGException;

    /**
     * Removes a level from the DAG.
     * 
     * @param level
     *            index of the level to remove.
     * @throws DAGException
     */
    public void removeLevel(int level) throws DAGException;

    /**
     * Sets a new root level and root node for the DAG.
     * 
     * @param rootLevel
     *            new root level
     * @param rootNode
     *            new root node
     */
    public void replaceRoot(RootLevel rootLevel, RootNode rootNode);

    /**
     * Appends node to the given level.
     * 
     * @param level
     *            level to which the node needs to be appended.
     * @param node
     *            DAG node to be appended.
     * @throws DAGException
     */
    public void addNode(Level level, DAGNode node) throws DAGException;

}
