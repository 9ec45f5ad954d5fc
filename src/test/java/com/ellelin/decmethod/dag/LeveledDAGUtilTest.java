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

import org.junit.jupiter.api.Test;

class LeveledDAGUtilTest {

	@Test
	void relevelsIntoKeyLevelAndTrailingActionLevel() throws Exception {
		TypeContext types = new DefaultTypeContext();
		ExpressionFactory expressions = new DefaultExpressionFactory(types);
		RangeFactory ranges = new DefaultRangeFactory(types, expressions);
		DAGFactory factory = new DoubleLinkedDAGFactory();
		LeveledDAG dag = factory.newLeveledDAG();

		DecisionKey x = expressions.getDecisionKey(expressions.getVariable(types.getIntegerType(), "X"), "X", "");
		Level conditionLevel = factory.newConditionLevel(x, "first");
		dag.addLevel(conditionLevel);
		RangeConditionNode upTo5 = factory.newConditionNode("up to 5", x, ranges.getIntegerRange('(',
				types.getIntegerType().getDomainMin(), expressions.getIntegerConstant(5), ']', false));
		dag.addNode(conditionLevel, upTo5);
		dag.connectNodes(dag.getRootNode(), upTo5);

		DecisionKey action = expressions.getDecisionKey(expressions.getVariable(types.getIntegerType(), "action"), "action", "");
		Level actionLevel = factory.newActionLevel(action, "A1");
		dag.addLevel(actionLevel);
		ActionNode one = factory.newValueActionNode(action, factory.newValueAction("a1", "action 1", expressions.getIntegerConstant(1)));
		dag.addNode(actionLevel, one);
		dag.connectNodes(upTo5, one);

		assertThrows(DAGException.class, () -> dag.addLevel(conditionLevel));

		LeveledDAGUtil.levelDAGLinearly(dag);

		assertEquals(3, dag.getLevelsNumber());
		assertTrue(dag.getLevel(0).isRootLevel());
		assertEquals("X", dag.getLevel(1).getName());
		assertSame(upTo5, dag.getLevel(1).getNode(0));
		assertTrue(dag.getLevel(2).isActionLevel());
		assertSame(one, dag.getLevel(2).getNode(0));
	}
}
