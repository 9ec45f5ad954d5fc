/*
 * Implements DAGFactory by constructing a new object on every call and passing the arguments
 * straight through. Each overload without a location calls the same constructor as its located
 * counterpart but passes null for the location. Which implementation is built follows from Java
 * overload resolution on the arguments' static types. A StringConstant key yields test-style
 * levels, nodes and reference nodes, and a DecisionKey yields range-style ones, or an action
 * reference node when no Range is given.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.LeveledDAGDecMethod;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.Constant;
import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.expression.JsonStringConstant;
import com.ellelin.decmethod.expression.StringConstant;
import com.ellelin.decmethod.expression.TestCondition;
import com.ellelin.decmethod.range.Range;

/**
 * The generic DAG factory. For a more specific DAG serialization type you can override this factory.
 * 
 *
 */
public class DoubleLinkedDAGFactory implements DAGFactory
{
    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newDAG()
     */
    public MutableDAG newDAG()
    {
        // A fresh mutable DAG without levels and with no source location.
        return new UnleveledDoubleLinkedDAGImpl(null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newDAG(com.ellelin.decmethod.SourceLocation)
     */
    public MutableDAG newDAG(SourceLocation location)
    {
        // Same as newDAG() but records the given location, which may be null.
        return new UnleveledDoubleLinkedDAGImpl(location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newLeveledDAG()
     */
    public com.ellelin.decmethod.dag.LeveledDAG newLeveledDAG()
    {
        // Leveled DAG with neither an aggregate decision method nor a location, built by the
        // one-argument constructor with null.
        return new LeveledDoubleLinkedDAGImpl(null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newLeveledDAG(com.ellelin.decmethod.LeveledDAGDecMethod)
     */
    public com.ellelin.decmethod.dag.LeveledDAG newLeveledDAG(com.ellelin.decmethod.LeveledDAGDecMethod aggregateDM)
    {
        // The two-argument constructor receives the given aggregate method and a null location.
        return new LeveledDoubleLinkedDAGImpl(aggregateDM, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newLeveledDAG(com.ellelin.decmethod.LeveledDAGDecMethod, com.ellelin.decmethod.SourceLocation)
     */
    public com.ellelin.decmethod.dag.LeveledDAG newLeveledDAG(com.ellelin.decmethod.LeveledDAGDecMethod aggregateDM, SourceLocation location)
    {
        // Both arguments are passed as given; the interface allows either to be null.
        return new LeveledDoubleLinkedDAGImpl(aggregateDM, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newLeveledDAG(com.ellelin.decmethod.SourceLocation)
     */
    public com.ellelin.decmethod.dag.LeveledDAG newLeveledDAG(SourceLocation location)
    {
        // Leveled DAG with a location but no aggregate decision method.
        return new LeveledDoubleLinkedDAGImpl(location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newConditionLevel(com.ellelin.decmethod.expression.StringConstant, java.lang.String)
     */
    public Level newConditionLevel(StringConstant key, String label)
    {
        // A StringConstant key selects the test-condition level; key and label are passed
        // unchanged, with a null location.
        return new TestConditionLevelImpl(key, label, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newConditionLevel(com.ellelin.decmethod.expression.StringConstant, java.lang.String, com.ellelin.decmethod.SourceLocation)
     */
    public Level newConditionLevel(StringConstant key, String label, SourceLocation location)
    {
        // The same test-condition level, with the location recorded.
        return new TestConditionLevelImpl(key, label, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newConditionLevel(com.ellelin.decmethod.expression.DecisionKey, java.lang.String)
     */
    public Level newConditionLevel(DecisionKey key, String label)
    {
        // Overloads are chosen at compile time from the key's static type; a DecisionKey builds a
        // range-condition level with a null location.
        return new RangeConditionLevelImpl(key, label, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newConditionLevel(com.ellelin.decmethod.expression.DecisionKey, java.lang.String, com.ellelin.decmethod.SourceLocation)
     */
    public Level newConditionLevel(DecisionKey key, String label, SourceLocation location)
    {
        // Range-condition level with the location recorded.
        return new RangeConditionLevelImpl(key, label, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newActionLevel(com.ellelin.decmethod.expression.DecisionKey, java.lang.String)
     */
    public Level newActionLevel(DecisionKey key, String label)
    {
        // Action level built without an explicit id, through ActionLevelImpl's three-argument
        // constructor, with a null location.
        return new ActionLevelImpl(key, label, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newActionLevel(com.ellelin.decmethod.expression.DecisionKey, java.lang.String, com.ellelin.decmethod.SourceLocation)
     */
    public Level newActionLevel(DecisionKey key, String label, SourceLocation location)
    {
        // Same as above, with the location recorded.
        return new ActionLevelImpl(key, label, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newRootLevel(java.lang.String, com.ellelin.decmethod.SourceLocation)
     */
    public RootLevel newRootLevel(String label, SourceLocation location)
    {
        // Root level with the given label and location.
        return new RootLevelImpl(label, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newRootLevel(java.lang.String)
     */
    public RootLevel newRootLevel(String label)
    {
        // Root level with the given label and a null location.
        return new RootLevelImpl(label, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newConditionNode(com.ellelin.decmethod.expression.StringConstant, com.ellelin.decmethod.expression.TestCondition)
     */
    public TestConditionNode newConditionNode(StringConstant key, TestCondition test)
    {
        // Condition node holding the StringConstant key and the given TestCondition, with a null
        // location.
        return new TestConditionNodeImpl(key, test, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newConditionNode(com.ellelin.decmethod.expression.StringConstant, com.ellelin.decmethod.expression.TestCondition, com.ellelin.decmethod.SourceLocation)
     */
    public TestConditionNode newConditionNode(StringConstant key, TestCondition test,
            SourceLocation location)
    {
        // Same test condition node, with the location recorded.
        return new TestConditionNodeImpl(key, test, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newConditionNode(java.lang.String, com.ellelin.decmethod.expression.DecisionKey, com.ellelin.decmethod.range.Range)
     */
    public RangeConditionNode newConditionNode(String id, DecisionKey key, Range range)
    {
        // Range condition node holding the given id, decision key and range, with a null location.
        return new RangeConditionNodeImpl(id, key, range, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newConditionNode(java.lang.String, com.ellelin.decmethod.expression.DecisionKey, com.ellelin.decmethod.range.Range, com.ellelin.decmethod.SourceLocation)
     */
    public RangeConditionNode newConditionNode(String id, DecisionKey key, Range range,
            SourceLocation location)
    {
        // Same range condition node, with the location recorded.
        return new RangeConditionNodeImpl(id, key, range, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newReferenceNode(com.ellelin.decmethod.expression.StringConstant, com.ellelin.decmethod.expression.StringConstant, com.ellelin.decmethod.SourceLocation)
     */
    public TestInstantiationElementNode newReferenceNode(StringConstant key, StringConstant value,
            SourceLocation location)
    {
        // A StringConstant second argument selects the test instantiation element; the interface
        // names this parameter def.
        return new TestInstantiationElementNodeImpl(key, value, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newReferenceNode(com.ellelin.decmethod.expression.StringConstant, com.ellelin.decmethod.expression.DecisionKey, com.ellelin.decmethod.range.Range, com.ellelin.decmethod.SourceLocation)
     */
    public RangeInstantiationElementNode newReferenceNode(StringConstant key, DecisionKey decisionKey,
            Range range, SourceLocation location)
    {
        // A DecisionKey followed by a Range selects the range instantiation element.
        return new RangeInstantiationElementNodeImpl(key, decisionKey, range, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newReferenceNode(com.ellelin.decmethod.expression.StringConstant, com.ellelin.decmethod.expression.DecisionKey, com.ellelin.decmethod.SourceLocation)
     */
    public ActionInstantiationElementNode newReferenceNode(StringConstant key, DecisionKey decisionKey, SourceLocation location)
    {
        // A DecisionKey with no Range selects the action instantiation element; its node name is
        // key.toString(), so key must not be null.
        return new ActionInstantiationElementNodeImpl(key, decisionKey, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newValueActionNode(com.ellelin.decmethod.expression.DecisionKey, com.ellelin.decmethod.dag.ValueAction)
     */
    public ActionNode newValueActionNode(DecisionKey decisionKey, ValueAction action)
    {
        // Action node pairing a decision key with a value action, with a null location.
        return new ValueActionNodeImpl(decisionKey, action, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newValueActionNode(com.ellelin.decmethod.expression.DecisionKey, com.ellelin.decmethod.dag.ValueAction, com.ellelin.decmethod.SourceLocation)
     */
    public ActionNode newValueActionNode(DecisionKey decisionKey, ValueAction action,
            SourceLocation location)
    {
        // Same value-action node, with the location recorded.
        return new ValueActionNodeImpl(decisionKey, action, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newSrlActionNode(com.ellelin.decmethod.expression.DecisionKey, com.ellelin.decmethod.dag.SrlAction)
     */
    public ActionNode newSrlActionNode(DecisionKey decisionKey, SrlAction action)
    {
        // Same shape as the value-action node but built from an SrlAction, with a null location.
        return new SrlActionNodeImpl(decisionKey, action, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newSrlActionNode(com.ellelin.decmethod.expression.DecisionKey, com.ellelin.decmethod.dag.SrlAction, com.ellelin.decmethod.SourceLocation)
     */
    public ActionNode newSrlActionNode(DecisionKey decisionKey, SrlAction action,
            SourceLocation location)
    {
        // Same SrlAction node, with the location recorded.
        return new SrlActionNodeImpl(decisionKey, action, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newValueAction(java.lang.String, java.lang.String, com.ellelin.decmethod.expression.Constant)
     */
    public ValueAction newValueAction(String id, String description, Constant value)
    {
        // Value action holding the id, description and constant value, with a null location.
        return new ValueActionImpl(id, description, value, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newValueAction(java.lang.String, java.lang.String, com.ellelin.decmethod.expression.Constant, com.ellelin.decmethod.SourceLocation)
     */
    public ValueAction newValueAction(String id, String description, Constant value,
            SourceLocation location)
    {
        // Same value action, with the location recorded.
        return new ValueActionImpl(id, description, value, location);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newSrlAction(java.lang.String, java.lang.String, com.ellelin.decmethod.expression.Constant)
     */
    public SrlAction newSrlAction(String id, String description, Constant content)
    {
        // The cast requires content to be a JsonStringConstant at run time, otherwise it throws
        // ClassCastException; a null content passes the cast.
        return new SrlActionImpl(id, description, (JsonStringConstant) content, null);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.DAGFactory#newSrlAction(java.lang.String, java.lang.String, com.ellelin.decmethod.expression.Constant, com.ellelin.decmethod.SourceLocation)
     */
    public SrlAction newSrlAction(String id, String description, Constant content,
            SourceLocation location)
    {
        // Same cast rule as the overload without a location.
        return new SrlActionImpl(id, description, (JsonStringConstant) content, location);
    }
}
