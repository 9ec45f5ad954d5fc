package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.LeveledDAGDecMethod;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.Constant;
import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.expression.StringConstant;
import com.ellelin.decmethod.expression.TestCondition;
import com.ellelin.decmethod.range.Range;

/**
 * Creates DAGs, levels, nodes and actions; the argument types decide whether a test or range
 * variant is built.
 */
public interface DAGFactory
{
    /**
     * Creates a new un-leveled DAG.
     * 
     * @return un-leveled DAG
     */
    MutableDAG newDAG();
    
    /**
     * Creates a new un-leveled DAG.
     * 
     * @param location may be null
     * @return un-leveled DAG
     */
    MutableDAG newDAG(SourceLocation location);
    
    /**
     * Creates a new leveled DAG.
     * @return leveled DAG
     */
    LeveledDAG newLeveledDAG();
    
    /**
     * Combines a newLeveledDAG with a LeveledDAGDecMethod.
     * 
     * @param aggregateDM
     * @return leveled DAG
     */
    LeveledDAG newLeveledDAG(LeveledDAGDecMethod aggregateDM);
    
    /**
     * Combines a newLeveledDAG with a LeveledDAGDecMethod.
     * 
     * @param aggregateDM may be null
     * @param location may be null
     * @return leveled DAG
     */
    LeveledDAG newLeveledDAG(LeveledDAGDecMethod aggregateDM, SourceLocation location);
    
    /**
     * Creates a LeveledDAG from the given SourceLocation.
     * @param location
     * @return leveled DAG
     */
    LeveledDAG newLeveledDAG(SourceLocation location);

    /**
     * Creates a test level for the given key.
     * @param key
     * @param label
     * @return ConditionLevel
     */
    Level newConditionLevel(StringConstant key, String label);

    /**
     * Creates a test level for the given key.
     * @param key option cannot be null
     * @param label may be null
     * @param location may null
     * @return ConditionLevel
     */
    Level newConditionLevel(StringConstant key, String label, SourceLocation location);
    
    /**
     * Creates a categorical level for the given DecisionKey.
     * @param key option cannot be null
     * @param label may be null
     * @return categorical ConditionLevel
     */
    Level newConditionLevel(DecisionKey key, String label);

    /**
     * Creates a categorical level for the given DecisionKey.
     * @param key option cannot be null
     * @param label may be null
     * @param location may null
     * @return categorical ConditionLevel
     */
    Level newConditionLevel(DecisionKey key, String label, SourceLocation location);
    
    /**
     * Creates an Action Level.
     * 
     * @param key option cannot be null
     * @param label may be null
     * @return action Level
     */
    Level newActionLevel(DecisionKey key, String label);

    /**
     * Creates an Action Level.
     * 
     * @param key option cannot be null
     * @param label may be null
     * @param location nullable
     * @return action Level
     */
    Level newActionLevel(DecisionKey key, String label, SourceLocation location);
    
    /**
     * A string key with a TestCondition gives a test node; a DecisionKey with a Range gives a
     * range node.
     */
    TestConditionNode newConditionNode(StringConstant key, TestCondition test);
    
    TestConditionNode newConditionNode(StringConstant key, TestCondition test, SourceLocation location);
    
    RangeConditionNode newConditionNode(String id, DecisionKey key, Range range);

    RangeConditionNode newConditionNode(String id, DecisionKey key, Range range, SourceLocation location);

    /**
     * The three overloads build test, range or action reference nodes, chosen by argument types.
     */
    TestInstantiationElementNode newReferenceNode(StringConstant key, StringConstant def, SourceLocation location);
    
    RangeInstantiationElementNode newReferenceNode(StringConstant key, DecisionKey decisionKey, Range range, SourceLocation location);
    
    ActionInstantiationElementNode newReferenceNode(StringConstant key, DecisionKey decisionKey, SourceLocation location);

    RootLevel newRootLevel(String label);
    
    RootLevel newRootLevel(String label, SourceLocation location);
        
    ActionNode newValueActionNode(DecisionKey decisionKey, ValueAction action);

    ActionNode newValueActionNode(DecisionKey decisionKey, ValueAction action, SourceLocation location);

    ActionNode newSrlActionNode(DecisionKey decisionKey, SrlAction action);

    ActionNode newSrlActionNode(DecisionKey decisionKey, SrlAction action, SourceLocation location);

    ValueAction newValueAction(String id, String description, Constant value);

    ValueAction newValueAction(String id, String description, Constant value, SourceLocation location);

    SrlAction newSrlAction(String id, String description, Constant content);

    SrlAction newSrlAction(String id, String description, Constant content, SourceLocation location);
}
