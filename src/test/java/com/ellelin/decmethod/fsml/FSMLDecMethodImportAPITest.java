/*
 * Checks that FSMLDecMethodImportAPI turns FSML strategy resources into an FSMLDecMethod whose
 * LeveledDAG has a root level, condition levels and an action level, and that a malformed file
 * throws DAGException. Every successful import goes through importWithoutMessages, which opens a
 * resource beside this class, casts the result and asserts the API gathered no messages. A passing
 * test therefore also means the import was quiet. The names helper turns node lists into name
 * lists, so the order of nodes can be compared in one assertion.
 */
package com.ellelin.decmethod.fsml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelin.decmethod.dag.DAGException;
import com.ellelin.decmethod.dag.DAGNode;
import com.ellelin.decmethod.dag.Level;
import com.ellelin.decmethod.dag.LeveledDAG;
import com.ellelin.decmethod.dag.RangeConditionNode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FSMLDecMethodImportAPITest {

	@Test
	void importBuildsLevelsNodesAndActions() throws Exception {
		LeveledDAG dag = importWithoutMessages("age.fsml");
		assertEquals(3, dag.getLevelsNumber());
		assertTrue(dag.getLevel(0).isRootLevel());
		Level age = dag.getLevel(1);
		Level actions = dag.getLevel(2);
		assertTrue(age.isConditionLevel());
		assertEquals("Age", age.getName());
		assertTrue(actions.isActionLevel());
		assertEquals(List.of("young", "adult"), names(age.getNodes()));
		assertEquals(List.of("Reject", "Accept"), names(actions.getNodes()));
		RangeConditionNode young = (RangeConditionNode) age.getNode(0);
		assertEquals("Age", young.getDecisionKey().getName());
		// The young range has no lower bound in the file, so it starts at Long.MIN_VALUE. It is
		// printed half-open, "[low, 18)", so 18 itself is not included.
		assertEquals("[" + Long.MIN_VALUE + ", 18)", young.getRange().toString());
		// The root's first successor must be the very node object held by level 1, not an equal
		// copy.
		assertSame(young, dag.getNodeSuccessor(dag.getRootNode(), 0));
		assertSame(actions.getNode(0), dag.getNodeSuccessor(young, 0));
	}

	@Test
	void malformedFileIsRefusedWithItsReason() {
		FSMLDecMethodImportAPI api = new FSMLDecMethodImportAPI();
		assertThrows(DAGException.class, () -> {
			try (InputStream in = getClass().getResourceAsStream("malformed.fsml")) {
				api.importStrategy(in, "malformed.fsml");
			}
		});
		// Besides throwing, the API must keep exactly one message giving the reason.
		assertEquals(1, api.getMessages().length);
	}

	@Test
	void importsSpacedVariableOrderDroppedTrueConditionAndSecondStrategy() throws Exception {
		LeveledDAG dag = importWithoutMessages("two-strategies.fsml");
		assertEquals("Age", dag.getLevel(1).getName());
		assertEquals("Score", dag.getLevel(2).getName());
		DAGNode adult = dag.getLevel(1).getNode(0);
		DAGNode good = dag.getLevel(2).getNode(0);
		// good has only one predecessor, adult.
		assertEquals(List.of("adult"), names(dag.getNodePredecessors(good)));
		// adult's successors come back in this order, Review and then good.
		assertEquals(List.of("Review", "good"), names(dag.getNodeSuccessors(adult)));
	}

	@Test
	void importsFileWithCommentBeforeRootElement() throws Exception {
		LeveledDAG dag = importWithoutMessages("commented.fsml");
		assertEquals("Age", dag.getLevel(1).getName());
		assertEquals(List.of("adult"), names(dag.getLevel(1).getNodes()));
	}

	/** Imports a strategy file beside this class, and checks that the import gave no message. */
	private LeveledDAG importWithoutMessages(String file) throws Exception {
		FSMLDecMethodImportAPI api = new FSMLDecMethodImportAPI();
		LeveledDAG dag;
		try (InputStream in = getClass().getResourceAsStream(file)) {
			dag = ((FSMLDecMethod) api.importStrategy(in, file)).getLeveledDAG();
		}
		assertEquals(0, api.getMessages().length);
		return dag;
	}

	/**
	 * Takes a raw List and casts each element to DAGNode, so an element of any other type fails
	 * with ClassCastException.
	 */
	private static List<String> names(List nodes) {
		List<String> names = new ArrayList<>();
		for (Object node : nodes) {
			names.add(((DAGNode) node).getName());
		}
		return names;
	}
}
