/*
 * Decides whether a pair of date strings overlaps a stored date range, parsing all strings with
 * the supplied NdCalendar. The range comes from a "start;end" pattern, from two date strings, or
 * from two NdDate values. When parsing fails, the ParseException is wrapped in
 * NdWrappedRuntimeException with a message that names the bad input.
 */
package com.quarilix.patterns;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;
import com.quarilix.util.NdWrappedRuntimeException;

import java.text.ParseException;

/**
 * Matcher that uses a date range.  The format for
 * the date range is <code>&lt;start-date&gt;;&lt;end-date&gt;</code>
 */
public class NdDateRangeMatcher implements NdMatcher, NdLocalizedDateTimeMatcher {
	private NdCalendar calendar;
	private NdDate startDate;
	private NdDate endDate;
	/**
	 * NdDefaultMatcherFactory finds these static factories by reflection. Because this class is an
	 * NdLocalizedDateTimeMatcher, it passes its calendar as the first argument, so NdCalendar must
	 * stay the first parameter.
	 */
	public static NdMatcher getMatcherInstance(NdCalendar calendar, String range) {
		return new NdDateRangeMatcher(calendar, range);
	}
	public static NdMatcher getMatcherInstance(NdCalendar calendar, String start, String end) {
		return new NdDateRangeMatcher(calendar, start, end);
	}
	public static NdMatcher getMatcherInstance(NdCalendar calendar, NdDate start, NdDate end) {
		return new NdDateRangeMatcher(calendar, start, end);
	}

	private NdDateRangeMatcher(NdCalendar calendar, NdDate start, NdDate end) {
		this.calendar = calendar;
		this.startDate = start;
		this.endDate = end;
	}	
	private NdDateRangeMatcher(NdCalendar calendar, String startS, String endS) {
		this.calendar = calendar;
		try {
			// Each string is parsed separately, so the error message names whichever of the two
			// failed.
			this.startDate = this.calendar.date(startS);
		 } catch (ParseException pe) {throw new NdWrappedRuntimeException( NdStrings.formatOne("BadDate", startS), pe);
	     }   
		try {
			this.endDate = this.calendar.date(endS);
		 } catch (ParseException pe) {throw new NdWrappedRuntimeException( NdStrings.formatOne("BadDate", endS), pe);
	     }           
	}	
	private NdDateRangeMatcher(NdCalendar calendar, String pattern) {
		this.calendar = calendar;
		this.parseRange(pattern);
	}	


	private void parseRange(String range) {
		try { 
			String startS = null;
			String endS   = null;
			// Splits at the first semicolon; everything after it, further semicolons included, is
			// parsed as the end date. Without a semicolon, start and end are the same date.
			int semicolonPos = range.indexOf(";");
			if (semicolonPos != -1) {
				startS = range.substring(0, semicolonPos);
				endS = range.substring(semicolonPos + 1);
				this.startDate = this.calendar.date(startS);
				this.endDate   = this.calendar.date(endS);
			} else {
				this.startDate = this.calendar.date(range);
				this.endDate   = this.startDate;
			}
		} catch (ParseException pe) {
			throw new NdWrappedRuntimeException( NdStrings.formatOne("BadDateRange", range), pe);
		}
	}
	
	/**
	 * See {@link com.quarilix.patterns.NdMatcher#matches} for details.
	 */
	@Override
	public boolean matches(Object candidate) {
		if (!(candidate instanceof Object[])) {
			throw new IllegalArgumentException( NdStrings.formatOne("NotDateRange", candidate));
		}
		Object[] oa = (Object[]) candidate;
		// Only the first two elements are examined; a non-String in either makes the pair fail to
		// match, while an array shorter than two throws ArrayIndexOutOfBoundsException.
		if (!(oa[0] instanceof String) || !(oa[1] instanceof String)) {
			return false;
		}
		String first = (String)oa[0];
		String second = (String)oa[1];
		
		boolean result = true;
		try {
			NdDate firstD = this.calendar.date(first);
			NdDate secondD = this.calendar.date(second);
			// Fails only when both dates lie before the start or both lie after the end, so any
			// overlap matches. For a range from day 10 to day 20, the pair (5, 12) matches and (3,
			// 8) does not; a date equal to a bound counts as inside.
			if (firstD.compareTo(startDate) < 0 && (secondD.compareTo(startDate) < 0)) {
				result = false;
			} else if (firstD.compareTo(endDate) > 0 && (secondD.compareTo(endDate) > 0)) {
				result = false;
			}
		} catch (ParseException pe) {
	        throw new NdWrappedRuntimeException(NdStrings.formatTwo("BadDateRangeStartEnd", first, second), pe);
		}
		
		return result;
	}
		
}
