package com.ellelin.decmethod.range;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.AlphaNumericConstant;
import com.ellelin.decmethod.expression.BooleanConstant;
import com.ellelin.decmethod.expression.DateConstant;
import com.ellelin.decmethod.expression.ExpressionException;
import com.ellelin.decmethod.expression.IntegerConstant;
import com.ellelin.decmethod.expression.RealConstant;
import com.ellelin.decmethod.type.AlphaNumericType;
import com.ellelin.decmethod.type.CategoricalType;
import com.ellelin.decmethod.type.EnumeratedType;

import java.util.List;

/**
 * Factory for every kind of range in a decision method. Overloads without a source location create
 * ranges that carry no location; the OPEN and CLOSED constants repeat those of SingleRange, so
 * true always means an open bound here.
 */
public interface RangeFactory {
    /**
     * Convenience constant: <code>true</code>, indicating when a bound is open
     */
    public final static boolean OPEN = SingleRange.OPEN;

    /**
     * Convenience constant: <code>false</code>, indicating when a bound is closed
     */
    public final static boolean CLOSED = SingleRange.CLOSED;

    /**
     * Creates new boolean range from boolean type constant, if null -- default range will be created
     * @param value - boolean constant
     * @param sourceLocation - source location of range
     * @return new created boolean range
     */
    public BooleanRange getBooleanRange(BooleanConstant value, SourceLocation sourceLocation);

    /**
     * Creates new boolean range from primitive boolean value
     * @param value - boolean value
     * @param sourceLocation - source location of range
     * @return new created boolean range
     */
    public BooleanRange getBooleanRange(boolean value, SourceLocation sourceLocation);

    /**
     * Gets Empty Boolean Range
     * @return Empty Boolean Range
     */
    public BooleanRange getEmptyBooleanRange();

    /**
         * Creates new integer range from specified arguments
         * @param leftBracket - left bracket (for Java-style integer ranges always '[')
         * @param lb - left bound
         * @param rb - right bound
         * @param rightBracket - right bracket (for Java-style integer ranges always ']')
         * @param negated - boolean flag which shows whether range should be negated or not
         * @param sourceLocation - source location of range
         * @return new created integer range
         */
    public IntegerRange getIntegerRange(char leftBracket, IntegerConstant lb, IntegerConstant rb, char rightBracket, boolean negated, SourceLocation sourceLocation);

    /**
     * Creates new integer range from specified arguments
     * @param leftBracket - left bracket (for Java-style integer ranges always '[')
     * @param lb - left bound
     * @param rb - right bound
     * @param rightBracket - right bracket (for Java-style integer ranges always ']')
     * @param negated - boolean flag which shows whether range should be negated or not
     * @return new created integer range
     */
    public IntegerRange getIntegerRange(char leftBracket, IntegerConstant lb, IntegerConstant rb, char rightBracket, boolean negated);

    /**
     * Creates new integer range from specified arguments
     * @param leftBoundOpen - boolean flag which shows whether left bound is open or not
     * @param lb - left bound
     * @param rb - right bound
     * @param rightBoundOpen - boolean field which shows whether right bound is open or not
     * @param negated - boolean flag which shows whether range should be negated or not
     * @return new created integer range
     */
    public IntegerRange getIntegerRange(boolean leftBoundOpen, long lb, long rb, boolean rightBoundOpen, boolean negated);

    /**
     * Creates new default integer range from specified source location
     * @param sourceLocation - source location of range
     * @return new created default integer range
     */
    public IntegerRange getDefaultIntegerRange(SourceLocation sourceLocation);

    /**
     * Creates new empty integer range
     * @return new created empty integer range
     */
    public IntegerRange getEmptyIntegerRange();

    /**
     * Creates new universum (maximal possible integer range)
     * @return new created universum (maximal possible integer range)
     */
    public IntegerRange getUniversumIntegerRange();

    /**
     * Creates a new real range from type constants of bounds etc
     * @param leftBracket - left bracket ('[' or '(' only)
     * @param lb - left bound (type constant)
     * @param rb - right bound (type constant)
     * @param rightBracket - right bracket (']' or ')')
     * @param negated - boolean flag which shows whether range should be negated or not
     * @param sourceLocation - source location of range
     * @return new created real range
     */
    public RealRange getRealRange(char leftBracket, RealConstant lb, RealConstant rb, char rightBracket, boolean negated, SourceLocation sourceLocation);

    /**
     * shortcut version of <code>getRealRange(char leftBracket, RealConstant lb, RealConstant rb,
     *  char rightBracket, boolean negated, null sourceLocation)</code>
     * @param leftBracket - left bracket ('[' or '(' only)
     * @param lb - left bound (type constant)
     * @param rb - right bound (type constant)
     * @param rightBracket - right bracket (']' or ')')
     * @param negated - boolean flag which shows whether range should be negated or not
     * @return new created real range
     */
    public RealRange getRealRange(char leftBracket, RealConstant lb, RealConstant rb, char rightBracket, boolean negated);

    /**
     * Creates new real range from type constants of bounds etc
     * @param leftBoundOpen - boolean flag which shows whether left bound is open or not
     * @param lb - left bound (type constant)
     * @param rb - right bound (type constant)
     * @param rightBoundOpen - boolean flag which shows whether right bound is open or not
     * @param negated - boolean flag which shows whether range should be negated or not
     * @return new created real range
     */
    public RealRange getRealRange(boolean leftBoundOpen, RealConstant lb, RealConstant rb, boolean rightBoundOpen, boolean negated);

    /**
     * Creates new real range from primitive double values
     * @param leftBoundOpen - boolean flag which shows whether left bound is open or not
     * @param lb - left bound
     * @param rb - right bound
     * @param rightBoundOpen - boolean field which shows whether right bound is open or not
     * @param negated - boolean flag which shows whether range should be negated or not
     * @return new created real range
     */
    public RealRange getRealRange(boolean leftBoundOpen, double lb, double rb, boolean rightBoundOpen, boolean negated);

    /**
     * Creates new default real range
     * @param sourceLocation - source location of range
     * @return new created real default range
     */
    public RealRange getDefaultRealRange(SourceLocation sourceLocation);

    /**
     * Creates new empty real range
     * @return new created empty real range
     */
    public RealRange getEmptyRealRange();

    /**
     * Creates new universum (maximal possible real range)
     * @return new created universum (maximal possible real range)
     */
    public RealRange getUniversumRealRange();

    /**
     * Creates new date range from bounds constants, left and right brackets
     * @param leftBracket '[' or '('
     * @param lb - left bound
     * @param rb - right bound
     * @param rightBracket ']' or ')'
     * @param negated - boolean flag which shows whether range should be negated or not
     * @param sourceLocation - source location
     * @return new date range
     */
    public DateRange getDateRange(char leftBracket, DateConstant lb, DateConstant rb, char rightBracket, boolean negated, SourceLocation sourceLocation);

    /**
     * shortcut version of <code>getDateRange(char leftBracket, DateConstant lb, DateConstant rb, char rightBracket, boolean negated, SourceLocation sourceLocation)</code>
     * sourceLocation is set to null
     * @param leftBracket '[' or '('
     * @param lb - left bound
     * @param rb - right bound
     * @param rightBracket ']' or ')'
     * @param negated - boolean flag which shows whether range should be negated or not
     * @return new date range
     */
    public DateRange getDateRange(char leftBracket, DateConstant lb, DateConstant rb, char rightBracket, boolean negated);

    /**
     * Creates new date range from date constants of bounds etc
     * @param leftBoundOpen - boolean flag which shows whether left bound is open or not
     * @param lb - left bound (date constant)
     * @param rb - right bound (date constant)
     * @param rightBoundOpen - boolean flag which shows whether right bound is open or not
     * @param negated - boolean flag which shows whether range should be negated or not
     * @return new created date range
     */
    public DateRange getDateRange(boolean leftBoundOpen, DateConstant lb, DateConstant rb, boolean rightBoundOpen, boolean negated);

    /**
     * Creates new date range from string objects of bounds etc
     * @param leftBoundOpen - boolean flag which shows whether left bound is open or not
     * @param lb - left bound (string)
     * @param rb - right bound (string)
     * @param rightBoundOpen - boolean flag which shows whether right bound is open or not
     * @param negated - boolean flag which shows whether range should be negated or not
     * @return new created date range
     */
    public DateRange getDateRange(boolean leftBoundOpen, String lb, String rb, boolean rightBoundOpen, boolean negated) throws ExpressionException;

    /**
     * Creates new default date range
     * @param sourceLocation - source location of range
     * @return new created date default range
     */
    public DateRange getDefaultDateRange(SourceLocation sourceLocation);

    /**
     * Creates new empty date range
     * @return new created empty date range
     */
    public DateRange getEmptyDateRange();

    /**
     * Creates new universum (maximal possible date range)
     * @return new created universum (maximal possible date range)
     */
    public DateRange getUniversumDateRange();

    /**
     * Creates a new alphanumeric range from type constants of bounds etc
     * @param stringType - type of given range
     * @param leftBracket - left bracket ('[' or '(' only)
     * @param lb - left bound (type constant)
     * @param rb - right bound (type constant)
     * @param rightBracket - right bracket (']' or ')')
     * @param sourceLocation - source location of range
     * @return new created alphanumeric range
     */
    public AlphaNumericRange getAlphaNumericRange(AlphaNumericType stringType, char leftBracket, AlphaNumericConstant lb, AlphaNumericConstant rb, char rightBracket, SourceLocation sourceLocation);

    /**
     * Creates a new alphanumeric range from type constants of bounds etc
     * @param stringType - type of given range
     * @param leftBoundOpen - boolean flag which shows whether left bound is open or not
     * @param lb - left bound (type constant)
     * @param rb - right bound (type constant)
     * @param rightBoundOpen - boolean field which shows whether right bound is open or not
     * @param sourceLocation - source location of range
     * @return new created alphanumeric range
     */
    public AlphaNumericRange getAlphaNumericRange(AlphaNumericType stringType, boolean leftBoundOpen, AlphaNumericConstant lb, AlphaNumericConstant rb, boolean rightBoundOpen, SourceLocation sourceLocation);

    /**
     * Creates a new alphanumeric range from type constants of bounds etc
     * @param stringType - type of given range
     * @param leftBracket - left bracket ('[' or '(' only)
     * @param lb - left bound (type constant)
     * @param rb - right bound (type constant)
     * @param rightBracket - right bracket (']' or ')')
     * @return new created alphanumeric range
     */
    public AlphaNumericRange getAlphaNumericRange(AlphaNumericType stringType, char leftBracket, AlphaNumericConstant lb, AlphaNumericConstant rb, char rightBracket);

    /**
     * Creates a new alphanumeric range from type constants of bounds etc
     * @param stringType - type of given range
     * @param leftBoundOpen - boolean flag which shows whether left bound is open or not
     * @param lb - left bound (type constant)
     * @param rb - right bound (type constant)
     * @param rightBoundOpen - boolean field which shows whether right bound is open or not
     * @return new created alphanumeric range
     */
    public AlphaNumericRange getAlphaNumericRange(AlphaNumericType stringType, boolean leftBoundOpen, AlphaNumericConstant lb, AlphaNumericConstant rb, boolean rightBoundOpen);

    /**
     * Creates a new alphanumeric range from string objects of bounds etc
     * @param stringType - alphanumeric type of range
     * @param leftBoundOpen - boolean flag which shows whether left bound is open or not
     * @param lb - left bound (string)
     * @param rb - right bound (string)
     * @param rightBoundOpen - boolean field which shows whether right bound is open or not
     * @return new created alphanumeric range
     */
    public AlphaNumericRange getAlphaNumericRange(AlphaNumericType stringType, boolean leftBoundOpen, String lb, String rb, boolean rightBoundOpen);

    /**
     * Created a new empty alphanumeric range
     * @param stringType - type of given range
     * @return new created empty alphanumeric range
     */
    public AlphaNumericRange getEmptyAlphaNumericRange(AlphaNumericType stringType);

    /**
     * Created a new universum (maximal possible alphanumeric  range)
     * @param stringType - type of given range
     * @return new universum (maximal possible alphanumeric  range)
     */
    public AlphaNumericRange getUniversumAlphaNumericRange(AlphaNumericType stringType);

    /**
     * Creates new string range
     * @param elementList - range elements as list
     * @param sourceLocation - source location of range
     * @return new created string range with given elements
     */
    public StringRange getStringRange(List elementList, SourceLocation sourceLocation);

    /**
     * Creates list of elements as StringConstants from specified List and then calls getStringRange(List stringConstants, SourceLocation sourceLocation)
     * @param elementList - range elements as list
     * @return new created string range with given elements
     * @see #getStringRange(List,com.ellelin.decmethod.SourceLocation)
     */
    public StringRange getStringRange(List elementList);

    /**
     * Creates new default string range
     * @param sourceLocation - source location of range
     * @return new created default string range
     */
    public StringRange getDefaultStringRange(SourceLocation sourceLocation);

    /**
     * shortcut for <code>getDefaultStringRange(null)</code>
     * @return new created default string range
     */
    public StringRange getDefaultStringRange();

    /**
     * Creates new negated string range
     * @param elementList - range elements as list
     * @param sourceLocation - source location of range
     * @return new created negated string range
     */
    public StringRange getNegatedStringRange(List elementList, SourceLocation sourceLocation);

    /* enumerated range */

    /**
     * Creates an enumerated range from a list of enumerated constants and establishes the indicated enumerated type for the resulted range
     * Actually this method should be used to create ranges from parser
     * @param enumeratedType - enumerated type of range
     * @param elementList - range elements as list
     * @param sourceLocation - source location of range
     * @return new created enumerated range
     */
    public EnumeratedRange getEnumeratedRange(EnumeratedType enumeratedType, List elementList, SourceLocation sourceLocation);

    /**
     * Creates an enumerated range from a list of enumerated constants and establishes the indicated enumerated type for the resulted range
     * Actually this method should be used to create ranges from parser
     * Equivalent of <code>getEnumeratedRange(EnumeratedType enumeratedType, List elementList, null)</code>
     * @param enumeratedType - enumerated type of range
     * @param elementList - range elements as list
     * @return new created enumerated range
     * @see #getEnumeratedRange(EnumeratedType,List,com.ellelin.decmethod.SourceLocation)
     */
    public EnumeratedRange getEnumeratedRange(EnumeratedType enumeratedType, List elementList);

    /**
     * Creates an EnumeratedRange from an array of ordinals of enumerated constants and establishes the indicated enumerated type for the resulted range
     * No source location is explicitly given to the range obtained
     * @param enumeratedType - enumerated type of range
     * @param elements - range elements as array of ordinals of enumerated constants
     * @return new created enumerated range
     * @see #getEnumeratedRange(EnumeratedType,List,com.ellelin.decmethod.SourceLocation)
     */
    public EnumeratedRange getEnumeratedRange(EnumeratedType enumeratedType, int[] elements);

    /**
     * Creates an EnumeratedRange default range and establishes the indicated enumerated type for the resulted range
     * @param enumeratedType - enumerated type of range
     * @param sourceLocation - source location of range
     * @return new created enumerated range
     */
    public EnumeratedRange getDefaultEnumeratedRange(EnumeratedType enumeratedType, SourceLocation sourceLocation);

    /**
     * Creates an enumerated negated range from a list of items and establishes the indicated enumerated type for the resulted range
     * Actually this method should be used to create negated ranges from parser
     * @param elementList - range elements as list
     * @param enumeratedType - enumerated type of range
     * @param sourceLocation - source location of range
     * @return new created enumerated range
     */
    public EnumeratedRange getNegatedEnumeratedRange(List elementList, EnumeratedType enumeratedType, SourceLocation sourceLocation);

    /**
     * Returns the range of the given enumerated type that holds no element.
     */
    public EnumeratedRange getEmptyEnumeratedRange(EnumeratedType type);

    /**
     * Returns the range of the given enumerated type that holds every element of that type.
     */
    public EnumeratedRange getUniversumEnumeratedRange(EnumeratedType type);

    /**
     * Creates a categorical range of the given type from a list of elements, recording where the
     * range appears in the source.
     */
    public CategoricalRange getCategoricalRange(CategoricalType type, List elements, SourceLocation sourceLocation);

    /**
     * Same as the three-argument form but with no source location attached.
     */
    public CategoricalRange getCategoricalRange(CategoricalType type, List elementList);

    /**
     * Creates a categorical range of the given type from an array of element ordinals, with no
     * source location attached.
     */
    public CategoricalRange getCategoricalRange(CategoricalType type, int[] elements);

    /**
     * Returns the categorical range of the given type that holds no element.
     */
    public CategoricalRange getEmptyCategoricalRange(CategoricalType type);

    /**
     * Returns the categorical range of the given type that holds every element of that type.
     */
    public CategoricalRange getUniversumCategoricalRange(CategoricalType type);

    /**
     * Creates a categorical range over integer values from the listed elements; negated marks the
     * range as the complement of those elements.
     */
    public CategoricalRange getCategoricalIntegerRange(List elements, boolean negated, SourceLocation sourceLocation);

    /**
     * Creates a categorical range over real values from the listed elements; negated marks the
     * range as the complement of those elements.
     */
    public CategoricalRange getCategoricalRealRange(List elements, boolean negated, SourceLocation sourceLocation);

    /**
     * Creates a categorical range over date values from the listed elements; negated marks the
     * range as the complement of those elements.
     */
    public CategoricalRange getCategoricalDateRange(List elements, boolean negated, SourceLocation sourceLocation);

}
