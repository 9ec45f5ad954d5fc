package com.quarilix.util;

import java.util.Vector;

/**
 * This validates a group of ranges or discrete values.
 */
public class NdComparisonGroupValidator
{
    /**
     * Implemented by strongly-typed or generic objects which may
     * be validated as a part of a larger group (by being compared,
     * ordered, and overlapped with other ranges and/or discrete values).
     */
    public interface NdRangeOrDiscreteValue
    {

        /**
         * @return a descriptive string for error reporting purposes.
         */
        String getDescription();

        /**
         * Compares two values.
         * @param x the first value
         * @param y the second value
         * @return a negative value, zero or a positive value as x is
         * less than, equal to or greater than y.
         * @exception NdIncompatibleRangesException if x can't be
         * reliably compared to y (for example, y is of a totally
         * different type than x)
         */
        int compareValues(String x, String y);
    }

    /**
     * Implemented by ranges of a type which can be overlapped for the purposes
     * of validation.  The ranges used to test a given range should be of the
     * same type, or formatted in the same string syntax.
     */
    public interface NdRange extends NdRangeOrDiscreteValue
    {

        /**
         * @return whether or not this range has a lower bound.
         */
        boolean hasLowerBound();

        /**
         * @return whether or not this range has an upper bound.
         */
        boolean hasUpperBound();

        /**
         * @return true if the lower bound is considered inclusive.
         */
        boolean isLowerBoundInclusive();

        /**
         * @return true if the upper bound is considered inclusive.
         */
        boolean isUpperBoundInclusive();

        /**
         * @return the lower bound of this range, as a String.
         * @exception NdBoundNotAvailableException if the lower bound is not available.
         */
        String getLowerBound() throws NdBoundNotAvailableException;

        /**
         * @return the upper bound of this range, as a String.
         * @exception NdBoundNotAvailableException if the upper bound is not available.
         */
        String getUpperBound() throws NdBoundNotAvailableException;
    }

    /**
     * Implemented by discrete values of a type which can be overlapped for
     * the purposes of validation.
     */
    public interface NdDiscreteValue extends NdRangeOrDiscreteValue
    {

        /**
         * @return a string representation of this discrete value, suitable
         * for use in this validation model.
         */
        String getValue();
    }

    public static class NdIncompatibleRangesException extends RuntimeException
    {

        public NdIncompatibleRangesException(String message)
        {
            super(message);
        }
    }

    public static class NdBoundNotAvailableException extends Exception
    {

        public NdBoundNotAvailableException(NdRange range)
        {
            // The message is built from the range description, so a range must be able to describe
            // itself when its bound fails.
            super(NdStrings.formatWithArg("RangeBoundNotAvailable", range
                    .getDescription()));
            this.range = range;
        }

        public NdRange getRange(){
            return range;
        }
        private NdRange range;
    }

    /**
     * An exception indicating that there was a problem while validating a
     * comparison group.  The exception contains all of the errors which
     * were encountered during the validation.
     */
    public static class NdComparisonGroupValidationException extends Exception
    {

        public NdComparisonGroupValidationException()
        {
            super();
            // The header is always the first error, so getErrorCount is at least 1 and a message
            // from the String constructor lists the header before the given error.
            addHeader();
        }

        public NdComparisonGroupValidationException(String firstError)
        {
            super();
            addHeader();
            errors.addElement(firstError);
        }

        public String getMessage()
        {
            // Errors are joined with newlines, the header first; with no errors the result is
            // empty.
            String errorString = new String();
            for (int index = 0; index < errors.size(); ++index)
            {
                if (index == 0)
                {
                    errorString = (String) errors.elementAt(index);
                } else
                {
                    errorString = errorString + "\n"
                            + (String) errors.elementAt(index);
                }
            }


            return errorString;
        }

        /**
         * @return the errors in this exception, as an array of String objects.
         */
        public String[] getErrorStrings()
        {
            String[] errorStrings = new String[errors.size()];
            for (int index = 0; index < errors.size(); ++index)
            {
                errorStrings[index] = (String) errors.elementAt(index);
            }
            return errorStrings;
        }

        /**
         * @return the number of errors in this exception.
         */
        public int getErrorCount(){
            return errors.size();
        }

        /**
         * Adds a discrete value error to this exception.
         *
         * @param discreteValue the discrete value reporting the error.
         * @param discreteValueException the error itself.
         */
        public void addInvalidDiscreteValue(NdDiscreteValue discreteValue,
                                            Exception discreteValueException)
        {
            // Each error becomes a formatted string at once, so the exception keeps only text and
            // holds no reference to the failing value.
            String errorString =
                NdStrings.formatWithTwoArgs(
                    "InvalidDiscreteValue", discreteValue.getDescription(),
                                    discreteValueException.getMessage());
            errors.addElement(errorString);
        }

        /**
         * Adds a range bounds error to this exception.
         *
         * @param range the range reporting the error.
         * @param allowEqual selects the message used for a range whose
         * bounds are both exclusive.
         */
        public void addInvalidRangeBounds(NdRange range, boolean allowEqual)
        {
            String errorString;
            if(allowEqual){
                errorString =
                    NdStrings.formatWithArg(
                            "InvalidRangeBoundsAllowEqual", range.getDescription());
            }else{
                errorString =
                    NdStrings.formatWithArg(
                            "InvalidRangeBounds", range.getDescription());
            }

            errors.addElement(errorString);
        }

        /**
         * Adds an error encountered in testing a range.
         *
         * @param range the range reporting the error.
         * @param rangeException the error itself.
         */
        public void addInvalidRange(NdRange range, Exception rangeException)
        {
            String errorString =
                NdStrings.formatWithTwoArgs(
                    "InvalidRange", range.getDescription(),
                                    rangeException.getMessage());
            errors.addElement(errorString);
        }

        /**
         * Adds a range overlap error to this exception.
         *
         * @param range the range reporting the error.
         * @param otherRange the range that overlaps range.
         */
        public void addRangeOverlapError(
            NdRange range, NdRange otherRange)
        {
            String errorString =
                NdStrings.formatWithTwoArgs(
                    "InvalidRangeOverlap",
                    range.getDescription(),
                    otherRange.getDescription());
            errors.addElement(errorString);
        }

        /**
         * Error indicating that two ranges can't be compared to see if
         * they overlap.
         *
         */
        public void addIncompatibleRangesError(
            NdRange range,
            NdRange otherRange,
            NdIncompatibleRangesException e)
        {
            String errorString =
                NdStrings.formatWithThreeArgs(
                    "IncompatibleRanges",
                    range.getDescription(),
                    otherRange.getDescription(),
                    e.getMessage());
            errors.addElement(errorString);
        }

        ///////////////
        // Private Methods
        ///////////////
        private void addHeader()
        {
            // Added by both constructors, so every instance begins with this header line.
            errors.addElement(
                NdStrings.getString("ComparisonGroupValidationErrorHeader"));
        }

        ///////////////
        // Private Fields
        ///////////////
        private Vector errors = new Vector();
    }
    ///////////////
    // Public Methods
    ///////////////

    /**
     * Specifies whether or not exhaustive range validation should be done.
     * It is false by default.
     * @param validate whether or not to validate exhaustive ranges.
     */
    public void setValidateExhaustiveRanges(boolean validate)
    {
        validateExhaustiveRanges = validate;
    }

    /**
     * Add a range or discrete value. It is usual to call validate() after
     * some or all of the calls to this method.
     * @param entry the range entry to be added.
     */
    public void addRangeOrDiscreteValue(NdRangeOrDiscreteValue entry)
    {
        // Discrete values are stored wrapped as ranges with equal inclusive bounds, so the
        // pairwise checks can treat every entry as an NdRange.
        if(entry instanceof NdDiscreteValue){
            entry = new DiscreteValueRange((NdDiscreteValue)entry);
        }
         entries.addElement(entry);
    }

    public boolean removeRangeOrDiscreteValue(NdRangeOrDiscreteValue entry)
    {
        // Wrapped entries are unwrapped before the comparison, so the caller can remove using the
        // same object it added; only the first match is removed.
        for(int i=0;i < entries.size();i++)
        {
            Object item = entries.elementAt(i);
            if(item instanceof DiscreteValueRange){
                item = ((DiscreteValueRange)item).getDiscreteValue();
            }
            if(entry.equals(item)){
                entries.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears all ranges and values on this validator.
     */
    public void clear(){
        entries.removeAllElements();
    }

    /**
     * Validate the consistency of this validator.
     * This method performs the following actions.
     * <ul>
     * <li>Validate each individual discrete value.
     * <li>Validate each individual range.
     * <li>Validate the "overlap" of each individual range/discrete value.
     * <li>Optionally validate that the ranges/discrete values exhaust the possible values.
     * </ul>
     *@exception NdComparisonGroupValidationException if there is any problem with the comparison group.
     */
    public void validate() throws NdComparisonGroupValidationException
    {
        NdComparisonGroupValidationException exception = null;

        // An empty group always passes.
        if(entries.size() == 0){
            return;
        }

        // Single-entry checks all run before any throw, so every bad entry is reported together.
        for(int i=0;i < entries.size();i++){
            NdRangeOrDiscreteValue entry = (NdRangeOrDiscreteValue)entries.elementAt(i);
            // Stored entries are never bare NdDiscreteValue objects because of the wrapping in
            // addRangeOrDiscreteValue, except where the entry implements both interfaces; so
            // single discrete values normally go to validateRange.
            if(entry instanceof NdDiscreteValue){
                exception = validateDiscreteValue((NdDiscreteValue)entry,exception);
            }else{
                exception = validateRange((NdRange)entry,exception);
            }
        }
        // Pairwise checks run only when every entry is valid alone, because overlap tests read
        // bounds that may be missing or incomparable.
        if(exception != null){
            throw exception;
        }

        // We're done with the lowest atomic case, now do a pair-wise test
        for(int i=0;i < entries.size();i++){
            for(int j=i+1;j < entries.size();j++){
                NdRange left = (NdRange)entries.elementAt(i);
                NdRange right = (NdRange)entries.elementAt(j);
                // The error count before the first direction is saved so the reverse direction
                // runs only when the first found nothing, which keeps one overlap from being
                // reported twice.
                int expectedErrorCount = (exception == null) ? 0 : exception.getErrorCount();

                // Each ordered direction catches a different overlap shape, so both are tried;
                // e.g. [1,5] against [2,3] is only caught with [1,5] first.
                exception = checkRangeOverlap(
                    left,right,exception);
                // Check the reverse order only if no overlap was reported
                if(expectedErrorCount == (exception == null ? 0 : exception.getErrorCount()))
                {
                    exception = checkRangeOverlap(
                        right,left,exception);
                }
            }
        }

        if(validateExhaustiveRanges){
            exception = checkExhaustive(exception);
        }

        if(exception != null){
            throw exception;
        }
    }

    /**
     * Comparing a value with itself checks that the value can be parsed and compared; the result
     * is ignored.
     */
    private NdComparisonGroupValidationException validateDiscreteValue(
        NdDiscreteValue discreteValue,NdComparisonGroupValidationException exception)
    {
        try{
            String value = discreteValue.getValue();
            discreteValue.compareValues(value,value);
        }catch(Exception e){
            exception = ensureException(exception);
            exception.addInvalidDiscreteValue(discreteValue,e);
        }
        return exception;
    }

    private NdComparisonGroupValidationException validateRange(
        NdRange range,NdComparisonGroupValidationException exception)
    {
        try
        {
            // A range with no upper bound is assumed to have a lower one; a range with neither
            // bound throws NdBoundNotAvailableException and is reported as an invalid range.
            if (!range.hasUpperBound())
            {
                range.compareValues(range.getLowerBound(), range.getLowerBound());
            }else if (!range.hasLowerBound())
            {

                range.compareValues(range.getUpperBound(), range.getUpperBound());
            }else
            {
                int boundsCompare = range.compareValues(range.getLowerBound(), range.getUpperBound());
                // With at least one inclusive bound, equal bounds are valid, e.g. [3,3]; only
                // lower greater than upper fails.
                if (range.isLowerBoundInclusive() || range.isUpperBoundInclusive())
                {
                    if (boundsCompare > 0)
                    {
                        exception = ensureException(exception);
                        exception.addInvalidRangeBounds(range, false);
                    }

                } else
                {

                    // With both bounds exclusive, equal bounds leave no values, e.g. (3,3), so
                    // equality also fails.
                    if (boundsCompare >= 0)
                    {
                        exception = ensureException(exception);
                        exception.addInvalidRangeBounds(range, true);
                    }


                }
            }

        }catch(Exception e){
            exception = ensureException(exception);
            exception.addInvalidRange(range,e);
        }
        return exception;
    }

    /**
     * Checks whether secondRange overlaps firstRange and reports the first
     * overlap found.
     */
    private NdComparisonGroupValidationException checkRangeOverlap(
        NdRange firstRange,
        NdRange secondRange,
        NdComparisonGroupValidationException exception)
    {
        try
        {
            // Two ranges that are both unbounded below always share low values, so they overlap.
            if (!firstRange.hasLowerBound() && !secondRange.hasLowerBound())
            {
                exception = ensureException(exception);
                exception.addRangeOverlapError(secondRange, firstRange);
                return exception;
            }
            if (!firstRange.hasLowerBound()){
                // The first range runs up to its upper bound; the second overlaps it if its lower
                // bound is below that, or equal with both ends inclusive, e.g. (..,5] and [5,..).
                int compareResult = firstRange.compareValues(secondRange.getLowerBound(), firstRange.getUpperBound());
                if ((compareResult < 0) || (firstRange.isUpperBoundInclusive() && secondRange.isLowerBoundInclusive() && (compareResult == 0)))
                {
                    exception = ensureException(exception);
                    exception.addRangeOverlapError(secondRange, firstRange);
                    return exception;
                }
            
            } else
            if (!secondRange.hasLowerBound())
            {

                // Same test with the roles swapped: the first range's lower bound against the
                // second range's upper bound.
                int compareResult = firstRange.compareValues(firstRange.getLowerBound(), secondRange.getUpperBound());
                if ((compareResult < 0) || (secondRange.isUpperBoundInclusive() && firstRange.isLowerBoundInclusive() && (compareResult == 0)))
                {
                    exception = ensureException(exception);
                    exception.addRangeOverlapError(secondRange, firstRange);
                    return exception;
                }

            }
            
            // Two ranges that are both unbounded above always overlap.
            if (!firstRange.hasUpperBound() && !secondRange.hasUpperBound())
            {
                exception = ensureException(exception);
                exception.addRangeOverlapError(secondRange, firstRange);
                return exception;
            }
            
            if (!firstRange.hasUpperBound())
            {

                // The first range runs from its lower bound upward; the second overlaps if its
                // upper bound is above that, or equal with both ends inclusive.
                int resultCompare = firstRange.compareValues(secondRange.getUpperBound(), firstRange.getLowerBound());
                if (resultCompare > 0 || (firstRange.isLowerBoundInclusive() && secondRange.isUpperBoundInclusive() && (resultCompare == 0)))
                {
                    exception = ensureException(exception);
                    exception.addRangeOverlapError(secondRange, firstRange);
                    return exception;
                }
                
            } else
            if (!secondRange.hasUpperBound()){

                int resultCompare = firstRange.compareValues(firstRange.getUpperBound(), secondRange.getLowerBound());
                if (resultCompare > 0 || (firstRange.isUpperBoundInclusive() && secondRange.isLowerBoundInclusive() && (resultCompare == 0)))
                {
                    exception = ensureException(exception);
                    exception.addRangeOverlapError(secondRange, firstRange);
                    return exception;
                }
            }
            
            // A half-open pair that got past the tests above doesn't overlap; the rest of the
            // checks need all four bounds.
            if (!firstRange.hasLowerBound() || !firstRange.hasUpperBound() || !secondRange.hasLowerBound() || !secondRange.hasUpperBound())
            {
                return exception;
            }else
            {
                {

                    // Tests whether the second range's lower bound falls strictly inside the first
                    // range, e.g. [1,5] and [3,8].
                    int resultCompare = firstRange.compareValues(secondRange.getLowerBound(), firstRange.getLowerBound());
                    if (resultCompare > 0 && firstRange.compareValues(secondRange.getLowerBound(), firstRange.getUpperBound()) < 0)
                    {
                        exception = ensureException(exception);
                        exception.addRangeOverlapError(secondRange, firstRange);
                        return exception;
                    }
                    // Equal lower bounds overlap when both are inclusive, e.g. [1,2] and [1,3], or
                    // when neither range is a single point, e.g. (1,2] and [1,3]; [1,1] and (1,3)
                    // pass here.
                    if (resultCompare == 0 && ((firstRange.isLowerBoundInclusive() && secondRange.isLowerBoundInclusive())
                            || (firstRange.compareValues(firstRange.getLowerBound(), firstRange.getUpperBound()) < 0
                                && firstRange.compareValues(secondRange.getLowerBound(), secondRange.getUpperBound()) < 0)))
                    {
                        exception = ensureException(exception);
                        exception.addRangeOverlapError(secondRange, firstRange);
                        return exception;
                    }
                    // Touching ends, e.g. [1,3] and [3,5], overlap only when both touching bounds
                    // are inclusive.
                    if (firstRange.isUpperBoundInclusive() && secondRange.isLowerBoundInclusive() && firstRange.compareValues(secondRange.getLowerBound(), firstRange.getUpperBound()) == 0)
                    {
                        exception = ensureException(exception);
                        exception.addRangeOverlapError(secondRange, firstRange);
                        return exception;
                    }

                    // Mirror of the lower-bound tests: the second range's upper bound strictly
                    // inside the first range.
                    resultCompare = firstRange.compareValues(secondRange.getUpperBound(), firstRange.getUpperBound());
                    if (resultCompare < 0 && firstRange.compareValues(secondRange.getUpperBound(), firstRange.getLowerBound()) > 0)
                    {
                        exception = ensureException(exception);
                        exception.addRangeOverlapError(secondRange, firstRange);
                        return exception;
                    }
                    if (resultCompare == 0 && firstRange.isUpperBoundInclusive() && secondRange.isUpperBoundInclusive())
                    {
                        exception = ensureException(exception);
                        exception.addRangeOverlapError(secondRange, firstRange);
                        return exception;
                    }
                    
                    if (firstRange.isLowerBoundInclusive() && secondRange.isUpperBoundInclusive() && firstRange.compareValues(secondRange.getUpperBound(), firstRange.getLowerBound()) == 0)
                    {
                        exception = ensureException(exception);
                        exception.addRangeOverlapError(secondRange, firstRange);
                        return exception;
                    }
                }

            }

        }catch(NdIncompatibleRangesException e){
            exception = ensureException(exception);
            exception.addIncompatibleRangesError(firstRange,secondRange,e);
        }catch(NdBoundNotAvailableException e1){
            exception = ensureException(exception);
            exception.addInvalidRange(e1.getRange(),e1);
        }
        return exception;
    }

    /**
     * Returns the accumulated exception unchanged, so turning on exhaustive validation adds no
     * errors.
     */
    private NdComparisonGroupValidationException checkExhaustive(NdComparisonGroupValidationException exception)
    {
        // No exhaustive checks are performed
        return exception;
    }

    /**
     * The exception is created only when the first error is found; null means no errors so far.
     */
    private NdComparisonGroupValidationException ensureException(NdComparisonGroupValidationException exception)
    {
        if(exception == null){
            exception = new NdComparisonGroupValidationException();
        }
        return exception;
    }

    /**
     * Presents one discrete value as a range whose bounds are both that value, inclusive.
     */
    private static class DiscreteValueRange implements NdRange,NdDiscreteValue
    {
        public DiscreteValueRange(NdDiscreteValue disValue)
        {
            this.value = disValue;
        }
        public String getLowerBound() throws NdBoundNotAvailableException {
            return value.getValue();
        }

        public boolean hasLowerBound() {
             return true;
        }

        public boolean isLowerBoundInclusive() {
            return true;
        }

        public String getUpperBound() throws NdBoundNotAvailableException {
            return value.getValue();
        }

        public boolean hasUpperBound() {
            return true;
        }

        public boolean isUpperBoundInclusive() {
            return true;
        }

        public int compareValues(String value1, String value2) {
            return value.compareValues(value1,value2);
        }

        public String getDescription() {
            return value.getDescription();
        }

        public String getValue() {
            return value.getValue();
        }

        NdDiscreteValue getDiscreteValue()
        {
            return value;
        }
        private NdDiscreteValue value;
    }

    ///////////////
    // Fields
    ///////////////
    Vector entries = new Vector();
    /**
     * Exhaustive checking is off unless setValidateExhaustiveRanges(true) is called.
     */
    boolean validateExhaustiveRanges = false;
}
