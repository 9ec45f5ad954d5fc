package com.ellelin.decmethod.dag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.expression.DefaultExpressionFactory;
import com.ellelin.decmethod.expression.ExpressionFactory;
import com.ellelin.decmethod.range.DefaultRangeFactory;
import com.ellelin.decmethod.range.RangeFactory;
import com.ellelin.decmethod.type.DefaultTypeContext;
import com.ellelin.decmethod.type.TypeContext;

import java.util.List;

import org.junit.jupiter.api.Test;

class LeveledDoubleLinkedDAGImplTest {

	@Test
	void removedNodesLeaveTheirParentAndNodesCanStillBeAdded() throws Exception {
		TypeContext types = new DefaultTypeContext();
		ExpressionFactory expressions = new DefaultExpressionFactory(types);
		RangeFactory ranges = new DefaultRangeFactory(types, expressions);
		DAGFactory factory = new DoubleLinkedDAGFactory();
		LeveledDAG dag = factory.newLeveledDAG();

		DecisionKey x = expressions.getDecisionKey(expressions.getVariable(types.getIntegerType(), "X"), "X", "");
		Level level = factory.newConditionLevel(x, "X");
		dag.addLevel(level);
		RangeConditionNode parent = factory.newConditionNode("parent", x, ranges.getIntegerRange('(',
				types.getIntegerType().getDomainMin(), expressions.getIntegerConstant(5), ']', false));
		dag.addNode(level, parent);
		dag.connectNodes(dag.getRootNode(), parent);
		DecisionKey action = expressions.getDecisionKey(expressions.getVariable(types.getIntegerType(), "action"), "action", "");
		Level actionLevel = factory.newActionLevel(action, "A1");
		dag.addLevel(actionLevel);
		ActionNode one = factory.newValueActionNode(action, factory.newValueAction("a1", "action 1", expressions.getIntegerConstant(1)));
		dag.addNode(actionLevel, one);
		dag.connectNodes(parent, one);
		ActionNode two = factory.newValueActionNode(action, factory.newValueAction("a2", "action 2", expressions.getIntegerConstant(2)));
		dag.addNode(actionLevel, two);
		dag.connectNodes(parent, two);

		dag.removeNode(one);
		dag.removeNode(two);
		assertEquals(List.of(), dag.getNodeSuccessors(parent));

		ActionNode three = factory.newValueActionNode(action, factory.newValueAction("a3", "action 3", expressions.getIntegerConstant(3)));
		dag.addNode(actionLevel, three);
		dag.connectNodes(parent, three);
		assertSame(three, dag.getNodeSuccessor(parent, 0));
		assertSame(three, dag.getNode(three.getId()));
	}
}
