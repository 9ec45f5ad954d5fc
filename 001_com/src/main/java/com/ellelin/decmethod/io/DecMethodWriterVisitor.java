/*
 * Declares one write overload for each concrete decision-method entity type, each taking the
 * shared writer context, the output Writer and the entity. Java resolves overloads from
 * compile-time types. DecMethodWriterDelegateArray reaches these methods by casting an entity in
 * the slot at the same position and calling the overload there. The 44 declarations run in the
 * same order as the 44 slots, from AlphaNumericConstant at slot 0 to LeveledDAGDecMethod at slot
 * 43. Every method may throw DecMethodException, which the delegate slots pass on unchanged.
 */
package com.ellelin.decmethod.io;

import com.ellelin.decmethod.DAGDecMethod;
import com.ellelin.decmethod.DecMethodActionArea;
import com.ellelin.decmethod.DecMethodDecisionArea;
import com.ellelin.decmethod.DecMethodEntitySymbolTable;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.LeveledDAGDecMethod;
import com.ellelin.decmethod.dag.ActionInstantiationElementNode;
import com.ellelin.decmethod.dag.ActionLevel;
import com.ellelin.decmethod.dag.LeveledDAG;
import com.ellelin.decmethod.dag.RangeConditionLevel;
import com.ellelin.decmethod.dag.RangeConditionNode;
import com.ellelin.decmethod.dag.RangeInstantiationElementNode;
import com.ellelin.decmethod.dag.RootLevel;
import com.ellelin.decmethod.dag.RootNode;
import com.ellelin.decmethod.dag.SrlAction;
import com.ellelin.decmethod.dag.SrlActionNode;
import com.ellelin.decmethod.dag.TestConditionLevel;
import com.ellelin.decmethod.dag.TestConditionNode;
import com.ellelin.decmethod.dag.TestInstantiationElementNode;
import com.ellelin.decmethod.dag.UnleveledDAG;
import com.ellelin.decmethod.dag.ValueAction;
import com.ellelin.decmethod.dag.ValueActionNode;
import com.ellelin.decmethod.expression.AlphaNumericConstant;
import com.ellelin.decmethod.expression.BooleanConstant;
import com.ellelin.decmethod.expression.CategoryConstant;
import com.ellelin.decmethod.expression.DateConstant;
import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.expression.EnumeratedConstant;
import com.ellelin.decmethod.expression.IntegerConstant;
import com.ellelin.decmethod.expression.JsonStringConstant;
import com.ellelin.decmethod.expression.NullConstant;
import com.ellelin.decmethod.expression.PropertyVariable;
import com.ellelin.decmethod.expression.RealConstant;
import com.ellelin.decmethod.expression.StringConstant;
import com.ellelin.decmethod.expression.TestCondition;
import com.ellelin.decmethod.expression.UnknownConstant;
import com.ellelin.decmethod.expression.Variable;
import com.ellelin.decmethod.range.AlphaNumericRange;
import com.ellelin.decmethod.range.BooleanRange;
import com.ellelin.decmethod.range.CategoricalRange;
import com.ellelin.decmethod.range.DateRange;
import com.ellelin.decmethod.range.EnumeratedRange;
import com.ellelin.decmethod.range.IntegerRange;
import com.ellelin.decmethod.range.MultiRange;
import com.ellelin.decmethod.range.RealRange;
import com.ellelin.decmethod.range.StringRange;

import java.io.Writer;

/**
 * An implementation must supply every overload below plus whatever DecMethodEntitySymbolTable
 * declares. Adding an entity type means adding an overload here and a slot at the matching
 * position in the delegate array; otherwise the positions after it stop lining up.
 */
public interface DecMethodWriterVisitor extends DecMethodEntitySymbolTable {

	
	/**
	 * The fourteen overloads from here through PropertyVariable match slots 0 to 13, with
	 * DecisionKey at slot 3 among the constants.
	 */
	void write(DecMethodWriterContext context, Writer w, AlphaNumericConstant entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, BooleanConstant entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, CategoryConstant entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, DecisionKey entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, DateConstant entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, EnumeratedConstant entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, IntegerConstant entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, NullConstant entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, RealConstant entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, StringConstant entity) throws DecMethodException;

    /**
     * JsonStringConstant and UnknownConstant match slots 10 and 11, after StringConstant at 9.
     */
    void write(DecMethodWriterContext context, Writer w, JsonStringConstant entity) throws DecMethodException;

    void write(DecMethodWriterContext context, Writer w, UnknownConstant entity) throws DecMethodException;

	/**
	 * Variable and PropertyVariable, slots 12 and 13, close the expression group.
	 */
	void write(DecMethodWriterContext context, Writer w, Variable entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, PropertyVariable entity) throws DecMethodException;


	/**
	 * The nine range overloads, AlphaNumericRange through StringRange, match slots 14 to 22.
	 */
	void write(DecMethodWriterContext context, Writer w, AlphaNumericRange entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, BooleanRange entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, CategoricalRange entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, DateRange entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, EnumeratedRange entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, IntegerRange entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, MultiRange entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, RealRange entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, StringRange entity) throws DecMethodException;

	
	/**
	 * ActionLevel, SrlActionNode and ValueActionNode match slots 23 to 25.
	 */
	void write(DecMethodWriterContext context, Writer w, ActionLevel entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, SrlActionNode entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, ValueActionNode entity) throws DecMethodException;


	/**
	 * The two condition levels match slots 26 and 27, and the two condition nodes below match
	 * slots 28 and 29.
	 */
	void write(DecMethodWriterContext context, Writer w, RangeConditionLevel entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, TestConditionLevel entity) throws DecMethodException;

	
	void write(DecMethodWriterContext context, Writer w, RangeConditionNode entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, TestConditionNode entity) throws DecMethodException;


	/**
	 * The three instantiation element node overloads match slots 30 to 32.
	 */
	void write(DecMethodWriterContext context, Writer w, RangeInstantiationElementNode entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, TestInstantiationElementNode entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, ActionInstantiationElementNode entity) throws DecMethodException;


	/**
	 * LeveledDAG, RootLevel and RootNode match slots 33 to 35.
	 */
	void write(DecMethodWriterContext context, Writer w, LeveledDAG entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, RootLevel entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, RootNode rootNode) throws DecMethodException;


	/**
	 * UnleveledDAG matches slot 36.
	 */
	void write(DecMethodWriterContext context, Writer w, UnleveledDAG entity) throws DecMethodException;



	/**
	 * ValueAction, SrlAction and TestCondition match slots 37 to 39, placed after the DAG nodes
	 * rather than beside the other expression types.
	 */
	void write(DecMethodWriterContext context, Writer w, ValueAction entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, SrlAction entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, TestCondition entity) throws DecMethodException;

	
	/**
	 * The decision area, action area and the two method overloads match slots 40 to 43.
	 */
	void write(DecMethodWriterContext context, Writer w, DecMethodDecisionArea entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, DecMethodActionArea entity) throws DecMethodException;

	void write(DecMethodWriterContext context, Writer w, DAGDecMethod entity) throws DecMethodException;

	/**
	 * The last declaration, slot 43. An overload appended after it needs a slot appended at the
	 * end of the delegate array to keep the positions aligned.
	 */
	void write(DecMethodWriterContext context, Writer w, LeveledDAGDecMethod entity) throws  DecMethodException;

	
}
