package com.quarilix.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NdComparisonGroupValidator implements NdRangeSetValidator 
{
	//-----------------------------------------------------------------
	//ATTRIBUTE INSTANCE VARIABLES
	//-----------------------------------------------------------------

	Vector ranges;
	boolean validateExhaustiveRanges;
	boolean validateContainedRanges;
	Hashtable validationExclusions;

	//-----------------------------------------------------------------
	//LOCAL CONSTANTS
	//-----------------------------------------------------------------
	private static final String INTEGER_TYPE = "integer";
	
	//-----------------------------------------------------------------
	//PUBLIC CONSTRUCTORS
	//-----------------------------------------------------------------
	public NdComparisonGroupValidator()
	{
		ranges = new Vector();
		validateExhaustiveRanges = false;
		validateContainedRanges = false;
		validationExclusions = new Hashtable();
	}

	//-----------------------------------------------------------------
	//NESTED CLASS DEFINITIONS
	//-----------------------------------------------------------------

	public abstract static class NdRangeOrDiscreteValueAdapter implements NdRangeOrDiscreteValue
	{
		//---------------------------------------------------------------
		//PROTECTED CLASS/INSTANCE NDM VARIABLES
		//---------------------------------------------------------------
		private boolean cacheEnabled;

		//-----------------------------------------------------------------
		//PROTECTED CONSTRUCTORS 
		//-----------------------------------------------------------------
		protected NdRangeOrDiscreteValueAdapter()
		{
			super();
			cacheEnabled = false;
		}

		//---------------------------------------------------------------
		//PUBLIC INTERFACE
		//---------------------------------------------------------------
		public void enableCache(boolean flag)
		{
			cacheEnabled = flag;
		}
		public boolean isCacheEnabled()
		{
			return cacheEnabled;
		}
	}

	public static class NdBoundNotAvailableException extends java.lang.Exception
	{
		//-----------------------------------------------------------------
		//ATTRIBUTES
		//-----------------------------------------------------------------
		private NdRange range;

		//-----------------------------------------------------------------
		//CONSTRUCTORS
		//-----------------------------------------------------------------
		public NdBoundNotAvailableException(final NdRange range)
		{
			// The message is built from the range description at construction time.
			super(NdStrings.format1("RangeBoundNotAvailable", range.getDescription()));
			this.range = range;
		}

		//-----------------------------------------------------------------
		//PUBLIC METHODS
		//-----------------------------------------------------------------
		public NdRange getRange() { return range; }
	}

	public static class NdIncompatibleRangesException extends java.lang.RuntimeException
	{
		public NdIncompatibleRangesException(final String message)
		{
			super(message);
		}
	}

	//this may be used to find the gap between two ranges.
	//it is only used to describe where a gap is and not to
	//participate in future comparisons.
	public static class NdGapRange implements NdRange
	{
		//-----------------------------------------------------------------
		//ATTRIBUTES
		//-----------------------------------------------------------------
		private String lowerBound;
		private String upperBound;
		private boolean lowerInclusive;
		private boolean upperInclusive;
		private String type;

		//-----------------------------------------------------------------
		//CONSTRUCTORS
		//-----------------------------------------------------------------
		public NdGapRange(final String lowerBound, final boolean lowerInclusive,
			final String upperBound, final boolean upperInclusive,
			final String dataType)
		{
			this.lowerBound = lowerBound;
			this.lowerInclusive = lowerInclusive;
			this.upperBound = upperBound;
			this.upperInclusive = upperInclusive;
			this.type = dataType;
		}

		//-----------------------------------------------------------------
		//IMPLEMENTATION (INTERFACE NdRange)
		//-----------------------------------------------------------------
		/*
		* @see NdRange#enableCache(boolean)
		*/
		public void enableCache(final boolean flag)
		{
			//not required while this class is used internally
		}

		/*
		* @see NdRange#isCacheEnabled()
		*/
		public boolean isCacheEnabled()
		{
			return false;
		}

		/*
		* @see NdRange#compareValues(String,String)
		*/
		public int compareValues(final String value1, final String value2)
		{
			// Bounds of a gap range are compared as plain strings in lexical order. This range
			// only describes a gap and is never sorted.
			return value1.compareTo(value2);
		}

		/*
		* @see NdRange#getDescription()
		*/
		//-----------------------------------------------------------------------
		//returns the 'range' presented as a string. Example:
		//	# < * < # or:  * < # or: # < * or: * <= #, etc
		//-----------------------------------------------------------------------
		public String getDescription()
		{
			// The lower bound appears first only when both bounds are present. A one-sided range
			// prints its operator before its single bound.
			String returnString = "";
			if (hasLowerBound() && hasUpperBound())
				returnString = lowerBound.toString() + " ";

			//set up the beginning of the string:
			if (hasLowerBound() && hasUpperBound())
			{
				if (lowerInclusive)
					returnString += "<=..";
				else
					returnString += "<  .. ";		//the two versions of the less-than symbol are for visual appearance
			}
			else if (hasLowerBound())
			{
				if (lowerInclusive)
					returnString += ">= ";
				else
					returnString += "> ";
			}
			else if (hasUpperBound())
			{
				if (upperInclusive)
					returnString += "<= ";
				else
					returnString += "< ";
			}

			//add the upper bound:
			if (hasLowerBound() && hasUpperBound())
			{
				if (upperInclusive)
					returnString += "<= ";
				else
					returnString += "< ";
			}

			if (hasLowerBound() && hasUpperBound())
				returnString += upperBound.toString();
			else if (hasLowerBound())
				returnString += lowerBound.toString() + " ";
			else if (hasUpperBound())
				returnString += upperBound.toString();

			return returnString;
		}

		public String getSrlString(final String field)
		{
			String returnString = "";
			if (hasLowerBound() && hasUpperBound())
				returnString = lowerBound.toString() + " ";

			//set up the beginning of the string:
			if (hasLowerBound() && hasUpperBound())
			{
				if (lowerInclusive)
					returnString += "<= ";
				else
					returnString += "< ";

				// The field name appears twice, once on each side of "and". A closed range on x
				// from 1 to 5 gives "1 <= x and x <= 5".
				returnString += field + " and " + field;
			}
			else if (hasLowerBound())
			{
				if (lowerInclusive)
					returnString += field + " >= ";
				else
					returnString += field + " > ";
			}
			else if (hasUpperBound())
			{
				if (upperInclusive)
					returnString += field + " <= ";
				else
					returnString += field + " < ";
			}

			//add the upper bound:
			if (hasLowerBound() && hasUpperBound())
			{
				if (upperInclusive)
					returnString += " <= ";
				else
					returnString += " < ";
			}

			if (hasLowerBound() && hasUpperBound())
				returnString += upperBound.toString();
			else if (hasLowerBound())
				returnString += lowerBound.toString() + " ";
			else if (hasUpperBound())
				returnString += upperBound.toString();

			return returnString;
		}


		/*
		* @see NdRange#getBounds()
		*/
		public String[] getBounds()
		{
			// A gap range exposes no bounds through this method. Callers must use getLowerBound
			// and getUpperBound.
			return new String[0];
		}

		/*
		* @see NdRange#getOwnerObject()
		*/
		public Object getOwnerObject()
		{
			//this range does not represent anything else
			return null;
		}

		/*
		* @see NdRange#getLowerBound()
		*/
		public String getLowerBound()
		{
			return lowerBound;
		}
		/*
		* @see NdRange#hasLowerBound()
		*/
		public boolean hasLowerBound()
		{
			// A null bound means unbounded on that side.
			return null != lowerBound;
		}
		/*
		* @see NdRange#isLowerBoundInclusive()
		*/
		public boolean isLowerBoundInclusive()
		{
			return lowerInclusive;
		}

		/*
		* @see NdRange#getUpperBound()
		*/
		public String getUpperBound()
		{
			return upperBound;
		}

		/*
		* @see NdRange#getType()
		*/
		public String getType()
		{
		    return type;
		}
		
		/*
		* @see NdRange#hasUpperBound()
		*/
		public boolean hasUpperBound()
		{
			return null != upperBound;
		}
		/*
		* @see NdRange#isUpperBoundInclusive()
		*/
		public boolean isUpperBoundInclusive()
		{
			return upperInclusive;
		}
	}

	//adapts a discrete value to a single-point range
	//for use with the comparison group validator
	private static class NdDiscreteValueRange extends NdRangeOrDiscreteValueAdapter
		implements NdRange, NdDiscreteValue
	{
		//---------------------------------------------------------------
		//CLASS/INSTANCE NDM VARIABLES
		//---------------------------------------------------------------
		private NdDiscreteValue discreteValue;
		private String cachedValue;
		private String unusedBound;

		//---------------------------------------------------------------
		//CONSTRUCTORS
		//---------------------------------------------------------------
		public NdDiscreteValueRange(final NdDiscreteValue adapt)
		{
			super();
			cachedValue = null;
			unusedBound = null;
			discreteValue = adapt;
		}
		
		//-----------------------------------------------------------------
		//IMPLEMENTATION: INTERFACE NdRange
		//-----------------------------------------------------------------
		/*
		* @see NdRange#getLowerBound()
		*/
		public String getLowerBound()
			throws NdBoundNotAvailableException
		{
			return getValue();
		}

		/*
		* @see NdRange#hasLowerBound()
		*/
		public boolean hasLowerBound()
		{
			// A discrete value acts as the closed single-point range [v, v]. Both bounds come from
			// the same value.
			return true;
		}

		/*
		* @see NdRange#getType()
		*/
		public String getType()
		{
		    // A null type keeps discrete values out of every integer-specific branch.
		    return null;
		}
		
		/*
		* @see NdRange#isLowerBoundInclusive()
		*/
		public boolean isLowerBoundInclusive()
		{
			return true;
		}

		/*
		* @see NdRange#getUpperBound()
		*/
		public String getUpperBound()
			throws NdBoundNotAvailableException
		{
			return getValue();
		}

		/*
		* @see NdRange#hasUpperBound()
		*/
		public boolean hasUpperBound()
		{
			return true;
		}

		/*
		* @see NdRange#isUpperBoundInclusive()
		*/
		public boolean isUpperBoundInclusive()
		{
			return true;
		}

		/*
		* @see NdRange#compareValues(String,String)
		*/
		public int compareValues(final String value1, final String value2)
		{
			return discreteValue.compareValues(value1, value2);
		}

		/*
		* @see NdRange#getDescription()
		*/
		public String getDescription()
		{
			return discreteValue.getDescription();
		}

		//-----------------------------------------------------------------
		//IMPLEMENTATION: INTERFACE NdRangeOrDiscreteValue
		//-----------------------------------------------------------------
		/*
		* @see NdRangeOrDiscreteValueAdapter#enableCache(boolean)
		*/
		public void enableCache(final boolean flag)
		{
			super.enableCache(flag);
			// Clearing the cached value means the next getValue() fetches the value afresh,
			// whether the cache is turned on or off.
			cachedValue = null;
		}

		/*
		* @see NdRangeOrDiscreteValue#getBounds()
		*/
		public String[] getBounds()
		{
			String[] returnValue = new String[1];
			returnValue[0] = getValue();
			return returnValue;
		}

		/*
		* @see NdRangeOrDiscreteValue#getOwnerObject()
		*/
		public Object getOwnerObject()
		{
			return discreteValue.getOwnerObject();
		}

		//-----------------------------------------------------------------
		//IMPLEMENTATION: INTERFACE NdDiscreteValue
		//-----------------------------------------------------------------
		/*
		* @see NdDiscreteValue#getValue()
		*/
		public String getValue()
		{
			// A null value is never kept as cached, so it is fetched again on every call.
			if (!isCacheEnabled() || null == cachedValue)
				cachedValue = discreteValue.getValue();

			return cachedValue;
		}

		/*
		* @see NdDiscreteValue#getDiscreteValueObject()
		*/
		public NdDiscreteValue getDiscreteValueObject()
		{
			return discreteValue;
		}

		//-----------------------------------------------------------------
		//PUBLIC OVERRIDDEN METHODS
		//-----------------------------------------------------------------
		public String toString()
		{
			return("[" + getValue() + "]");
		}
	}


	public static class NdComparisonGroupValidationException extends java.lang.Exception
	{
		//---------------------------------------------------------------
		//CLASS/INSTANCE NDM VARIABLES
		//---------------------------------------------------------------
		private List invalidRanges;
		private Map overlappingRanges;
		private Map gappedRanges;
		private List gappedRangesSequenced;

		public NdComparisonGroupValidationException()
		{
			super();
			invalidRanges = new ArrayList();
			overlappingRanges = new HashMap();
			gappedRanges = new HashMap();
			gappedRangesSequenced = new ArrayList();

			// errorStrings is a field initializer, so it is already set when the constructor body
			// runs. The header then becomes the first message.
			addHeader();
		}
		public NdComparisonGroupValidationException(final String s)
		{
			super();
			invalidRanges = new ArrayList();
			overlappingRanges = new HashMap();
			gappedRanges = new HashMap();
			gappedRangesSequenced = new ArrayList();

			// This constructor does not add the header, so the given string is the first and only
			// message.
			errorStrings.addElement(s);
		}

		//---------------------------------------------------------------
		//PUBLIC INTERFACE
		//---------------------------------------------------------------
		public List getInvalidRanges()
		{
			return invalidRanges;
		}

		/**
		* return the collection of range-to-range overlaps.
		* - the key is a range
		* - the value is a List of ranges which overlap it
		*/
		public Map getOverlappingRanges()
		{
			return overlappingRanges;
		}

		/**
		* return the collection of range-to-range gaps
		* - the key is a range
		* - the value is a List of gap ranges recorded for it
		*/
		public Map getGappedRanges()
		{
			return gappedRanges;
		}

		/**
		* return the Lists of gap ranges in the order in which
		* they were first recorded.
		*/
		public List getGappedRangesSequenced()
		{
			return gappedRangesSequenced;
		}

		//---------------------------------------------------------------
		//OVERRIDDEN METHODS
		//---------------------------------------------------------------
		public String getMessage()
		{
			String returnString = new String ();
			// Messages are joined with newlines. With no messages, an empty string is returned.
			for (int i = 0; i < errorStrings.size(); i++)
			{
				if (i == 0)
					returnString = (String) errorStrings.elementAt(i);
				else
					returnString += "\n" + (String) errorStrings.elementAt(i);
			}

			return returnString;
		}

		/**
		* Returns the error strings as an array.
		*/
		public String[] getErrorStrings()
		{
			String[] strings = new String[errorStrings.size()];
			for(int i = 0; i < errorStrings.size(); ++i)
				strings[i] = (String)errorStrings.elementAt(i);

			return strings;
		}

		/**
		* Replaces the error strings with the given array.
		*/
		public void setErrorStrings(final String[] strings)
		{
			// The list is replaced, not appended to, so this also replaces any header.
			errorStrings.removeAllElements();
			for(int i = 0; i < strings.length; ++i)
				errorStrings.addElement(strings[i]);
		}

		public int getErrorCount() { return errorStrings.size(); }

		public void addInvalidDiscreteValue (final NdDiscreteValue discreteValue,
			final java.lang.Exception exception)
		{
			String atom = NdStrings.format2("InvalidDiscreteValue",
				discreteValue.getDescription(), exception.getMessage() );
			errorStrings.addElement(atom);
			invalidRanges.add(discreteValue);
		}

		//used by both discrete values and ranges
		public void addInvalidRangeBounds (final NdRange range,
			final boolean whenBoundsEqualIsAnError)
		{
			String atom;
			// The flag chooses the message that says equal bounds are allowed only when both ends
			// are inclusive.
			if (whenBoundsEqualIsAnError)
				atom = NdStrings.format1("InvalidRangeBoundsAllowEqual", range.getDescription() );
			else 
				atom = NdStrings.format1("InvalidRangeBounds", range.getDescription() );

			errorStrings.addElement(atom);
			invalidRanges.add(range);
		}

		public void addInvalidRange (final NdRange range,
			final java.lang.Exception exception)
		{
			String atom = NdStrings.format2("InvalidRange",
				range.getDescription(), exception.getMessage() );
			errorStrings.addElement(atom);
			invalidRanges.add(range);
		}

		public void addRangeOverlapError (final NdRange lowerRange, final NdRange higherRange)
		{
			String atom = NdStrings.format2("InvalidRangeOverlap",
				lowerRange.getDescription(), higherRange.getDescription() );
			errorStrings.addElement(atom);

			// Overlaps are grouped under the first range argument. Callers pass the later range of
			// the pair first.
			List collected = (List) overlappingRanges.get(lowerRange);
			if (null == collected)
			{
				collected = new ArrayList();
				overlappingRanges.put(lowerRange, collected);
			}

			collected.add(higherRange);
		};

		/**
		* it may or may not be possible to show where the gap is, exactly,
		* if it isn't possible, the argument would be "null"
		*/
		public void
			addRangeGapError		(final NdRange lowerRange, final NdRange upperRange,
			final NdRange middleGap)
		{
			String atom;
			//if either was missing
			if (null == lowerRange)
				atom = NdStrings.format2("LowerUpperRangeGap",
					upperRange.getDescription(), middleGap.getDescription() );
			else if (null == upperRange)
				atom = NdStrings.format2("LowerUpperRangeGap",
					lowerRange.getDescription(), middleGap.getDescription() );
			else
				atom = NdStrings.format3("HasRangeGap",
					lowerRange.getDescription(), upperRange.getDescription(),
					middleGap.getDescription() );
			errorStrings.addElement(atom);

			// A missing lower range is stored under the HashMap null key. gappedRangesSequenced
			// receives each list only once, when its key is first seen.
			List collected = (List) gappedRanges.get(lowerRange);
			if (null == collected)
			{
				collected = new ArrayList();
				gappedRanges.put(lowerRange, collected);
				gappedRangesSequenced.add(collected);
			}

			collected.add(middleGap);		//middle may be null here, if the gap cannot be shown
		}

		public void
			addIncompatibleRangesError(final NdRange range1, final NdRange range2,
				final NdIncompatibleRangesException exception)
		{
			String atom = NdStrings.format3("IncompatibleRanges", 
				range1.getDescription(), range2.getDescription(), exception.getMessage() );
			errorStrings.addElement(atom);
		}

		//---------------------------------------------------------------
		//PRIVATE METHODS
		//---------------------------------------------------------------
		/**
		 * Appends the generic comparison group validation error header.
		 */
		private void
			addHeader()
		{
			errorStrings.addElement(
				NdStrings.getString("ComparisonGroupValidationErrorHeader") );
		}

		//---------------------------------------------------------------
		//CLASS/INSTANCE NDM VARIABLES
		//---------------------------------------------------------------
		private Vector errorStrings = new Vector();
	}

	//-----------------------------------------------------------------
	//ATTRIBUTE ACCESSORS (INSTANCE VARIABLES WRAPPING METHODS)
	//-----------------------------------------------------------------
	public void setValidateExhaustiveRanges(final boolean flag) { this.validateExhaustiveRanges = flag; }

	public void setValidateContainedRanges(final boolean flag) { this.validateContainedRanges = flag; }

	//-----------------------------------------------------------------
	//IMPLEMENTATION: INTERFACE NdRangeSetValidator
	//-----------------------------------------------------------------
	/**
	 * Add a range or a discrete value to the comparison group.
	 * Discrete values are wrapped as single-point ranges.
	 */
	public void addRangeOrDiscreteValue (final NdRangeOrDiscreteValue entry)
	{
		// Each discrete value is wrapped in a new adapter, so the stored element is never the
		// object passed in.
		if (entry instanceof NdDiscreteValue)
		{
			NdDiscreteValueRange adapted
				= new NdDiscreteValueRange((NdDiscreteValue) entry);
			ranges.addElement(adapted);
		}
		else
			ranges.addElement(entry);
	}

	/**
	 * Destructively remove the supplied entry.
	 * @returns TRUE if the entry was present, FALSE if it hadn't
	 *          been added
     */
	public boolean removeRangeOrDiscreteValue(final NdRangeOrDiscreteValue entry)
	{
		Object element;
		// Entries are matched against the unwrapped discrete value, not the adapter, so callers
		// can pass the object they originally added. Only the first match is removed.
		for(int i=0; i<ranges.size(); ++i)
		{
			//check the comparison objects
			element = ranges.elementAt(i);
			if (element instanceof NdDiscreteValueRange)
				element = ((NdDiscreteValueRange)element).getDiscreteValueObject();

			//check them
			if (entry.equals(element))
			{
				ranges.removeElementAt(i);
				return true;				
			}
		}
		return false;
	}

	/**
	 * Removes all entries and validation exclusion values.
	 */
        public void clear()
	{
		ranges.removeAllElements();

		validationExclusions.clear();
	}

	/**
	* Adds a value that will be excluded from pair-wise validation checks. The value
	* will still be included in phase 1 of validation checks which ensure that ranges
	* are defined correctly.
	*/
	public void addValidationExclusionValue(final String value)
	{
		// The Hashtable is used as a set with empty-string values. Null is skipped because
		// Hashtable rejects null keys.
		if ( (null != value) && !validationExclusions.containsKey(value) )
			validationExclusions.put(value, "");
	}

	//-----------------------------------------------------------------
	//PUBLIC METHODS (INTERFACE NdRangeSetValidator)
	//-----------------------------------------------------------------
	/**
	*	Validates each entry on its own, then sorts all comparison group
	*	entries from lowest to highest.
	*/
	/*
	* @see NdRangeSetValidator#getSortedRanges()
        */
	public Vector getSortedRanges()
		throws NdComparisonGroupValidationException
	{
		Vector vector = new Vector();
		NdComparisonGroupValidationException errors = null;
		// With no entries, an empty Vector is returned and no validation runs.
		if (ranges.size() > 0)
		{
			//collect error messages
			NdRangeOrDiscreteValue rov;
			for(int i=0; i<ranges.size(); ++i)
			{
				rov = (NdRangeOrDiscreteValue) (ranges.elementAt(i));
				// Caching is turned on so each discrete value is fetched once during validation
				// and sorting.
				rov.enableCache(true);
				if (rov instanceof NdDiscreteValue)
					errors = validateDiscreteValue((NdDiscreteValue) rov, errors);
				else
					errors = validateRange((NdRange) rov, errors);
			}
			if (null != errors)
				throw errors;

			//sort the ranges
			vector = ranges;
			quickSort(vector, 0, vector.size() - 1);
		}

		return vector;
	}


	/**
	 * Check validity.
	 */
	/*
	* @see NdRangeSetValidator#validate()
	*/
	public void validate()
		throws NdComparisonGroupValidationException
	{
		NdComparisonGroupValidationException errors = null;
		//an empty comparison group is always valid
		if (ranges.size() == 0)
			return;

		//collect error messages
		NdRangeOrDiscreteValue rov;
		for(int i=0; i<ranges.size(); ++i)
		{
			rov = (NdRangeOrDiscreteValue) (ranges.elementAt(i));
			rov.enableCache(true);
			if (rov instanceof NdDiscreteValue)
				errors = validateDiscreteValue((NdDiscreteValue) rov, errors);
			else
				errors = validateRange((NdRange) rov, errors);
		}
		// Pair checks assume every entry is individually well formed. Per-entry errors are
		// therefore thrown before sorting and comparing.
		if (null != errors)
			throw errors;

		//now, under the assumption that all ranges contained
		//are individually well-formed, sort them from small to large,
		//and check to make sure that no two ranges overlap
		Vector vector = ranges;
		quickSort(vector, 0, vector.size() - 1);

		NdRange currentRange, nextRange;
		for(int i=1; i<vector.size(); ++i)
		{
			//the ranges are ordered from low to high
			currentRange = (NdRange) (vector.elementAt(i-1));
			nextRange = (NdRange) (vector.elementAt(i));

			//if either range is excluded from validation then skip the pair checks
			if (!isExcludedPair(currentRange, nextRange))
			{
				//check for overlap error
				int errorCount = (null == errors) ? 0 : errors.getErrorCount();

				errors = checkOverlap(currentRange, nextRange, errors);
				//if the forward check found nothing, check the reverse order
				if (errorCount == ((null == errors) ? 0 : errors.getErrorCount()))
					errors = checkOverlap(nextRange, currentRange, errors);

				//if requested, validate whether or not ranges are contiguous
				//also check for valid ranges that must be checked together against others

				if ((validateExhaustiveRanges || validateContainedRanges)
					&& !(currentRange instanceof NdDiscreteValue)
					&& !(nextRange instanceof NdDiscreteValue)
					)
				{
					errors = checkGapBetween(currentRange, nextRange, errors);

					boolean isSinglePoint;
					try { isSinglePoint = isSinglePoint(currentRange); }
					catch(NdBoundNotAvailableException ignore)
						{isSinglePoint = true;}

					//if this is the first range in the list, make sure
					//it goes to negative infinity
					if ((i-1) == 0 && currentRange.hasLowerBound() && !isSinglePoint
						&& !validateContainedRanges
						)
					{
						// The gap ends where the range starts, with inclusivity flipped. A range
						// starting at inclusive 5 leaves the gap (.., 5) exclusive. If the bound
						// is unavailable, the gap stays null and is still recorded.
						NdGapRange ngr = null;
						try
						{	ngr = new NdGapRange(null, false,
								currentRange.getLowerBound(), !currentRange.isLowerBoundInclusive(),
								currentRange.getType());
						}
						catch (NdBoundNotAvailableException ignore)
							{}

						errors = ensureErrors(errors);
						errors.addRangeGapError(currentRange, null, ngr);
					}
					try { isSinglePoint = isSinglePoint(nextRange); }
					catch(NdBoundNotAvailableException ignore)
						{isSinglePoint = true;}

					//if this is the last range, make sure
					//it goes to positive infinity
					if (i == (vector.size()-1) && nextRange.hasUpperBound() && !isSinglePoint
						&& !validateContainedRanges
						)
					{
						// The gap starts just past the upper bound of the last range, with
						// inclusivity flipped. An inclusive upper bound of 9 leaves (9, ..).
						NdGapRange ngr = null;
						try
						{	ngr = new NdGapRange(nextRange.getUpperBound(), !nextRange.isUpperBoundInclusive(),
								null, false, 
								currentRange.getType());
						}
						catch (NdBoundNotAvailableException ignore)
							{}

						errors = ensureErrors(errors);
						errors.addRangeGapError(null, nextRange, ngr);
					}
				}
			}

			//the checked ranges no longer need their cached values
			currentRange.enableCache(false);
			if (i == (vector.size()-1))
				nextRange.enableCache(false);
		}

		//additional checks for one range validation
		if (vector.size() == 1)
		{
			NdRange range = (NdRange) (vector.elementAt(0));
			boolean isDiscreteValue = (range instanceof NdDiscreteValue);

			if (validateExhaustiveRanges && !isDiscreteValue)
			{
				boolean isSinglePoint;
				try { isSinglePoint = isSinglePoint(range); }
				catch(NdBoundNotAvailableException ignore)
					{isSinglePoint = true;}

				//the single range better go to positive
				//and negatve infinity
				if (range.hasLowerBound()
					&& !isSinglePoint
					)
				{
					NdGapRange ngr = null;
					try
					{	ngr = new NdGapRange(null, false,
							range.getLowerBound(), !range.isLowerBoundInclusive(),
							range.getType());
					}
					catch (NdBoundNotAvailableException ignore)
						{}

					errors = ensureErrors(errors);
					errors.addRangeGapError(range, null, ngr);
				}
				if (range.hasUpperBound()
					&& !isSinglePoint
					)
				{
					NdGapRange ngr = null;
					try
					{	ngr = new NdGapRange(range.getUpperBound(), !range.isUpperBoundInclusive(),
							null, false,
							range.getType());
					}
					catch (NdBoundNotAvailableException ignore)
						{}

					errors = ensureErrors(errors);
					errors.addRangeGapError(null, range, ngr);
				}
			}
		}

		//final step of exhaustive range validation
		if (validateExhaustiveRanges)
		{
			errors = finalizeErrors(errors);
		}
		if (null != errors)
			throw errors;
	}

	/**
	* Excludes value-value, value-range and range-value
	*/
	private boolean isExcludedPair(final NdRange range1, final NdRange range2)
	{
		// Only discrete values can be excluded, and only by their exact string value.
		// Range-to-range pairs are always checked.
		if (range1 instanceof NdDiscreteValueRange)
		{
			String strValue = ((NdDiscreteValueRange)range1).getValue();
			if (validationExclusions.containsKey(strValue))
				return true;
		}
		if (range2 instanceof NdDiscreteValueRange)
		{
			String strValue = ((NdDiscreteValueRange)range2).getValue();
			if (validationExclusions.containsKey(strValue))
				return true;
		}

		return false;
	}

	private void
		quickSort(final Vector list, final int leftSide, final int rightSide)
	{
		int leftLocation = leftSide;			//otherwise we lose leftSide when we swap
		int rightLocation = rightSide;

		//pick a pivot point (arbitrarily)
		try
		{
			// Written as left + (right - left) / 2 so the midpoint never exceeds either index. For
			// 3 and 8 it gives 5.
			int half = leftLocation + (rightLocation - leftLocation) / 2;
			NdRange pivot = (NdRange) list.elementAt(half);

			//try swapping elements until we've met in the middle
			while (leftLocation <= rightLocation)
			{
				//scan for a range which should be 'to the right' (leftLocation>pivot)
				while (compareByLowerBound(list, leftLocation, pivot) < 0)
					++leftLocation;
					
				//scan from the other side for ranges which should belong 'to the left'
				while (compareByLowerBound(list, rightLocation, pivot) > 0)
					--rightLocation;
					
				//swap elements until the right and left indices are in the middle
				if (leftLocation <= rightLocation)
				{
					swap(list, leftLocation, rightLocation);
					++leftLocation;
					--rightLocation;
				}
			}
		}
		//catch NdBoundsNotAvailable
		catch(NdBoundNotAvailableException e) {}

		//use recursion to divide and conquer
		if (leftSide < rightLocation)
			quickSort(list, leftSide, rightLocation);
		if (leftLocation < rightSide)
			quickSort(list, leftLocation, rightSide);
	}

	/**
	* Compares two ranges according to lower bound.
	* 0: "sample" range and "pivot" range have equal lower bounds
	* negative: "sample" range is logically lower than "pivot" range
	* positive: "sample" range is logically higher than "pivot" range
	*/
	private
		int compareByLowerBound(final Vector list, 
		final int sampleLocation, final NdRange pivot)
		throws NdBoundNotAvailableException
	{
		final NdRange sample = (NdRange) list.elementAt(sampleLocation);

		// Two ranges with no lower bound both start at negative infinity, so they are ordered by
		// upper bound instead.
		if (!sample.hasLowerBound() && !pivot.hasLowerBound())
			return sample.compareValues(
				sample.getUpperBound(),
				pivot.getUpperBound());		//both lower bounds are negative infinity
		else if (!sample.hasLowerBound())
			return -1;			//lower bound of sample is lower
		else if (!pivot.hasLowerBound())
			return 1;
		else
		{
			int comparison = sample.compareValues(
				sample.getLowerBound(),
				pivot.getLowerBound());
			//equivalence and inclusivity gets handled differently
			if (0 == comparison)
			{
				// When lower bound values are equal, an inclusive lower bound sorts before an
				// exclusive one, so [3 comes before (3.
				if (pivot.isLowerBoundInclusive() && !sample.isLowerBoundInclusive())
					return 1;
				if (sample.isLowerBoundInclusive() && !pivot.isLowerBoundInclusive())
					return -1;
				//otherwise, fall through - the lower bounds were identical
			}

			return comparison;
		}
	}

	private void
		swap(final Vector list, final int loc1, final int loc2)
	{
		Object temp1;

		temp1 = list.elementAt(loc1);
		list.setElementAt(list.elementAt(loc2), loc1);
		list.setElementAt(temp1, loc2);
	}

	private NdComparisonGroupValidationException
		validateDiscreteValue (final NdDiscreteValue discreteValue,
		NdComparisonGroupValidationException errors)
	{
		String value;

		try
		{
			// The value is cached because enableCache(true) is called before validation. Calling
			// compareValues on the value with itself surfaces any parse or format exception for
			// that value.
			value = discreteValue.getValue();		//cached
			discreteValue.compareValues(value, value);
		}
		catch (Exception exception)
		{
			errors = ensureErrors(errors);
			errors.addInvalidDiscreteValue(discreteValue,exception);
		}

		return errors;
	}

	private NdComparisonGroupValidationException
		validateRange (final NdRange range, NdComparisonGroupValidationException errors)
	{
		try
		{
			// A half-open range has only one bound to check. Comparing that bound with itself
			// verifies that it parses.
			if (!range.hasUpperBound())
				range.compareValues(range.getLowerBound(), range.getLowerBound());
			else if (!range.hasLowerBound())
				range.compareValues(range.getUpperBound(), range.getUpperBound());
			else if (INTEGER_TYPE.equalsIgnoreCase( range.getType() ))
			{
				//we can compare ranges by number, here
				int rangeSize = integerRangeSize(range);
				
				// An integer range with no integer inside it is reported with the "allow equal"
				// message.
				if (rangeSize < 0)
				{
					errors = ensureErrors(errors);
					errors.addInvalidRangeBounds(range, true);			//allow equality here
				}
			}
			else
			{
				int comparison = range.compareValues(range.getLowerBound(), range.getUpperBound());
				if (comparison > 0)
				{
					errors = ensureErrors(errors);
					errors.addInvalidRangeBounds(range, false);
				}
				else if (comparison == 0 && (!range.isLowerBoundInclusive() || !range.isUpperBoundInclusive()))
				{
					errors = ensureErrors(errors);
					errors.addInvalidRangeBounds(range, true);			//allow equality here
				}
			}
		}
		catch (Exception exception)
		{
			errors = ensureErrors(errors);
			errors.addInvalidRange(range,exception);
		}

		return errors;
	}

	//difference between the effective inclusive integer bounds; negative means empty
	private int integerRangeSize(final NdRange integerRange)
		throws NumberFormatException, NdBoundNotAvailableException
	{
		// With exclusive bounds the effective bounds move inward. (2,5) gives 3..4 and a size of
		// 1. (2,3) gives 3..2 and a size of -1, which means empty. [4,4] gives 0, a single point.
		int upperBound = Integer.parseInt(integerRange.getUpperBound());
		int lowerBound = Integer.parseInt(integerRange.getLowerBound());
		if (!integerRange.isLowerBoundInclusive())
		{
			//an exclusive lower bound starts at the next integer
			lowerBound += 1;
		}
		if (!integerRange.isUpperBoundInclusive())
		{
			upperBound -= 1;
		}

		return upperBound - lowerBound;
	}

	//true when an exclusive upper bound and an exclusive lower bound
	//leave no integer between the two ranges
	private boolean areAdjacentIntegers(
		final boolean isIntegerRange,
		final NdRange lowerRange, final NdRange upperRange)
		throws NumberFormatException, NdBoundNotAvailableException
	{
		if (!isIntegerRange)
			return false;

		// For integers, an exclusive upper bound of 5 on the lower range and an exclusive lower
		// bound of 4 on the upper range share no integer. The lower range ends at 4 and the upper
		// range starts at 5, so 5 - 4 == 1 means they touch but do not overlap.
		return (!lowerRange.isUpperBoundInclusive() && !upperRange.isLowerBoundInclusive())
			&& (Integer.parseInt(lowerRange.getUpperBound())
			- Integer.parseInt(upperRange.getLowerBound()) == 1);
	}

	//check if a range is actually just a boundary condition
	private boolean isSinglePoint(final NdRange range)
		throws NdBoundNotAvailableException
	{
		return range.hasLowerBound() && range.hasUpperBound()
			&& range.isLowerBoundInclusive() && range.isUpperBoundInclusive()
			&& 0 == range.compareValues( range.getLowerBound(), range.getUpperBound() );
	}

	/*
	* @param currentRange is the lower range
	* @param nextRange is the higher (or equal) range
	* @return the collected errors, with an overlap error added
	* if there is overlap; for example, [1-2] overlaps [2-3], and
	* [1-2] overlaps [1-2]
	*/
	private NdComparisonGroupValidationException checkOverlap(NdRange currentRange, NdRange nextRange, NdComparisonGroupValidationException errors)
	{
		try
		{
			boolean isIntegerRange = INTEGER_TYPE.equalsIgnoreCase( currentRange.getType() );
			// Two ranges that both start at negative infinity always overlap, whatever their upper
			// bounds.
			if (!currentRange.hasLowerBound() && !nextRange.hasLowerBound())
			{
				//assume other checks succeeded, as above
				//so if high is after low, and both lacking lower bounds,
				//they overlap
				errors = ensureErrors(errors);
				errors.addRangeOverlapError(nextRange, currentRange);
				return errors;			//short-circuit
			}
			else if (!currentRange.hasLowerBound())
			{
				//when checking ranges against each other, make sure to allow
				//for closed ranges which at the boundary point overlap at
				//a single point, as in [0 to 1] and [1 to 2]
				int comparison = currentRange.compareValues(
					nextRange.getLowerBound(), currentRange.getUpperBound());
					// Closed ranges that meet at one point overlap, as in [0,1] and [1,2]. Ranges
					// that meet at one point do not overlap when either end there is exclusive, or
					// when integer bounds are adjacent.
					if (( comparison < 0 && !areAdjacentIntegers(isIntegerRange, currentRange, nextRange) )
						|| (currentRange.isUpperBoundInclusive() && nextRange.isLowerBoundInclusive() && comparison == 0)
						)
					{
						errors = ensureErrors(errors);
						errors.addRangeOverlapError(nextRange, currentRange);
						return errors;			//short-circuit
					}
			}
			else if (!nextRange.hasLowerBound())
			{
				int comparison = currentRange.compareValues(
					currentRange.getLowerBound(), nextRange.getUpperBound());
				if (( comparison < 0 && !areAdjacentIntegers(isIntegerRange, nextRange, currentRange) )
					|| (nextRange.isUpperBoundInclusive() && currentRange.isLowerBoundInclusive() && comparison == 0)
					)
				{
					errors = ensureErrors(errors);
					errors.addRangeOverlapError(nextRange, currentRange);
					return errors;			//short-circuit
				}
			}
			// Two ranges that both run to positive infinity always overlap.
			if (!currentRange.hasUpperBound() && !nextRange.hasUpperBound())
			{
				//if low is before high, and both lacking upper bounds,
				//they overlap
				errors = ensureErrors(errors);
				errors.addRangeOverlapError(nextRange, currentRange);
				return errors;			//short-circuit
			}
			else if (!currentRange.hasUpperBound())
			{
				//when checking ranges against each other, make sure to allow
				//for closed ranges which at the boundary point overlap at
				//a single point, as in [0 to 1] and [1 to 2]
				int comparison = currentRange.compareValues(
					nextRange.getUpperBound(), currentRange.getLowerBound());
					if (( comparison > 0 && !areAdjacentIntegers(isIntegerRange, nextRange, currentRange) )
						|| (currentRange.isLowerBoundInclusive() && nextRange.isUpperBoundInclusive() && comparison == 0)
						)
					{
						errors = ensureErrors(errors);
						errors.addRangeOverlapError(nextRange, currentRange);
						return errors;			//short-circuit
					}
			}
			else if (!nextRange.hasUpperBound())
			{
				int comparison =
					currentRange.compareValues(currentRange.getUpperBound(), nextRange.getLowerBound());
				if (( comparison > 0 && !areAdjacentIntegers(isIntegerRange, currentRange, nextRange) )
					|| (nextRange.isLowerBoundInclusive() && currentRange.isUpperBoundInclusive() && comparison == 0)
					)
				{
					errors = ensureErrors(errors);
					errors.addRangeOverlapError(nextRange, currentRange);
					return errors;			//short-circuit
				}
			}
			if (currentRange.hasLowerBound() && currentRange.hasUpperBound()
				&& nextRange.hasLowerBound() && nextRange.hasUpperBound())
			{
				//normal bounds
				//
				//this catches [1 to 5] and [3 to 8]
				int comparison = currentRange.compareValues(
					nextRange.getLowerBound(), currentRange.getLowerBound());
				// This catches a next range that starts strictly inside the current one, as in
				// [1,5] and [3,8]. It also catches closed ranges that share an endpoint, as in
				// [1,5] and [5,8].
				if (( comparison > 0
				  && currentRange.compareValues(nextRange.getLowerBound(), currentRange.getUpperBound()) < 0
					&& !areAdjacentIntegers(isIntegerRange, currentRange, nextRange) )
					|| (currentRange.isUpperBoundInclusive() && nextRange.isLowerBoundInclusive() &&
					currentRange.compareValues(nextRange.getLowerBound(), currentRange.getUpperBound()) == 0)
					)
				{
					errors = ensureErrors(errors);
					errors.addRangeOverlapError(nextRange,currentRange);
					return errors;			//short-circuit
				}

				//if we got here, lower bounds are identical
				if (comparison == 0)
					if (isSinglePoint(currentRange) || isSinglePoint(nextRange))
					{
						if (currentRange.isLowerBoundInclusive() && nextRange.isLowerBoundInclusive())
						{
							errors = ensureErrors(errors);
							errors.addRangeOverlapError(nextRange,currentRange);
							return errors;			//short-circuit
						}				
					}
					else 
					{
						//two non-singular ranges - only contiguous when orthogonal
						//(lower and upper both differ by one)
						if (!(areAdjacentIntegers(isIntegerRange, currentRange, nextRange) &&
							currentRange.isLowerBoundInclusive())
							&& !(areAdjacentIntegers(isIntegerRange, nextRange, currentRange) &&
							nextRange.isLowerBoundInclusive())
							)

						{
							errors = ensureErrors(errors);
							errors.addRangeOverlapError(nextRange,currentRange);
							return errors;			//short-circuit
						}					
					}
	
				//this catches [1 to 5] and [2 to 3]
				comparison = currentRange.compareValues(
					nextRange.getUpperBound(), currentRange.getUpperBound());
				// This catches a next range that lies inside the current one, as in [1,5] and
				// [2,3].
				if ((comparison < 0 
				 && currentRange.compareValues(nextRange.getUpperBound(), currentRange.getLowerBound()) > 0
					&& !areAdjacentIntegers(isIntegerRange, nextRange, currentRange) )
					|| (currentRange.isLowerBoundInclusive() && nextRange.isUpperBoundInclusive() &&
					currentRange.compareValues(nextRange.getUpperBound(), currentRange.getLowerBound()) == 0)
					)
				{
					errors = ensureErrors(errors);
					errors.addRangeOverlapError(nextRange,currentRange);
					return errors;			//short-circuit
				}

				//if we got here, upper bounds are identical
				if (comparison == 0)
					if (isSinglePoint(currentRange) || isSinglePoint(nextRange))
					{
						if (currentRange.isUpperBoundInclusive() && nextRange.isUpperBoundInclusive())
						{
							errors = ensureErrors(errors);
							errors.addRangeOverlapError(nextRange,currentRange);
							return errors;			//short-circuit
						}
					}
					else 
					{
						//two non-singular ranges - only contiguous when orthogonal
						//(lower and upper both differ by one)
						if (!(areAdjacentIntegers(isIntegerRange, currentRange, nextRange) &&
							nextRange.isUpperBoundInclusive())
							&& !(areAdjacentIntegers(isIntegerRange, nextRange, currentRange) &&
							currentRange.isUpperBoundInclusive())
							)

						{
							errors = ensureErrors(errors);
							errors.addRangeOverlapError(nextRange,currentRange);
							return errors;			//short-circuit
						}					
					}
			}

		}
		catch (NdIncompatibleRangesException exception)
		{
			errors = ensureErrors(errors);
			errors.addIncompatibleRangesError(currentRange, nextRange, exception);
		}
		//this may happen by missing upper or lower bounds
		catch (NdBoundNotAvailableException exception)
		{
			errors = ensureErrors(errors);
			// The invalid range is taken from the exception, so it may be either member of the
			// pair.
			errors.addInvalidRange(exception.getRange(),exception);
		}
		
		return errors;
	}

	//no additional validation could be done
	private NdComparisonGroupValidationException
		finalizeErrors(NdComparisonGroupValidationException errors)
	{
		return errors;
	}

	/**
	* Reports a gap between the upper bound of the lower range and the
	* lower bound of the next range. Nothing is checked unless the lower
	* range has an upper bound and the next range has a lower bound.
	*/
	private NdComparisonGroupValidationException checkGapBetween(NdRange currentRange, NdRange nextRange,
		NdComparisonGroupValidationException errors)
	{
		try
		{
			boolean isIntegerRange = INTEGER_TYPE.equalsIgnoreCase( currentRange.getType() );
			int comparison;
			// Checking continues only when the lower range has an upper bound and the next range
			// has a lower bound. Every other shape is left to the overlap check.
			if ((!currentRange.hasLowerBound() || !currentRange.hasUpperBound()
				|| !nextRange.hasLowerBound() || !nextRange.hasUpperBound())
				&& (!currentRange.hasUpperBound() || !nextRange.hasLowerBound()))
			{
				return errors;			//defer to overlap check
			}

			comparison =
				currentRange.compareValues(nextRange.getLowerBound(), currentRange.getUpperBound());
			if (comparison > 0)
			{
				// Integer ranges that are adjacent and closed, as in [2,4] and [5,6], leave no
				// gap. Non-integer [1,3] and [5,8] leave the gap (3,5).
				if (isIntegerRange && currentRange.isUpperBoundInclusive() && nextRange.isLowerBoundInclusive()
					&& Integer.parseInt(nextRange.getLowerBound()) - Integer.parseInt(currentRange.getUpperBound()) == 1)
				{
					//adjacent integers such as [2 to 4] and [5 to 6] leave no gap
				}
				else
				{
					errors = ensureErrors(errors);
					// The gap runs from the current upper bound to the next lower bound, each with
					// its inclusivity flipped.
					errors.addRangeGapError(
						currentRange,nextRange,
							new NdGapRange(
							currentRange.getUpperBound(), !currentRange.isUpperBoundInclusive(),
							nextRange.getLowerBound(), !nextRange.isLowerBoundInclusive(),
							currentRange.getType())
						);
					return errors;			//short-circuit
				}
			}
			//we don't check for the overlap of one exclusive at A and one open
			//at A, but if upper or lower is inclusive then there is a point {A}
			else if (comparison == 0)
			{
				// Two exclusive ends at the same value A leave the single point A uncovered. The
				// gap is then built as the inclusive point [A, A].
				if (currentRange.isUpperBoundInclusive() || nextRange.isLowerBoundInclusive())
				{
					//valid
				}
				else
				{
					errors = ensureErrors(errors);
					errors.addRangeGapError(currentRange,nextRange,
						new NdGapRange(
						nextRange.getLowerBound(), !nextRange.isLowerBoundInclusive(),
						currentRange.getUpperBound(), !currentRange.isUpperBoundInclusive(),
							currentRange.getType())
						);
					return errors;			//short-circuit
				}
			}
		}
		catch (NdIncompatibleRangesException exception)
		{
			errors = ensureErrors(errors);
			errors.addIncompatibleRangesError(currentRange, nextRange, exception);
		}
		//this may happen by missing upper or lower bounds
		catch (NdBoundNotAvailableException exception)
		{
			errors = ensureErrors(errors);
			errors.addInvalidRange(exception.getRange(),exception);
		}

		return errors;
	}

	private NdComparisonGroupValidationException ensureErrors(NdComparisonGroupValidationException errors)
	{
		// The exception is created only when the first error is found. A null result means no
		// errors were found.
		if (null == errors)
			errors = new NdComparisonGroupValidationException();

		return errors;
	}

	//-----------------------------------------------------------------
	//NESTED INTERFACE DEFINITIONS
	//-----------------------------------------------------------------
	public interface NdDiscreteValue extends NdRangeOrDiscreteValue
	{
		String getValue();

		Object getOwnerObject();

		Object getDiscreteValueObject();
	}

	public interface NdRange extends NdRangeOrDiscreteValue
	{
		String getLowerBound() throws NdBoundNotAvailableException;

		boolean hasLowerBound();

		boolean isLowerBoundInclusive();

		String getUpperBound() throws NdBoundNotAvailableException;

		String getType();

		boolean hasUpperBound();

		boolean isUpperBoundInclusive();
	}

	public interface NdRangeOrDiscreteValue
	{
		void enableCache(boolean flag);

		boolean isCacheEnabled();

		int compareValues(String value1, String value2);

		String getDescription();

		String[] getBounds();

		Object getOwnerObject();
	}
}
