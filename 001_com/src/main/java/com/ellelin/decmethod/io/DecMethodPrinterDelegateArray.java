/*
 * Turns a generic DecMethodEntity into a call on the matching typed print overload of a
 * DecMethodPrinterVisitor, using a fixed table instead of instanceof chains. Each slot of the
 * shared static delegateArray is an anonymous Delegate that downcasts the entity to one concrete
 * type and forwards the visitor, context and subResults to self.print. The print overload is fixed
 * at compile time by the cast type, so the caller's choice of slot alone decides which overload
 * runs. The slots run in blocks: expression constants and variables, ranges, DAG levels, nodes and
 * actions, TestCondition, then the decision and action areas and the two method types.
 */
package com.ellelin.decmethod.io;

import com.ellelin.decmethod.DAGDecMethod;
import com.ellelin.decmethod.DecMethodActionArea;
import com.ellelin.decmethod.DecMethodDecisionArea;
import com.ellelin.decmethod.DecMethodEntity;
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

/**
 * Has no instance members; all use goes through the static delegateArray and the nested Delegate
 * type.
 */
public class DecMethodPrinterDelegateArray
{

	/**
	 * Holds 44 slots, indexed 0 to 43 as the trailing ClassID comments number them, so a slot's
	 * position is its identity. Inserting or removing an entry shifts the index of every later
	 * slot, and a lookup by the old number would reach a different cast. Each delegate has no
	 * fields, so the one instance in each slot serves every call.
	 */
	public static Delegate [] delegateArray =
		{
		// com.ellelin.decmethod.expression
			new Delegate(){
				// Slot 0 shows the pattern every slot repeats: cast the entity, then return the
				// visitor's StringBuffer unchanged. For example, an AlphaNumericConstant passed
				// here reaches the AlphaNumericConstant overload. An IntegerConstant passed here
				// fails the cast with ClassCastException before the visitor is called, unless
				// IntegerConstant is itself an AlphaNumericConstant.
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (AlphaNumericConstant)entity, subResults);}
			}, // ClassID 0
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (BooleanConstant)entity, subResults);}
			}, // ClassID 1
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (CategoryConstant)entity, subResults);}
			}, // ClassID 2
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					// Slot 3 sits among the constant slots. What the slot accepts is fixed by the
					// cast target, not by the slot's position or package grouping.
					return self.print(context, (DecisionKey)entity, subResults);}
			}, // ClassID 3
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (DateConstant)entity, subResults);}
			}, // ClassID 4
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (EnumeratedConstant)entity, subResults);}
			}, // ClassID 5
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (IntegerConstant)entity, subResults);}
			}, // ClassID 6
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					// A Java null entity passes any cast, so whichever slot is chosen forwards a
					// null reference to its overload. This slot concerns the NullConstant type,
					// not null references.
					return self.print(context, (NullConstant)entity, subResults);}
			}, // ClassID 7
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (RealConstant)entity, subResults);}
			}, // ClassID 8
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (StringConstant)entity, subResults);}
			}, // ClassID 9	
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (JsonStringConstant)entity, subResults);}
			}, // ClassID 10
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (UnknownConstant)entity, subResults);}
			}, // ClassID 11
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					// Overload choice follows the cast, so an entity sent through slot 12 reaches
					// the Variable overload even if its runtime class, such as one handled at slot
					// 13, has a more specific overload.
					return self.print(context, (Variable)entity, subResults);}
			}, // ClassID 12
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					// Slot 13 is the only path to the PropertyVariable overload.
					return self.print(context, (PropertyVariable)entity, subResults);}
			}, // ClassID 13

		// com.ellelin.decmethod.range
			new Delegate(){
				// Slots 14 to 22 cover the range types, in the order of their class names.
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (AlphaNumericRange)entity, subResults);}
			}, // ClassID 14
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (BooleanRange)entity, subResults);}
			}, // ClassID 15
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (CategoricalRange)entity, subResults);}
			}, // ClassID 16
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (DateRange)entity, subResults);}
			}, // ClassID 17
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (EnumeratedRange)entity, subResults);}
			}, // ClassID 18
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (IntegerRange)entity, subResults);}
			}, // ClassID 19
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					// Slot 20 forwards a MultiRange like any other range. Any handling of the
					// ranges it may combine happens in the visitor's overload, fed through
					// subResults.
					return self.print(context, (MultiRange)entity, subResults);}
			}, // ClassID 20
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (RealRange)entity, subResults);}
			}, // ClassID 21
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (StringRange)entity, subResults);}
			}, // ClassID 22

		// com.ellelin.decmethod.dag	
			new Delegate(){
				// Slots 23 to 38 cover the DAG package. Here levels, nodes, instantiation
				// elements, whole DAGs and actions are interleaved rather than sorted by name, so
				// a new DAG type cannot be placed by alphabet without renumbering later slots.
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (ActionLevel)entity, subResults);}
			}, // ClassID 23		
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (SrlActionNode)entity, subResults);}
			}, // ClassID 24
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (ValueActionNode)entity, subResults);}
			}, // ClassID 25
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (RangeConditionLevel)entity, subResults);}
			}, // ClassID 26
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (TestConditionLevel)entity, subResults);}
			}, // ClassID 27
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (RangeConditionNode)entity, subResults);}
			}, // ClassID 28
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (TestConditionNode)entity, subResults);}
			}, // ClassID 29
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (RangeInstantiationElementNode)entity, subResults);}
			}, // ClassID 30
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (TestInstantiationElementNode)entity, subResults);}
			}, // ClassID 31
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (ActionInstantiationElementNode)entity, subResults);}
			}, // ClassID 32
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					// LeveledDAG and UnleveledDAG get separate slots, 33 and 36, and each cast
					// admits only its own type.
					return self.print(context, (LeveledDAG)entity, subResults);}
			}, // ClassID 33
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (RootLevel)entity, subResults);}
			}, // ClassID 34
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (RootNode)entity, subResults);}
			}, // ClassID 35
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (UnleveledDAG)entity, subResults);}
			}, // ClassID 36
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					// Slots 37 and 38 handle the action values themselves, separate from the
					// SrlActionNode and ValueActionNode slots 24 and 25 that carry them in the
					// DAG.
					return self.print(context, (ValueAction)entity, subResults);}
			}, // ClassID 37
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (SrlAction)entity, subResults);}
			}, // ClassID 38

		// com.ellelin.decmethod.expression
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					// TestCondition belongs to the expression package but sits at slot 39, after
					// the DAG block. The index, not the package, is what callers depend on.
					return self.print(context, (TestCondition)entity, subResults);}
			}, // ClassID 39

		// com.ellelin.decmethod
			new Delegate(){
				// Slots 40 to 43 cover the top-level decision and action areas and the two method
				// kinds, DAGDecMethod and LeveledDAGDecMethod.
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (DecMethodDecisionArea)entity, subResults);}
			}, // ClassID 40
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (DecMethodActionArea)entity, subResults);}
			}, // ClassID 41
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					return self.print(context, (DAGDecMethod)entity, subResults);}
			}, // ClassID 42
			new Delegate(){
				public StringBuffer print(DecMethodPrinterVisitor self, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException{
					// Slot 43 is the last entry, so an entry added after it becomes slot 44
					// without shifting any existing index.
					return self.print(context, (LeveledDAGDecMethod)entity, subResults);}
			} // ClassID 43
		};	

	/**
	 * Has a single abstract method, so each slot could equally be written as a lambda or method
	 * reference. The anonymous classes behave the same.
	 */
	public interface Delegate
	{

		/**
		 * thisPrinterVisitor receives the typed call, and the returned StringBuffer is whatever
		 * its overload builds. Context and subResults are passed through untouched, neither read
		 * nor copied here. Any DecMethodException from the visitor propagates unchanged to the
		 * caller.
		 */
		StringBuffer print(DecMethodPrinterVisitor thisPrinterVisitor, DecMethodPrinterContext context, DecMethodEntity entity, StringBuffer [] subResults) throws DecMethodException;

	}

}
