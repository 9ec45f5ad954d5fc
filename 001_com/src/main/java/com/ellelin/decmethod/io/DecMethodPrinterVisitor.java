/*
 * Declares one print operation for each kind of decision-method element: constants, variables,
 * ranges, DAG levels and nodes, actions, the two areas and whole methods. Every operation takes a
 * printer context, the element and an array of StringBuffer inputs, returns a StringBuffer, and
 * declares DecMethodException. A concrete implementation must supply every overload, since none
 * has a default body, and must also meet the DecMethodEntitySymbolTable contract it inherits. Java
 * picks the overload from the compile-time type of the element argument, so a caller reaches a
 * specific overload only by holding the element as that type.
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

/**
 * Visitor that prints each kind of decision method element
 * (constants, variables, ranges, DAG levels and nodes, actions,
 * areas and whole decision methods), returning the printed text.
 */

public interface DecMethodPrinterVisitor extends DecMethodEntitySymbolTable {

    /**
     * Constant overloads run from here through the UnknownConstant one. All of them share the
     * context and input parameters, so a caller can pass the same context object across calls. The
     * interface sets no rule on the input array's length or on null entries.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        AlphaNumericConstant ans,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        BooleanConstant bc,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        CategoryConstant cc,
        StringBuffer[] input) throws DecMethodException;

    /**
     * DecisionKey is printed through the same overload shape as the constants, with its own body
     * in each implementation.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        DecisionKey dk,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        DateConstant dvc,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        EnumeratedConstant ec,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        IntegerConstant ic,
        StringBuffer[] input) throws DecMethodException;

    /**
     * NullConstant has its own overload, separate from UnknownConstant, so an implementation can
     * print the two differently.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        NullConstant nc,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        RealConstant rc,
        StringBuffer[] input) throws DecMethodException;

    /**
     * An argument whose static type is StringConstant resolves here, and one typed
     * JsonStringConstant resolves to the next overload.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        StringConstant sc,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        JsonStringConstant sc,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        UnknownConstant u,
        StringBuffer[] input) throws DecMethodException;

    /**
     * Variable overloads. An argument declared as Variable resolves here whatever its runtime
     * class, and only one declared as PropertyVariable reaches the next overload.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        Variable v,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        PropertyVariable pv,
        StringBuffer[] input) throws DecMethodException;

    /**
     * Range overloads run from here through StringRange. Each range kind resolves to its own
     * method, and none falls back to another range kind's overload.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        AlphaNumericRange ar,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        BooleanRange br,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        CategoricalRange cr,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        DateRange dr,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        EnumeratedRange er,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        IntegerRange ir,
        StringBuffer[] input) throws DecMethodException;

    /**
     * MultiRange has its own overload alongside the single-kind ranges. How it relates to the
     * other range types is left to each implementation.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        MultiRange mr,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        RealRange rr,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        StringRange sr,
        StringBuffer[] input) throws DecMethodException;

    /**
     * Action-side DAG overloads cover the ActionLevel and the two action node kinds.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        ActionLevel al,
        StringBuffer[] input) throws DecMethodException;

    /**
     * SrlActionNode and ValueActionNode are printed separately from the SrlAction and ValueAction
     * overloads further down. Holding a node or a bare action therefore selects different methods.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        SrlActionNode san,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        ValueActionNode van,
        StringBuffer[] input) throws DecMethodException;

    /**
     * Condition overloads: one each for the range and test levels, then one each for the range and
     * test nodes.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        RangeConditionLevel rcl,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        TestConditionLevel tcl,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        RangeConditionNode rcn,
        StringBuffer[] input) throws DecMethodException;

    /**
     * TestConditionNode is distinct from the TestCondition overload further down. The static type
     * of the argument decides which of the two runs.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        TestConditionNode tcn,
        StringBuffer[] input) throws DecMethodException;

    /**
     * Instantiation element overloads come as a range, test and action triple that mirrors the
     * three kinds of node above.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        RangeInstantiationElementNode rien,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        TestInstantiationElementNode tien,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        ActionInstantiationElementNode aien,
        StringBuffer[] input) throws DecMethodException;

    /**
     * LeveledDAG and UnleveledDAG are separate overloads. A reference of any other declared type
     * compiles against neither unless some overload accepts that type.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        LeveledDAG ld,
        StringBuffer[] input) throws DecMethodException;

    /**
     * Root overloads: one for the RootLevel and one for the RootNode.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        RootLevel rl,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        RootNode rn,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        UnleveledDAG ud,
        StringBuffer[] input) throws DecMethodException;

    /**
     * Bare action overloads, one each for ValueAction and SrlAction, separate from their node
     * forms.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        ValueAction va,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        SrlAction sa,
        StringBuffer[] input) throws DecMethodException;

    /**
     * TestCondition has its own overload, distinct from the condition level and node methods.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        TestCondition tc,
        StringBuffer[] input) throws DecMethodException;

    /**
     * Area overloads: the decision area here and the action area next.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        DecMethodDecisionArea dmda,
        StringBuffer[] input) throws DecMethodException;

    public StringBuffer print(
        DecMethodPrinterContext context,
        DecMethodActionArea dmaa,
        StringBuffer[] input) throws DecMethodException;

    /**
     * DAGDecMethod and LeveledDAGDecMethod each have an overload. A reference declared as
     * LeveledDAGDecMethod resolves to the last method, and one declared as DAGDecMethod resolves
     * here whatever its runtime class.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        DAGDecMethod dm,
        StringBuffer[] input) throws DecMethodException;

    /**
     * Whole-method overload for LeveledDAGDecMethod. Like every overload it returns its text as a
     * StringBuffer and reports failure through DecMethodException.
     */
    public StringBuffer print(
        DecMethodPrinterContext context,
        LeveledDAGDecMethod lddm,
        StringBuffer[] input) throws DecMethodException;
}
