/*
 * Declares one creation point for the expression objects of this package: constants of boolean,
 * integer, real, null, unknown, alphanumeric, string, JSON string, enumerated, categorical and
 * date kinds, plus variables, property variables, decision keys and test conditions. Most kinds
 * come as overload pairs that differ only by a trailing SourceLocation. Callers hold an
 * implementation of this interface and never construct expression objects themselves.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.AlphaNumericType;
import com.ellelin.decmethod.type.CategoricalType;
import com.ellelin.decmethod.type.EnumeratedItemType;
import com.ellelin.decmethod.type.EnumeratedType;
import com.ellelin.decmethod.type.Type;

import java.net.URI;

public interface ExpressionFactory {
  public abstract BooleanConstant getBooleanConstant(boolean value);

  public abstract BooleanConstant getBooleanConstant(boolean value, SourceLocation sourceLocation);

  public abstract IntegerConstant getIntegerConstant(long value, SourceLocation sourceLocation);

  public abstract IntegerConstant getIntegerConstant(long value);

  public abstract RealConstant getRealConstant(double value, SourceLocation sourceLocation);

  public abstract RealConstant getRealConstant(double value);

  /**
   * Null and unknown constants take only a boolean flag and have no SourceLocation overload,
   * unlike the literal constants above.
   */
  public abstract NullConstant getNullConstant(boolean sure);

  public abstract UnknownConstant getUnknownConstant(boolean sure);

  public abstract AlphaNumericConstant getAlphaNumericConstant(AlphaNumericType alphaNumericType, String value, SourceLocation sourceLocation);

  public abstract AlphaNumericConstant getAlphaNumericConstant(AlphaNumericType alphaNumericType, String value);

  public abstract StringConstant getStringConstant(String value, SourceLocation sourceLocation);

  public abstract StringConstant getStringConstant(String value);

  public abstract JsonStringConstant getJsonStringConstant(String value, SourceLocation sourceLocation);

  public abstract JsonStringConstant getJsonStringConstant(String value);

  public abstract EnumeratedConstant getEnumeratedConstant(EnumeratedType type, int value, SourceLocation location);

  /**
   * Builds the constant from a single item rather than from a type plus an int value.
   */
  public abstract EnumeratedConstant getEnumeratedConstant(EnumeratedItemType item);

  public abstract EnumeratedConstant getEnumeratedConstant(EnumeratedType type, int value);

  public abstract CategoryConstant getCategoricalConstant(CategoricalType type, int value, SourceLocation location);

  public abstract CategoryConstant getCategoricalConstant(CategoricalType type, int value);

  /**
   * Of the variable overloads, only this one takes the expanded flag.
   */
  public abstract Variable getVariable(Type type, String name, boolean expanded, SourceLocation sourceLocation);

  public abstract Variable getVariable(Type type, String string, SourceLocation sourceLocation);

  public abstract Variable getVariable(Type type, String string);

  /**
   * A property variable is tied to an owner Variable, so the owner has to be created first, for
   * example through getVariable.
   */
  public abstract PropertyVariable getPropertyVariable(Variable owner, Type type, String propertyName, boolean propertyUtilized, SourceLocation sourceLocation);

  public abstract PropertyVariable getPropertyVariable(Variable owner, Type type, String propertyName, SourceLocation sourceLocation);

  public abstract PropertyVariable getPropertyVariable(Variable owner, Type type, String string);

  /**
   * Decision keys wrap a Variable with a name and comment. The URI and the SourceLocation are each
   * optional, which gives four overloads.
   */
  public abstract DecisionKey getDecisionKey(Variable key, String name, String comment, URI uri, SourceLocation sourceLocation);

  public abstract DecisionKey getDecisionKey(Variable key, String name, String comment, URI uri);

  public abstract DecisionKey getDecisionKey(Variable key, String name, String comment, SourceLocation sourceLocation);

  public abstract DecisionKey getDecisionKey(Variable key, String name, String comment);

  public abstract TestCondition getTestCondition(String condition, boolean negated, SourceLocation sourceLocation);

  public abstract TestCondition getTestCondition(String condition, boolean negated);

  /**
   * These are the only factory methods that declare the checked ExpressionException, so callers
   * that pass date text must handle or propagate it.
   */
  public abstract DateConstant getDateConstant(String value) throws ExpressionException;

  public abstract DateConstant getDateConstant(String value, SourceLocation sourceLocation) throws ExpressionException;
}
