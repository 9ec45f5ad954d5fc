/*
 * Builds ranges of the boolean, integer, real, date, alphanumeric, string, enumerated and
 * categorical kinds by turning caller arguments into calls on the package-private range
 * constructors. Instance methods share one TypeContext and one ExpressionFactory. Most range
 * constructors receive the context. The factory first turns raw values such as longs, doubles,
 * strings, booleans or item indices into constant expressions, which then become bounds or
 * elements. Bracket characters become open or closed flags through isRoundBracket. Two static
 * helpers rebuild an integer or real range from an existing one and take the context from that
 * range rather than from a factory instance.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.AlphaNumericConstant;
import com.ellelin.decmethod.expression.BooleanConstant;
import com.ellelin.decmethod.expression.DateConstant;
import com.ellelin.decmethod.expression.DefaultExpressionFactory;
import com.ellelin.decmethod.expression.ExpressionException;
import com.ellelin.decmethod.expression.ExpressionFactory;
import com.ellelin.decmethod.expression.IntegerConstant;
import com.ellelin.decmethod.expression.RealConstant;
import com.ellelin.decmethod.type.AlphaNumericType;
import com.ellelin.decmethod.type.CategoricalType;
import com.ellelin.decmethod.type.EnumeratedType;
import com.ellelin.decmethod.type.TypeContext;

import java.util.ArrayList;
import java.util.List;

/**
 * default implementation of RangeFactory interface
 * 
 */
public class DefaultRangeFactory implements RangeFactory {

	 /**
	  * Passed to the boolean, numeric, date, alphanumeric and string ranges and to the default and
	  * negated enumerated ranges. The plain enumerated and categorical builders take only their
	  * type.
	  */
	 private TypeContext typeContext;
     /**
      * Turns raw values into constant expressions for bounds and element lists. Only the overloads
      * taking longs, doubles, strings, booleans or int indices call it.
      */
     private ExpressionFactory expressionFactory;
	 
     /**
      * builds a new integer range with the given bounds in the context of the given range;
      * ranges of other implementations are returned unchanged
      */
     public static IntegerRange modifyIntegerRange(IntegerRange range, boolean leftBoundOpen,
                                                   long lowerBound, long upperBound,
                                                   boolean rightBoundOpen, boolean negated) {
             // Starts as the input, so a null range or any implementation other than
             // IntegerRangeImpl comes back unchanged, and all the bound and flag arguments are
             // then ignored.
             IntegerRange newRange = range;
             if (range instanceof IntegerRangeImpl) {
                     // The context comes from the existing range through its protected getContext,
                     // which same-package code may call, so no DefaultRangeFactory instance is
                     // needed.
                     TypeContext context = ((IntegerRangeImpl) range).getContext();
                     // A fresh DefaultExpressionFactory over that context builds the two bound
                     // constants.
                     ExpressionFactory factory = new DefaultExpressionFactory(context);
                     // The rebuilt range has no source location, and the seven-argument
                     // constructor sets its universe and empty flags to false whatever the old
                     // range had.
                     newRange = new IntegerRangeImpl(context, leftBoundOpen, factory.getIntegerConstant(lowerBound), factory.getIntegerConstant(upperBound), rightBoundOpen, negated, null);
             }
             return newRange;
     }

     /**
      * builds a new real range with the given bounds in the context of the given range;
      * ranges of other implementations are returned unchanged
      */
     public static RealRange modifyRealRange(RealRange range, boolean leftBoundOpen,
                                             double lowerBound, double upperBound,
                                             boolean rightBoundOpen, boolean negated) {
             // Same steps as modifyIntegerRange but with real constants; a null input or any
             // implementation other than RealRangeImpl is returned as given.
             RealRange newRange = range;
             if (range instanceof RealRangeImpl) {
                     TypeContext context = ((RealRangeImpl) range).getContext();
                     ExpressionFactory factory = new DefaultExpressionFactory(context);
                     newRange = new RealRangeImpl(context, leftBoundOpen, factory.getRealConstant(lowerBound), factory.getRealConstant(upperBound), rightBoundOpen, negated, null);
             }
             return newRange;
     }

     /**
      * Only '(' or ')' mark an open bound, and any other character, such as '[' or ']', gives a
      * closed bound. For example, lbrc '(' and rbrc ']' over 1 and 5 give a left-open,
      * right-closed range (1, 5].
      */
     private static boolean isRoundBracket(char c) {
		return (c == '(') || (c == ')');
	}

	public DefaultRangeFactory(TypeContext typeContext, ExpressionFactory expressionFactory) {
		this.typeContext = typeContext;
		this.expressionFactory = expressionFactory;
	}
	
	//boolean ranges
	
	public BooleanRange getBooleanRange(BooleanConstant cnst, SourceLocation location) {
		return new BooleanRangeImpl(typeContext, cnst, location);
	}

	public BooleanRange getBooleanRange(boolean value, SourceLocation location) {
		// The expression factory first wraps the primitive value as a BooleanConstant.
		return new BooleanRangeImpl(typeContext, expressionFactory.getBooleanConstant(value), location);
	}

	public BooleanRange getEmptyBooleanRange() {
		// Passes a null constant, and this two-argument constructor takes no source location.
		return new BooleanRangeImpl(typeContext, null);
	}

	//integer ranges

	public IntegerRange getIntegerRange(boolean leftBoundOpen, IntegerConstant lowerBound, IntegerConstant upperBound, boolean rightBoundOpen, boolean negated) {
		// The seven-argument IntegerRangeImpl constructor sets universe and empty to false, and
		// the bounds are stored as given.
		return new IntegerRangeImpl(typeContext, leftBoundOpen, lowerBound, upperBound, rightBoundOpen, negated, null);
	}

	public IntegerRange getIntegerRange(char lbrc, IntegerConstant lowerBound, IntegerConstant upperBound, char rbrc, boolean negated, SourceLocation location) {
		// Open or closed flags come from the bracket characters, and the source location is kept
		// for this range.
		return new IntegerRangeImpl(typeContext, isRoundBracket(lbrc), lowerBound, upperBound, isRoundBracket(rbrc), negated, location);
	}

	public IntegerRange getIntegerRange(char lbrc, IntegerConstant lowerBound, IntegerConstant upperBound, char rbrc, boolean negated) {
		return new IntegerRangeImpl(typeContext, isRoundBracket(lbrc), lowerBound, upperBound, isRoundBracket(rbrc), negated, null);
	}

	public IntegerRange getIntegerRange(boolean leftBoundOpen, long lowerBound, long upperBound, boolean rightBoundOpen, boolean negated) {
		// Both longs become IntegerConstants through the expression factory, the lower bound
		// first.
		return new IntegerRangeImpl(typeContext, leftBoundOpen, expressionFactory.getIntegerConstant(lowerBound), expressionFactory.getIntegerConstant(upperBound), rightBoundOpen, negated, null);
	}
	
	public IntegerRange getDefaultIntegerRange(SourceLocation location) {
		// Default range: it has no bounds and no children, and isDefault reports it.
		return new IntegerRangeImpl(typeContext, location);
	}

	public IntegerRange getEmptyIntegerRange() {
		// The arguments after rightBoundOpen are universe=false, empty=true and negated=false.
		// Both bounds are null, so the range has no child constants and prints as [null, null].
		return new IntegerRangeImpl(typeContext, false, null, null, false, false, true, false, null);
	}

	public IntegerRange getUniversumIntegerRange() {
		// The flags are swapped to universe=true and empty=false. With null bounds, only
		// isUniverse marks the range as covering everything.
		return new IntegerRangeImpl(typeContext, false, null, null, false, true, false, false, null);
	}

	//real ranges

	public RealRange getRealRange(char lbrc, RealConstant lowerBound, RealConstant upperBound, char rbrc, boolean negated, SourceLocation location) {
		return new RealRangeImpl(typeContext, isRoundBracket(lbrc), lowerBound, upperBound, isRoundBracket(rbrc), negated, location);
	}

	public RealRange getRealRange(char lbrc, RealConstant lowerBound, RealConstant upperBound, char rbrc, boolean negated) {
		return new RealRangeImpl(typeContext, isRoundBracket(lbrc), lowerBound, upperBound, isRoundBracket(rbrc), negated, null);
	}

	public RealRange getRealRange(boolean leftBoundOpen, RealConstant lowerBound, RealConstant upperBound, boolean rightBoundOpen, boolean negated) {
		return new RealRangeImpl(typeContext, leftBoundOpen, lowerBound, upperBound, rightBoundOpen, negated, null);
	}

	public RealRange getRealRange(boolean leftBoundOpen, double lowerBound, double upperBound, boolean rightBoundOpen, boolean negated) {
		// The expression factory wraps both doubles as RealConstants before the range is built.
		return new RealRangeImpl(typeContext, leftBoundOpen, expressionFactory.getRealConstant(lowerBound), expressionFactory.getRealConstant(upperBound), rightBoundOpen, negated, null);
	}
	
	public RealRange getDefaultRealRange(SourceLocation location) {
		return new RealRangeImpl(typeContext, location);
	}

	public RealRange getEmptyRealRange() {
		// Uses the same null bounds and argument pattern as getEmptyIntegerRange; the universe
		// variant below swaps the two flags as the integer one does.
		return new RealRangeImpl(typeContext, false, null, null, false, false, true, false, null);
	}

	public RealRange getUniversumRealRange() {
		return new RealRangeImpl(typeContext, false, null, null, false, true, false, false, null);
	}

	//date ranges

	public DateRange getDateRange(char lbrc, DateConstant lowerBound, DateConstant upperBound, char rbrc, boolean negated, SourceLocation location) {
		return new DateRangeImpl(typeContext, isRoundBracket(lbrc), lowerBound, upperBound, isRoundBracket(rbrc), negated, location);
	}

	public DateRange getDateRange(char lbrc, DateConstant lowerBound, DateConstant upperBound, char rbrc, boolean negated) {
		return new DateRangeImpl(typeContext, isRoundBracket(lbrc), lowerBound, upperBound, isRoundBracket(rbrc), negated, null);
	}

	public DateRange getDateRange(boolean leftBoundOpen, DateConstant lowerBound, DateConstant upperBound, boolean rightBoundOpen, boolean negated) {
		return new DateRangeImpl(typeContext, leftBoundOpen, lowerBound, upperBound, rightBoundOpen, negated, null);
	}

	public DateRange getDateRange(boolean leftBoundOpen, String lowerBound, String upperBound, boolean rightBoundOpen, boolean negated) throws ExpressionException {
		// Each string becomes a DateConstant through the expression factory, the lower bound
		// first. If converting the lower bound throws ExpressionException, the upper bound is
		// never converted and no range is built.
		return new DateRangeImpl(typeContext, leftBoundOpen, expressionFactory.getDateConstant(lowerBound), expressionFactory.getDateConstant(upperBound), rightBoundOpen, negated, null);
	}
	
	public DateRange getDefaultDateRange(SourceLocation location) {
		return new DateRangeImpl(typeContext, location);
	}

	public DateRange getEmptyDateRange() {
		// Empty and universe date ranges repeat the integer argument pattern with null bounds.
		return new DateRangeImpl(typeContext, false, null, null, false, false, true, false, null);
	}

	public DateRange getUniversumDateRange() {
		return new DateRangeImpl(typeContext, false, null, null, false, true, false, false, null);
	}

	//alphanumeric ranges

	public AlphaNumericRange getAlphaNumericRange(AlphaNumericType type, boolean leftBoundOpen, AlphaNumericConstant lowerBound, AlphaNumericConstant upperBound, boolean rightBoundOpen) {
		// Unlike the numeric ranges, alphanumeric ranges carry the given AlphaNumericType and take
		// no negated flag.
		return new AlphaNumericRangeImpl(typeContext, type, leftBoundOpen, lowerBound, upperBound, rightBoundOpen, null);
	}

	public AlphaNumericRange getAlphaNumericRange(AlphaNumericType type, char lbrc, AlphaNumericConstant lowerBound, AlphaNumericConstant upperBound, char rbrc, SourceLocation location) {
		return new AlphaNumericRangeImpl(typeContext, type, isRoundBracket(lbrc), lowerBound, upperBound, isRoundBracket(rbrc), location);
	}

	public AlphaNumericRange getAlphaNumericRange(AlphaNumericType type, boolean leftBoundOpen, AlphaNumericConstant lowerBound, AlphaNumericConstant upperBound, boolean rightBoundOpen, SourceLocation location) {
		return new AlphaNumericRangeImpl(typeContext, type, leftBoundOpen, lowerBound, upperBound, rightBoundOpen, location);
	}

	public AlphaNumericRange getAlphaNumericRange(AlphaNumericType type, char lbrc, AlphaNumericConstant lowerBound, AlphaNumericConstant upperBound, char rbrc ) {
		return new AlphaNumericRangeImpl(typeContext, type, isRoundBracket(lbrc), lowerBound, upperBound, isRoundBracket(rbrc), null);
	}

	public AlphaNumericRange getAlphaNumericRange(AlphaNumericType type, boolean leftBoundOpen, String lowerBound, String upperBound, boolean rightBoundOpen) {
		// Both strings are turned into constants of the given type by the expression factory.
		return new AlphaNumericRangeImpl(typeContext, type, leftBoundOpen, expressionFactory.getAlphaNumericConstant(type, lowerBound), expressionFactory.getAlphaNumericConstant(type, upperBound), rightBoundOpen, null);
	}
	
	public AlphaNumericRange getEmptyAlphaNumericRange(AlphaNumericType type) {
		// Unlike the numeric empty ranges, the bounds are not null: the type's domain minimum
		// serves as both, and the false, true flag pair after rightBoundOpen marks the range as
		// empty.
		return new AlphaNumericRangeImpl(typeContext, type, false, type.getDomainMin(), type.getDomainMin(), false, false, true, null);
	}

	public AlphaNumericRange getUniversumAlphaNumericRange(AlphaNumericType type) {
		// Spans the type's domain minimum to its maximum, and the true, false flag pair marks the
		// range as the universe.
		return new AlphaNumericRangeImpl(typeContext, type, false, type.getDomainMin(), type.getDomainMax(), false, true, false, null);
	}
	
	//string ranges
	
	public StringRange getStringRange( List elements, SourceLocation location ) {
		return new StringRangeImpl( typeContext, elements, location );
	}
	
	public StringRange getStringRange( List elements ) {
		return getStringRange( elements, null );
	}
	
	public StringRange getDefaultStringRange( SourceLocation location ) {
		return new StringRangeImpl( typeContext, location );
	}	

	public StringRange getDefaultStringRange() {
		return getDefaultStringRange( null );
	}
	
	public StringRange getNegatedStringRange( List elements, SourceLocation location ) {
		// The element list comes before the context in this constructor, and the true argument
		// makes the range negated.
		return new StringRangeImpl( elements, typeContext, true, location );
	}
	
	//enumerated ranges
	
	public EnumeratedRange getEnumeratedRange( EnumeratedType type, List elements, SourceLocation location ) {
		// Plain enumerated ranges get only the type; no TypeContext is passed.
		return new EnumeratedRangeImpl( type, elements, location );
	}
	
	public EnumeratedRange getEnumeratedRange( EnumeratedType type, List elements ) {
		return new EnumeratedRangeImpl( type, elements, null );
	}
	
	public EnumeratedRange getEnumeratedRange( EnumeratedType type, int[] elements ) {
		// Each int is an item index that becomes an enumerated constant. Order and duplicates are
		// kept, and an empty array gives the same empty element list as getEmptyEnumeratedRange.
		List elems = new ArrayList();
		for(int i=0; i < elements.length; i++ ) {
			elems.add( expressionFactory.getEnumeratedConstant( type, elements[i] ) );
		}		
		return new EnumeratedRangeImpl( type, elems, null );
	}
	
	public EnumeratedRange getDefaultEnumeratedRange( EnumeratedType type, SourceLocation location ) {
		// A default enumerated range is built without elements.
		return new EnumeratedRangeImpl( type, typeContext, location );
	}	

	public EnumeratedRange getNegatedEnumeratedRange( List elements, EnumeratedType type, SourceLocation location ) {
		// Builds a negated range from the given elements; in this constructor the list comes
		// before the type.
		return new EnumeratedRangeImpl( elements, type, typeContext, true, location );
	}
	
	public EnumeratedRange getEmptyEnumeratedRange( EnumeratedType type ) {
		// Emptiness is shown only by an empty element list, because EnumeratedRangeImpl has no
		// empty flag.
		return new EnumeratedRangeImpl( type, new ArrayList(), null );
	}

	public EnumeratedRange getUniversumEnumeratedRange( EnumeratedType type ) {
		List elems = new ArrayList();
		// The universe lists every item index from 0 to size-1; a type with three items gives
		// constants 0, 1 and 2. A type with no items gives an empty list, the same as the empty
		// range.
		int countElements = type.getItems().size();
		for(int i=0; i < countElements; i++ ) {
			elems.add( expressionFactory.getEnumeratedConstant( type, i ) );
		}		

		return new EnumeratedRangeImpl( type, elems, null );
	}
	
	//categorical ranges
	
	public CategoricalRange getCategoricalRange( CategoricalType type, List elements, SourceLocation location) {
		return new CategoricalRangeImpl( type, elements, location );
	}
	
	public CategoricalRange getCategoricalRange( CategoricalType type, List elements) {
		return new CategoricalRangeImpl( type, elements, null );
	}

	public CategoricalRange getCategoricalRange( CategoricalType type, int[] elements ) {
		// Each int is an item index that becomes a categorical constant, in array order and with
		// duplicates kept.
		List elems = new ArrayList();
		for(int i=0; i < elements.length; i++ ) {
			elems.add( expressionFactory.getCategoricalConstant( type, elements[i] ) );
		}		
		return new CategoricalRangeImpl( type, elems, null );
	}
	
	public CategoricalRange getEmptyCategoricalRange( CategoricalType type ) {
		return new CategoricalRangeImpl( type, new ArrayList<>(), null );
	}

	public CategoricalRange getUniversumCategoricalRange( CategoricalType type ) {
		List elems = new ArrayList();
		// Lists every item index from 0 to size-1, as the enumerated universe does.
		int countElements = type.getItems().size();
		for(int i=0; i < countElements; i++ ) {
			elems.add( expressionFactory.getCategoricalConstant( type, i ) );
		}		

		return new CategoricalRangeImpl( type, elems, null );
	}
	
	public CategoricalRange getCategoricalIntegerRange( List elements, boolean negated, SourceLocation location ) {
		// These three builders create categorical ranges over integer, real or date elements. They
		// use the shared context and take an explicit negated flag, unlike the type-based
		// categorical builders above.
		return new CategoricalIntegerRangeImpl( typeContext, elements, negated, location );
	}
	
	public CategoricalRange getCategoricalRealRange( List elements, boolean negated, SourceLocation location  ) {
		return new CategoricalRealRangeImpl( typeContext, elements, negated, location );
	}
	
	public CategoricalRange getCategoricalDateRange( List elements, boolean negated, SourceLocation location  ) {
		return new CategoricalDateRangeImpl( typeContext, elements, negated, location );
	}
}
