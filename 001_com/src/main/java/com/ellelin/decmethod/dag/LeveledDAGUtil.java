/*
 * Rebuilds the levels of a leveled DAG so that each non-root condition node sits on a level whose
 * decision key equals its own and which lies below the levels of all its non-root parents.
 * levelDAGLinearly walks the non-root nodes in linear-iterator order. For each condition node it
 * works out a level index from its already-placed parents, growing a TreeMap from index to
 * decision key as it goes. It then keeps keys of existing condition levels that no node claimed,
 * drops every level after the root one, creates fresh condition levels plus one action level, and
 * adds each node to its level. The two public helpers change a condition node's name or range, and
 * work only on RangeConditionNodeImpl.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.range.Range;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class LeveledDAGUtil {

    /**
     * The steps must run in this order: levels are computed from the old structure, and the map is
     * completed before the old levels are removed and the new ones built. Parents must come before
     * their children in the linear iterator, or computeLevelIndex throws DAGException. A null DAG,
     * or one with only root nodes, is returned unchanged.
     */
    public static void levelDAGLinearly(LeveledDAG dag) throws DAGException {
        if (dag == null)
            return;

        // This list is captured once; its order drives both the level computation and the final
        // assignment, and action nodes stay in it for that last step.
        Vector nodeVector = getNonRootNodes(dag);

        /* empty */
        if (nodeVector.size() == 0)
            return;

        // Maps level index (starting at 1) to the decision key of that level
        TreeMap levelMap = new TreeMap();

        // Traverse through the tree to find the level to which each node
        // belongs and store in a hashtable
        Hashtable nodeLevelTable = new Hashtable();
        for (int i = 0; i < nodeVector.size(); ++i) {
            DAGNode anode = (DAGNode) nodeVector.elementAt(i);

            /* Ignore action node for level */
            if (!anode.isActionNode()) {
                // Example: parent A is on level 1 with key x and parent B is on level 2 with key
                // y. A child with key x must be on level 3 or later. With only two levels, it gets
                // 3 = size + 1, and the map gains entry 3 -> x. computeLevelIndex never returns
                // more than size + 1, so map indices stay contiguous from 1.
                RangeConditionNode dagnode = (RangeConditionNode) anode;

                // Find out which level (in the map) the node requires
                int level = computeLevelIndex(dag,
                        nodeLevelTable,
                        levelMap,
                        dagnode);

                // Store level of each node
                nodeLevelTable.put(dagnode, new Integer(level));

                // If the number of level to accomodate this computed level
                // exceed available level, add the level to the level map
                if (level > levelMap.size())
                   levelMap.put(new Integer(levelMap.size() + 1), dagnode.getDecisionKey());
            }
        }

        // Add missing level keys for condition nodes to level map
        addConditionKeysToMap(dag, levelMap);

        // Get Action Decision Key
        DecisionKey actionKey = findActionDecisionKey(dag);

        // Remove non-root levels in the original DAG
        removeNonRootLevels(dag);

        // Set up the appropriate levels in the leveled DAG
        Level actionLevel = createLevels(dag, levelMap, actionKey);

        // Assign the appropriate node on each level
        assignNodesToLevels(dag, nodeVector, nodeLevelTable, actionLevel);

    }


    /**
     * Only RangeConditionNodeImpl exposes setName here; any other implementation gets a
     * DAGException and keeps its name.
     */
    public static void renameConditionNode(RangeConditionNode node, String newName)
            throws DAGException {
        if (node instanceof RangeConditionNodeImpl) {
            ((RangeConditionNodeImpl) node).setName(newName);
        } else {
            throw new DAGException("Condition node cannot be renamed");
        }
    }

    /**
     * Goes through setRange, which also throws DAGException when the range type differs from the
     * node's decision key type.
     */
    public static void replaceRange(RangeConditionNode node, Range newRange)
            throws DAGException {
        if (node instanceof RangeConditionNodeImpl) {
            ((RangeConditionNodeImpl) node).setRange(newRange);
        } else {
            throw new DAGException("Condition node cannot have range replaced");
        }
    }


    /**
     * Keeps action nodes and drops only nodes that report isRootNode.
     */
    private static Vector getNonRootNodes(LeveledDAG dag) {
        Vector nodeVector = new Vector();
        Iterator iter = dag.getLinearIterator(false);
        while (iter.hasNext()) {
            DAGNode node = (DAGNode) iter.next();
            if (node.isRootNode())
                continue;
            nodeVector.add(node);
        }
        return nodeVector;
    }

    /**
     * Returns the first index, at least one more than the deepest non-root parent's level, whose
     * mapped key equals the node's key; otherwise size + 1. Root parents are skipped, so a node
     * with only root parents starts its search at 1.
     */
    private static int computeLevelIndex(LeveledDAG dag,
                                         Hashtable nodeLevelTable,
                                         TreeMap levelMap,
                                         RangeConditionNode cnode)
            throws DAGException {

        // Compute deepest level for its parents
        int maxLevelIndex = 1;
        Collection parents = dag.getNodePredecessors(cnode);
        for (Iterator it = parents.iterator(); it.hasNext(); ) {
            DAGNode node = (DAGNode) it.next();

            if (node.isRootNode())
                continue;

            int levelIndex;
            // A parent not yet in the table gives null, and unboxing it throws a
            // NullPointerException that is turned into a DAGException. That covers an unvisited
            // parent and an action-node parent, since action nodes are never stored in the table.
            try {
                levelIndex = ((Integer) nodeLevelTable.get(node)).intValue();
                if (levelIndex + 1 > maxLevelIndex)
                    maxLevelIndex = levelIndex + 1;
            } catch (NullPointerException ex) {
               throw new DAGException("Cannot find parent of node: " + cnode.getName() +
                                ". Parent expected: " + node.getName() +
                                ". Tree may be incorrectly connected");
            }
        }

        // Find first available level that matches the attibute key
        // of the condition node
        int levelIndex;
        // Example: map {1 -> x, 2 -> y, 3 -> x}, node key x, deepest parent on level 1. The scan
        // starts at 2, skips y, and returns 3.
        for (levelIndex = maxLevelIndex; levelIndex < levelMap.size() + 1; ++levelIndex) {
            if (cnode.getDecisionKey().equals((DecisionKey) levelMap.get(new Integer(levelIndex))))
                return levelIndex;
        }

        return levelMap.size() + 1;
    }

    /**
     * Appends, after the highest index in use, the keys of existing non-root, non-action levels
     * that no node claimed, so those levels are rebuilt even though they stay empty. Keys already
     * in the map, compared by equals, are skipped. Each such level is cast to RangeConditionLevel.
     */
    private static void addConditionKeysToMap(LeveledDAG dag, TreeMap levelMap) {
        List levelList = dag.getLevels();
        int maxLevelIndex = levelMap.size();
        for (Iterator it = levelList.iterator(); it.hasNext(); ) {
            Level alevel = (Level) it.next();
            if (alevel.isRootLevel())
                continue;
            if (alevel.isActionLevel())
                continue;
            DecisionKey akey = null;
            akey = ((RangeConditionLevel)alevel).getDecisionKey();
            if (levelMap.containsValue(akey))
                continue;
            levelMap.put(new Integer(++maxLevelIndex), akey);
        }
    }


    /**
     * Returns the key of the first action level in list order, or null when there is none.
     */
    private static DecisionKey findActionDecisionKey(LeveledDAG dag) {
        List levelList = dag.getLevels();
        Iterator it = levelList.iterator();
        for (; it.hasNext(); ) {
            Level alevel = (Level) it.next();
            if (alevel.isActionLevel()) {
                return ((ActionLevel)alevel).getDecisionKey();
            }
        }
        return null;
    }

    /**
     * Removes from the last index down to 1, so removing a level does not shift the indices still
     * to visit. Index 0 is kept. Finding a root level at any other position aborts with
     * DAGException. Only the levels are removed; the nodes stay in the DAG.
     */
    private static void removeNonRootLevels(LeveledDAG dag) throws DAGException {
        List levelList = dag.getLevels();
        for (int i = levelList.size() - 1; i > 0; --i) {
            Level alevel = (Level) levelList.get(i);
            if (alevel.isRootLevel())
               throw new DAGException("DAG cannot be re-leveled");
            dag.removeLevel(i);
        }
    }


    /**
     * TreeMap iterates in ascending key order, and the root level stays at list position 0, so a
     * level with map index n ends up at list position n. assignNodesToLevels relies on this when
     * it calls getLevel.
     */
    private static Level createLevels(LeveledDAG dag, TreeMap levelMap, DecisionKey actionKey)
              throws DAGException {
        DAGFactory factory = new DoubleLinkedDAGFactory();
        Hashtable namesTable = new Hashtable();
        Hashtable namesCountTable = new Hashtable();
        
        for (Iterator it = levelMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry pair = (Map.Entry) it.next();
            DecisionKey akey = (DecisionKey) pair.getValue();

            // When level name conflicts, attach "_Copy_N" to names that created
            // after the first
            int copyCount = 0;
            String origName = akey.getName();
            String levelName = origName;
            // Example: if keys at indices 1, 2 and 4 all have the name "amt", the levels are named
            // "amt", "amt_Copy_1" and "amt_Copy_2". namesCountTable counts copies per original
            // name.
            if (namesTable.containsKey(origName)) {

                if (namesCountTable.containsKey(origName))
                    copyCount = ((Integer)namesCountTable.get(origName)).intValue();
                
                ++copyCount;
                namesCountTable.put(origName, new Integer(copyCount));
                levelName = levelName + "_Copy_" + copyCount;
            }
            Level alevel = factory.newConditionLevel(akey, levelName);
            dag.addLevel(alevel);
            namesTable.put(origName, alevel);
        }

        // The action level is added last. It stays null when the DAG had no action level, and any
        // action node then makes assignNodesToLevels throw.
        Level actionLevel = null;
        if (actionKey != null) {
            actionLevel = factory.newActionLevel(actionKey, actionKey.getName());
            dag.addLevel(actionLevel);
        }
         
        return actionLevel;
    }

    private static void assignNodesToLevels(LeveledDAG dag, Vector nodeVector,
                                            Hashtable nodeLevelTable,
                                            Level actionLevel)
                                            throws DAGException {
        for (Iterator it = nodeVector.iterator(); it.hasNext(); ) {
            DAGNode node = (DAGNode) it.next();
          
            Level level = null;
            if (node.isActionNode()) {
                if (actionLevel == null) {
                   throw new DAGException("Problem with DAG. No Action Level for Action node; " + node.getName());
                }
                level = actionLevel;
            } else {
                // The stored index equals the list position because createLevels added the levels
                // in map order right after the root level.
                level = dag.getLevel(((Integer)nodeLevelTable.get(node)).intValue());
            }
            level.addNode(node);
        }
    }
 }
