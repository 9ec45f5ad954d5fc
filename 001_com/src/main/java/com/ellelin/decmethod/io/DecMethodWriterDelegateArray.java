/*
 * Routes a decision-method entity to the matching overload of DecMethodWriterVisitor.write through
 * a fixed table of small adapter objects. Each of the 44 anonymous EntityWriter implementations in
 * the static writers array takes the entity typed only as DecMethodEntity. It casts the entity to
 * one concrete type and passes the visitor, the writer context and the output Writer unchanged to
 * the overload for that type. Picking the right overload therefore takes one array lookup and one
 * cast. The slots follow the same order as the overloads declared in DecMethodWriterVisitor, from
 * AlphaNumericConstant at slot 0 to LeveledDAGDecMethod at slot 43.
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

import java.io.Writer;

/**
 * Holds only the static table and declares no instance members. Neither the nested interface nor
 * the field is public, so only code in com.ellelin.decmethod.io can reach them.
 */
public class DecMethodWriterDelegateArray {
    
    /**
     * One step of the dispatch table. An implementation receives an entity whose declared type is
     * only DecMethodEntity and must recover its concrete type itself before calling the visitor,
     * since none of the visitor overloads shown takes a plain DecMethodEntity.
     */
    interface EntityWriter {
        /**
         * Implementations in this class write nothing of their own, so all output on entityWriter
         * comes from the visitor overload they pick. They catch nothing, so a DecMethodException
         * from that overload reaches the caller unchanged.
         */
        void writeEntity(
                DecMethodWriterVisitor visitor, 
                DecMethodWriterContext writerContext, 
                Writer entityWriter,
                DecMethodEntity entity) throws DecMethodException;
    }

    // Create an array of "virtual method" functions.
    static EntityWriter[] writers = {
        new EntityWriter() {
            // Each entry is an anonymous class with no fields, created once when the class
            // initializes. One shared instance per slot serves every caller, and calls on it keep
            // no state between them.
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 0. The cast fixes the compile-time type, and that is how Java chooses this
                // overload. If e's runtime class is not assignable to AlphaNumericConstant, the
                // cast throws ClassCastException before the visitor runs. A null e passes the cast
                // and reaches the visitor as null.
                visitor.write(writerContext, entityWriter, (AlphaNumericConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(
                    DecMethodWriterVisitor visitor,
                    DecMethodWriterContext writerContext, 
                    Writer entityWriter, 
                    DecMethodEntity e) throws DecMethodException{
                // Slot 1 selects the BooleanConstant overload, with the same cast rules as slot 0.
                visitor.write(writerContext, entityWriter, (BooleanConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 2, CategoryConstant; the categorical range type has its own slot at 16.
                visitor.write(writerContext, entityWriter, (CategoryConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 3: DecisionKey sits among the constants, between CategoryConstant and
                // DateConstant, matching its place in the visitor interface.
                visitor.write(writerContext, entityWriter, (DecisionKey) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 4, DateConstant; its range counterpart DateRange is at slot 17.
                visitor.write(writerContext, entityWriter, (DateConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e)throws DecMethodException {
                // Slot 5 sends EnumeratedConstant values on; EnumeratedRange is at slot 18.
                visitor.write(writerContext, entityWriter, (EnumeratedConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 6, IntegerConstant; IntegerRange is at slot 19.
                visitor.write(writerContext, entityWriter, (IntegerConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 7, NullConstant, which is an entity type, unlike a Java null e, which
                // passes the cast in any slot.
                visitor.write(writerContext, entityWriter, (NullConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 8, RealConstant; RealRange is at slot 21.
                visitor.write(writerContext, entityWriter, (RealConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 9, StringConstant; StringRange is at slot 22.
                visitor.write(writerContext, entityWriter, (StringConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 10, JsonStringConstant, which has an overload of its own separate from
                // StringConstant's at slot 9.
                visitor.write(writerContext, entityWriter, (JsonStringConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 11, UnknownConstant, the last of the constant types.
                visitor.write(writerContext, entityWriter, (UnknownConstant) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 12, Variable.
                visitor.write(writerContext, entityWriter, (Variable) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 13, PropertyVariable, which closes the expression types; the range types
                // start at the next slot.
                visitor.write(writerContext, entityWriter, (PropertyVariable) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 14 is the first of the nine range slots, 14 through 22, here
                // AlphaNumericRange.
                visitor.write(writerContext, entityWriter, (AlphaNumericRange) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 15, BooleanRange.
                visitor.write(writerContext, entityWriter, (BooleanRange) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 16, CategoricalRange.
                visitor.write(writerContext, entityWriter, (CategoricalRange) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 17, DateRange.
                visitor.write(writerContext, entityWriter, (DateRange) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 18, EnumeratedRange.
                visitor.write(writerContext, entityWriter, (EnumeratedRange) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 19, IntegerRange.
                visitor.write(writerContext, entityWriter, (IntegerRange) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 20, MultiRange.
                visitor.write(writerContext, entityWriter, (MultiRange) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 21, RealRange.
                visitor.write(writerContext, entityWriter, (RealRange) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 22, StringRange, the last range slot; the DAG level and node types follow
                // from slot 23.
                visitor.write(writerContext, entityWriter, (StringRange) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 23, ActionLevel.
                visitor.write(writerContext, entityWriter, (ActionLevel) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 24, SrlActionNode; the SrlAction it is named after has its own slot at 38.
                visitor.write(writerContext, entityWriter, (SrlActionNode) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 25, ValueActionNode; ValueAction is at slot 37.
                visitor.write(writerContext, entityWriter, (ValueActionNode) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 26, RangeConditionLevel.
                visitor.write(writerContext, entityWriter, (RangeConditionLevel) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 27, TestConditionLevel.
                visitor.write(writerContext, entityWriter, (TestConditionLevel) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 28, RangeConditionNode.
                visitor.write(writerContext, entityWriter, (RangeConditionNode) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 29, TestConditionNode; the TestCondition expression is at slot 39.
                visitor.write(writerContext, entityWriter, (TestConditionNode) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 30 is the first of the three instantiation element node slots, 30 through
                // 32.
                visitor.write(writerContext, entityWriter, (RangeInstantiationElementNode) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 31, TestInstantiationElementNode.
                visitor.write(writerContext, entityWriter, (TestInstantiationElementNode) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 32, ActionInstantiationElementNode.
                visitor.write(writerContext, entityWriter, (ActionInstantiationElementNode) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 33, LeveledDAG. UnleveledDAG comes later at slot 36, after RootLevel and
                // RootNode.
                visitor.write(writerContext, entityWriter, (LeveledDAG) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 34, RootLevel.
                visitor.write(writerContext, entityWriter, (RootLevel) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 35, RootNode.
                visitor.write(writerContext, entityWriter, (RootNode) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 36, UnleveledDAG.
                visitor.write(writerContext, entityWriter, (UnleveledDAG) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 37, ValueAction.
                visitor.write(writerContext, entityWriter, (ValueAction) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 38, SrlAction.
                visitor.write(writerContext, entityWriter, (SrlAction) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 39: TestCondition comes from the expression package but sits after the DAG
                // types, matching the visitor's declaration order.
                visitor.write(writerContext, entityWriter, (TestCondition) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 40, DecMethodDecisionArea.
                visitor.write(writerContext, entityWriter, (DecMethodDecisionArea) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 41, DecMethodActionArea.
                visitor.write(writerContext, entityWriter, (DecMethodActionArea) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 42, DAGDecMethod.
                visitor.write(writerContext, entityWriter, (DAGDecMethod) e);
            }
        },
        new EntityWriter() {
            @Override
            public void writeEntity(DecMethodWriterVisitor visitor, DecMethodWriterContext writerContext, Writer entityWriter,
                    DecMethodEntity e) throws DecMethodException{
                // Slot 43 is the last. The array has 44 entries, so valid indices run from 0 to 43
                // and 44 or more throws ArrayIndexOutOfBoundsException. The trailing comma after
                // this entry is legal in an array initializer and adds no element.
                visitor.write(writerContext, entityWriter, (LeveledDAGDecMethod) e);
            }
        },
        
    };

}
