/*
 * Tests a leveled DAG built by the double-linked factory. Its condition level is keyed on integer
 * X, and its node covers the range from the domain minimum, exclusive, up to 5, inclusive. Every
 * action node from newAction hangs under that condition node. One test checks that a duplicate
 * level is rejected and that linear releveling leaves the root, X and action levels in that order.
 * The other test checks that removing action nodes clears them from their parent, and that new
 * nodes can still be added and found by id.
 */
package com.ellelin.decmethod.dag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.expression.DefaultExpressionFactory;
import com.ellelin.decmethod.expression.ExpressionFactory;
import com.ellelin.decmethod.range.DefaultRangeFactory;
import com.ellelin.decmethod.range.RangeFactory;
import com.ellelin.decmethod.type.DefaultTypeContext;
import com.ellelin.decmethod.type.TypeContext;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LeveledDAGUtilTest {

	private ExpressionFactory expressions;
	private DAGFactory factory;
	private LeveledDAG dag;
	private Level conditionLevel;
	private RangeConditionNode upTo5;
	private DecisionKey action;
	private Level actionLevel;
	private ActionNode one;

	/** A DAG of one condition node, X up to 5, leading to one action node. */
	@BeforeEach
	void buildDag() throws Exception {
		TypeContext types = new DefaultTypeContext();
		expressions = new DefaultExpressionFactory(types);
		RangeFactory ranges = new DefaultRangeFactory(types, expressions);
		factory = new DoubleLinkedDAGFactory();
		dag = factory.newLeveledDAG();

		// The same key names the condition level and is tested by its node.
		DecisionKey x = expressions.getDecisionKey(expressions.getVariable(types.getIntegerType(), "X"), "X", "");
		conditionLevel = factory.newConditionLevel(x, "first");
		dag.addLevel(conditionLevel);
		upTo5 = factory.newConditionNode("up to 5", x, ranges.getIntegerRange('(',
				types.getIntegerType().getDomainMin(), expressions.getIntegerConstant(5), ']', false));
		dag.addNode(conditionLevel, upTo5);
		// Makes upTo5 a successor of the root.
		dag.connectNodes(dag.getRootNode(), upTo5);

		action = expressions.getDecisionKey(expressions.getVariable(types.getIntegerType(), "action"), "action", "");
		actionLevel = factory.newActionLevel(action, "A1");
		dag.addLevel(actionLevel);
		one = newAction(1);
	}

	/**
	 * Each call adds one action node, with its value as an integer constant, to the action level
	 * and appends it as a successor of upTo5.
	 */
	private ActionNode newAction(int value) throws Exception {
		ActionNode node = factory.newValueActionNode(action,
				factory.newValueAction("a" + value, "action " + value, expressions.getIntegerConstant(value)));
		dag.addNode(actionLevel, node);
		dag.connectNodes(upTo5, node);
		return node;
	}

	@Test
	void relevelsIntoKeyLevelAndTrailingActionLevel() throws Exception {
		// conditionLevel is already in the DAG from buildDag, so a second add must throw.
		assertThrows(DAGException.class, () -> dag.addLevel(conditionLevel));

		LeveledDAGUtil.levelDAGLinearly(dag);

		assertEquals(3, dag.getLevelsNumber());
		assertTrue(dag.getLevel(0).isRootLevel());
		// Level 1 is expected to carry the key name "X", not the name "first" given when the level
		// was created.
		assertEquals("X", dag.getLevel(1).getName());
		assertSame(upTo5, dag.getLevel(1).getNode(0));
		assertTrue(dag.getLevel(2).isActionLevel());
		assertSame(one, dag.getLevel(2).getNode(0));
	}

	@Test
	void removedNodesLeaveTheirParentAndNodesCanStillBeAdded() throws Exception {
		ActionNode two = newAction(2);

		dag.removeNode(one);
		dag.removeNode(two);
		// After both removals, upTo5's successors are an empty list, not null.
		assertEquals(List.of(), dag.getNodeSuccessors(upTo5));

		ActionNode three = newAction(3);
		// The new node takes index 0, so the removed nodes leave no empty slots behind.
		assertSame(three, dag.getNodeSuccessor(upTo5, 0));
		assertSame(three, dag.getNode(three.getId()));
	}
}
