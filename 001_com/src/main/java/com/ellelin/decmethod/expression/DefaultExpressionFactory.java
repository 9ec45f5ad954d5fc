/*
 * Builds expression objects: typed constants, variables, property variables, decision keys and
 * test conditions. Every constant gets the type context given at construction, and overloads
 * without a SourceLocation pass null. Each call creates a new object, except null and unknown
 * constants requested as known defined, which return instances built once in the constructor.
 * Enumerated and categorical constants are picked by index from the given type's item or category
 * list.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.AlphaNumericType;
import com.ellelin.decmethod.type.CategoricalType;
import com.ellelin.decmethod.type.CategoryType;
import com.ellelin.decmethod.type.EnumeratedItemType;
import com.ellelin.decmethod.type.EnumeratedType;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;
import com.ellelin.decmethod.util.Assert;

import java.net.URI;

/**
 * A default implementation of an expression factory.
 *
 */
public class DefaultExpressionFactory implements ExpressionFactory {
    /**
     * Passed to every constant and test condition this factory creates, so their types come from
     * one context.
     */
    protected final TypeContext _typeContext;

    /**
     * Built with knownDefined true and no source location, then handed to every caller that asks
     * for a known-defined constant.
     */
    protected final NullConstant _nullConstant;
    protected final UnknownConstant _unknownConstant;

    public DefaultExpressionFactory(TypeContext _context) {
        this._typeContext = _context;

        this._nullConstant = new NullConstantImpl(_context, true, null);
        this._unknownConstant = new UnknownConstantImpl(_context, true, null);
    }

    @Override
    public IntegerConstant getIntegerConstant(long value, SourceLocation sl) {
        // Creates a new instance per call, so two calls with value 5 give two distinct objects.
        return new IntegerConstantImpl(_typeContext, value, sl);
    }

    @Override
    public IntegerConstant getIntegerConstant(long value) {
        return new IntegerConstantImpl(_typeContext, value, null);
    }

    @Override
    public BooleanConstant getBooleanConstant(boolean value) {
        return new BooleanConstantImpl(_typeContext, value, null);
    }

    /**
     * Boolean constants take their type from the context, so no type argument is needed.
     */
    @Override
    public BooleanConstant getBooleanConstant(boolean value, SourceLocation sl) {
        return new BooleanConstantImpl(_typeContext, value, sl);
    }

    @Override
    public RealConstant getRealConstant(double value, SourceLocation sl) {
        return new RealConstantImpl(_typeContext, value, sl);
    }

    @Override
    public RealConstant getRealConstant(double value) {
        return new RealConstantImpl(_typeContext, value, null);
    }

    @Override
    public StringConstant getStringConstant(String value, SourceLocation sl) {
        return new StringConstantImpl(_typeContext, value, sl);
    }

    @Override
    public StringConstant getStringConstant(String value) {
        return new StringConstantImpl(_typeContext, value, null);
    }

    @Override
    public JsonStringConstant getJsonStringConstant(String value, SourceLocation sl) {
        return new JsonStringConstantImpl(_typeContext, value, sl);
    }

    @Override
    public JsonStringConstant getJsonStringConstant(String value) {
        return new JsonStringConstantImpl(_typeContext, value, null);
    }

    /**
     * With true, every call returns the same object, which has no source location; with false,
     * each call makes a new constant marked as not known defined.
     */
    @Override
    public NullConstant getNullConstant(boolean knownDefined) {
        // The shared instance is returned when known defined
        return knownDefined ? _nullConstant : new NullConstantImpl(_typeContext, false, null);
    }

    @Override
    public UnknownConstant getUnknownConstant(boolean knownDefined) {
        // The shared instance is returned when known defined
        return knownDefined ? _unknownConstant : new UnknownConstantImpl(_typeContext, false, null);
    }

    @Override
    public AlphaNumericConstant getAlphaNumericConstant(AlphaNumericType type, String value, SourceLocation sl) {
        return new AlphaNumericConstantImpl(_typeContext, type, value, sl);
    }

    @Override
    public AlphaNumericConstant getAlphaNumericConstant(AlphaNumericType type, String value) {
        return new AlphaNumericConstantImpl(_typeContext, type, value, null);
    }

    /**
     * index is a position in type.getItems(); the item found there is cast to EnumeratedItemType,
     * and the constant's type becomes that item's enumerated type. For example, index 0 selects
     * the first item.
     */
    @Override
    public EnumeratedConstant getEnumeratedConstant(EnumeratedType type, int index, SourceLocation sl) {
        return new EnumeratedConstantImpl(_typeContext, (EnumeratedItemType) type.getItems().get(index), sl);
    }

    @Override
    public EnumeratedConstant getEnumeratedConstant(EnumeratedType type, int index) {
        return new EnumeratedConstantImpl(_typeContext, (EnumeratedItemType) type.getItems().get(index), null);
    }

    /**
     * Skips the lookup when the caller already holds the item.
     */
    @Override
    public EnumeratedConstant getEnumeratedConstant(EnumeratedItemType type) {
        return new EnumeratedConstantImpl(_typeContext, type, null);
    }

    /**
     * Uses the same lookup as for enumerations, over type.getCategories(); the element must be a
     * CategoryType, or the cast throws ClassCastException.
     */
    @Override
    public CategoryConstant getCategoricalConstant(CategoricalType type, int index, SourceLocation sl) {
        return new CategoryConstantImpl(_typeContext, (CategoryType) type.getCategories().get(index), sl);
    }

    @Override
    public CategoryConstant getCategoricalConstant(CategoricalType type, int index) {
        return new CategoryConstantImpl(_typeContext, (CategoryType) type.getCategories().get(index), null);
    }

    @Override
    public DateConstant getDateConstant(String value) throws ExpressionException {
        Assert.fail("getDateConstant() is not implemented by default");
        return null;
    }

    @Override
    public DateConstant getDateConstant(String value, SourceLocation sl) throws ExpressionException {
        Assert.fail("getDateConstant() is not implemented by default");
        return null;
    }

    /**
     * Same as the four-argument overload with defined set to true.
     */
    @Override
    public Variable getVariable(Type type, String name, SourceLocation sl) {
        // Variables are defined by default
        return new VariableImpl(type, name, true, sl);
    }

    @Override
    public Variable getVariable(Type type, String name, boolean defined, SourceLocation sl) {
        return new VariableImpl(type, name, defined, sl);
    }

    @Override
    public Variable getVariable(Type type, String name) {
        // Variables are defined by default
        // Do not take source location
        return new VariableImpl(type, name, true, null);
    }

    /**
     * The other getDecisionKey overloads fill a missing property URL or source location with null,
     * and every key starts with an empty attribute map.
     */
    @Override
    public DecisionKey getDecisionKey(Variable var, String name, String longName, URI propertyUrl, SourceLocation sl) {
        return new DecisionKeyImpl(var, name, longName, propertyUrl, sl);
    }

    /**
     * The shorter overloads pass defined as true and, when it is absent, a null source location.
     */
    @Override
    public PropertyVariable getPropertyVariable(Variable parent, Type type, String name, boolean defined, SourceLocation sl) {
        return new PropertyVariableImpl(parent, type, name, defined, sl);
    }

    @Override
    public PropertyVariable getPropertyVariable(Variable parent, Type type, String name, SourceLocation sl) {
        return new PropertyVariableImpl(parent, type, name, true, sl);
    }

    @Override
    public PropertyVariable getPropertyVariable(Variable parent, Type type, String name) {
        return new PropertyVariableImpl(parent, type, name, true, null);
    }

    @Override
    public DecisionKey getDecisionKey(Variable var, String name, String longName, URI propertyUrl) {
        return new DecisionKeyImpl(var, name, longName, propertyUrl, null);
    }

    @Override
    public DecisionKey getDecisionKey(Variable var, String name, String longName, SourceLocation sl) {
        return new DecisionKeyImpl(var, name, longName, null, sl);
    }

    @Override
    public DecisionKey getDecisionKey(Variable var, String name, String longName) {
        return new DecisionKeyImpl(var, name, longName, null, null);
    }

    /**
     * The predicate string and the testConditionsAsText flag pass through unchanged, together with
     * this factory's type context.
     */
    @Override
    public TestCondition getTestCondition(String predicate, boolean testConditionsAsText, SourceLocation sl) {
        return new TestConditionImpl(_typeContext, predicate, testConditionsAsText, sl);
    }

    @Override
    public TestCondition getTestCondition(String predicate, boolean testConditionsAsText) {
        return new TestConditionImpl(_typeContext, predicate, testConditionsAsText, null);
    }


}
