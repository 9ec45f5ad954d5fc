package com.quarilix.objects.java;

import com.quarilix.objects.base.NdContextConstant;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdComparable;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializable;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdWrappedParseException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.util.Hashtable;

/** A calendar value that holds a duration of time. Each value
    has a native calendar context that is used to define the different units
		of time. Durations for each of the
		different units of time can be extracted directly from a duration
		value without using a calendar object.

<P>A value of this class is immutable. For convenience, a number of non-mutating
operations on Duration values are provided. */
public final class NdDuration extends NdCalendarValue implements NdSupportJavaClass, NdSerializable, NdContextConstant, java.lang.Cloneable {

	private int months;
	private int days;
	private long milliseconds;
	private int extraNanoseconds;

	static final long serialVersionUID = -8067801415968180323L;

	public NdDuration(NdObjectReader readerA) {
		super(readerA);
	}

	public void readObject(NdObjectReader readerA) throws IOException,NdSerializationException {
		super.readObject(readerA);
		extraNanoseconds = readerA.getIntVal();
		milliseconds = readerA.getLongVal();
		days = readerA.getIntVal();
		months = readerA.getIntVal();
		readerA.getEnd();
	}

	public void writeObject(NdObjectWriter writerA) throws IOException, NdSerializationException {
		super.writeObject(writerA);
		writerA.putIntVal(extraNanoseconds);
		writerA.putLongVal(milliseconds);
		writerA.putIntVal(days);
		writerA.putIntVal(months);
		writerA.putEnd();
	}

	/** Constructs a duration with the given calendar context and
	    duration fields.
			<code>extraNanosecondsA</code> can be larger than
			<code>1,000,000</code>
			or negative; it is normalized the same way it is when adding
			to a duration.

	@param calendarA the calendar context of this duration value.
	@param monthsA the number of months in this duration.
	@param daysA the number of days in this duration.
	@param millisecondsA the number of milliseconds in this duration.
	@param extraNanosecondsA the number of extra nanoseconds in this duration.
	@see #add(NdDuration)
	@see #subtract(NdDuration)*/
	public NdDuration(NdCalendar calendarA, int monthsA, int daysA, long millisecondsA, int extraNanosecondsA) {
		super(calendarA);
		months = monthsA;
		days = daysA;
		milliseconds = millisecondsA;
		extraNanoseconds = extraNanosecondsA;
		normalizeExtra();
	}

	/**
	* Constructs a duration from a single unit, e.g., used for creating
	* values from a string like <code>"3 hours"</code>.
	* An unsupported unit causes an internal error.

	@param calendarA the calendar context of this duration value.
	@param unitA the unit value for <code>amountA</code>.
	@param amountA the number of <code>unitA</code>s. */
	public NdDuration(NdCalendar calendarA, int unitA, long amountA) {
		super(calendarA);
		switch (unitA) {
			case 1: // years
				months = ((int)(amountA)) * (12);
				break;
			case 2: // months
				months = (int)(amountA);
				break;
			case 3: // weeks
				days = ((int)(amountA)) * (7);
				break;
			case 5: // days
				days = (int)(amountA);
				break;
			case 10: // hours
				milliseconds = amountA * (3600000);
				break;
			case 12: // minutes
				milliseconds = amountA * (60000);
				break;
			case 13: // seconds
				milliseconds = amountA * (1000);
				break;
			case 14: // milliseconds
				milliseconds = amountA;
				break;
			case 15: // microseconds
				milliseconds = (amountA / (1000));
				extraNanoseconds = (int)(0xffffffff & ((amountA % 1000) * (1000)));
				break;
			case 16: // nanoseconds
				milliseconds = (amountA / (1000000));
				extraNanoseconds = (int)(0xffffffff & (amountA % 1000000));
				break;
			default:
				throw NdBaseObject.internalError("");
		}
	}

	private void normalizeExtra() {
		while (extraNanoseconds < 0) {
			extraNanoseconds += 1000000;
			milliseconds -= 1;
		}
		while (extraNanoseconds >= 1000000) {
			extraNanoseconds -= 1000000;
			milliseconds += 1;
		}
	}

	public int getMonths() {
		return months;
	}

	public int getDays() {
		return days;
	}

	public long getMilliseconds() {
		return milliseconds;
	}

	public int getExtraNanoseconds() {
		return extraNanoseconds;
	}

	private String formatUnit(int unitA, long quantityA, boolean fullNamesA) {
		return ("" + quantityA + " " + (fullNamesA ? getCalendar().getDisplayUnitName(unitA, quantityA != 1) : getCalendar().getUnitName(unitA, quantityA != 1)));
	}

	/** Formats the duration with unit abbreviations.

	@return the duration formatted with unit numbers and abbreviations
	separated by one space. */
	public String toString() {
		return format(" ", false, false);
	}

	/** Formats the duration, using a specified separator and whether
	to provide full unit names, e.g.: <code>"2 years 6 months"</code>(with
	<code>separatorA</code> = <code>" "</code>, and
	<code>fullNamesA</code> = <code>true</code>).

	@param separatorA string to separate the different units of the duration
	@param fullNamesA if <code>true</code>, write full (localized) unit names,
	else write only unit abbreviations. */
	public String toString(String separatorA, boolean fullNamesA) {
		return format(separatorA, false, fullNamesA);
	}

	/** Formats the duration in ISO 8601 format. See getISOString() for details.

	@return the duration in ISO 8601 format. 
	@see #getDurationFromISOString */
	public String toISO8601String() {
		return getISOString();
	}

	/** Formats the duration as a valid SRL expression, e.g.,
	<code>"(2 years plus 6 months)"</code>. */
	public String toSRL() {
		return format(" plus ", true, false);
	}

	private String format(String separatorA, boolean parenthasizeA, boolean fullNamesA) {
		StringBuffer result = new StringBuffer();
		int count = 0;
		if (months != 0) {
			if (java.lang.Math.abs(months) >= (12)) {
				result.append(separatorA);
				result.append(formatUnit(1, months / (12), fullNamesA));
				count += 1;
			}
			if (months % (12) != 0) {
				result.append(separatorA);
				result.append(formatUnit(2, months % (12), fullNamesA));
				count += 1;
			}
		}
		if (days != 0) {
			result.append(separatorA);
			result.append(formatUnit(5, days, fullNamesA));
			count += 1;
		}
		if (milliseconds != 0) {
			if (java.lang.Math.abs(milliseconds) >= (3600000)) {
				result.append(separatorA);
				result.append(formatUnit(10, milliseconds / (3600000), fullNamesA));
				count += 1;
			}
			if (java.lang.Math.abs(milliseconds % (3600000)) >= (60000)) {
				result.append(separatorA);
				result.append(formatUnit(12, (milliseconds % (3600000)) / (60000), fullNamesA));
				count += 1;
			}
			if (java.lang.Math.abs(milliseconds % (60000)) >= (1000)) {
				result.append(separatorA);
				result.append(formatUnit(13, (milliseconds % (60000)) / (1000), fullNamesA));
				count += 1;
			}
		}
		long extraNanosecondsA = ((milliseconds % (1000)) * (1000000)) + extraNanoseconds;
		if (extraNanosecondsA != 0) {
			if (java.lang.Math.abs(extraNanosecondsA) >= (1000000)) {
				result.append(separatorA);
				result.append(formatUnit(14, extraNanosecondsA / (1000000), fullNamesA));
				count += 1;
			}
			if (java.lang.Math.abs(extraNanosecondsA % (1000000)) >= (1000)) {
				result.append(separatorA);
				result.append(formatUnit(15, (extraNanosecondsA % (1000000)) / (1000), fullNamesA));
				count += 1;
			}
			if ((extraNanosecondsA % (1000)) != 0) {
				result.append(separatorA);
				result.append(formatUnit(16, extraNanosecondsA % (1000), fullNamesA));
				count += 1;
			}
		}
		String answer = result.toString();
		if (answer.length() == 0) {
			answer = formatUnit(13, 0, fullNamesA);
		} else {
			answer = answer.substring(separatorA.length());
		}
		if (parenthasizeA && count > 1) {
			answer = ("("+answer+")");
		}
		return answer;
	}

	/** The normal addative operator.

	@return the sum of these two durations without normalizing the different
	units (see {@link #compare(NdDuration,int,int)}). */
	public NdDuration add(NdDuration durationA) {
		return new NdDuration(getCalendar(), months + durationA.months, days + durationA.days, milliseconds + durationA.milliseconds, extraNanoseconds + durationA.extraNanoseconds);
	}

	/** The normal subtractive operator.

	@return the difference of these two durations without normalizing the different
	units (see {@link #compare(NdDuration,int,int)}). */
	public NdDuration subtract(NdDuration durationA) {
		return new NdDuration(getCalendar(), months - durationA.months, days - durationA.days, milliseconds - durationA.milliseconds, extraNanoseconds - durationA.extraNanoseconds);
	}

	/** Multiplies all fields of a duration by a factor
	    <code>factorA</code>.

	@return a duration with fields equal to
	<code>factorA</code> times fields of
	this duration. */
	public NdDuration multiply(long factorA) {
		int f = (int)(factorA);
		return new NdDuration(getCalendar(), f * months, f * days, factorA * milliseconds, f * extraNanoseconds);
	}

	/** Divide all fields of a duration by a divisor
	    <code>divisorA</code>.

	<p>Division by a duration is not supported.

	@return a duration with fields equal to these
	of this duration divided by
	<code>divisorA</code>. */
	public NdDuration divide(long divisorA) {
		int d = (int)(divisorA);
		int tempDays = days + ((months % d) * (getCalendar().getMaxDaysInMonth()));
		long tempMilliseconds = milliseconds + ((tempDays % d) * (1000L * 60 * 60 * 24));
		return new NdDuration(getCalendar(), months / d, tempDays / d, tempMilliseconds / d, (int)(extraNanoseconds + ((tempMilliseconds % d) * (1000000))) / d);
	}

	/** Inverts the sign of all units in the duration.

	@return a duration where the sign of each unit is the reverse
	of the sign of the unit of this duration. */
	public NdDuration invert() {
		return new NdDuration(getCalendar(), -months, -days, -milliseconds, -extraNanoseconds);
	}

	/** Compares this duration with another. The different units in the duration
	are converted to milliseconds using the calendar's year and month lengths,
	and a day is taken as 24 hours. Extra nanoseconds decide ties.
	<code>unitA</code> and
	<code>precisionA</code> are ignored.

	@param durationA the duration to compare this duration to.
	@param unitA ignored.
	@param precisionA ignored.
	@return <0 if this duration is less than
	<code>durationA</code>;
	0 if the two durations are equal, and
	>0 if this duration is greater than
	<code>durationA</code>. 
	@see #compareTo
	@see #equals
	*/
	public int compare(NdDuration durationA, int unitA, int precisionA) {
		long v1 = getConvertedMillis();
		long v2 = durationA.getConvertedMillis();
		if (v1 < v2) {
			return -1;
		} else if (v1 > v2) {
			return 1;
		}
		return (extraNanoseconds - durationA.extraNanoseconds);
	}

	public int compareTo(NdComparable objA) {
		long [] fields1 =  normalizedFields(this);
		long [] fields2 =  normalizedFields((NdDuration)objA);
		if (fields1[0] < fields2[0]) {
			return -1;
		} else if (fields1[0] > fields2[0]) {
			return 1;
		}
		if (fields1[1] < fields2[1]) {
			return -1;
		} else if (fields1[1] > fields2[1]) {
			return 1;
		}
		if (fields1[2] < fields2[2]) {
			return -1;
		} else if (fields1[2] > fields2[2]) {
			return 1;
		}
		if (fields1[3] < fields2[3]) {
			return -1;
		} else if (fields1[3] > fields2[3]) {
			return 1;
		}
		return 0;
	}

	// Returns months, days, milliseconds and nanoseconds, with whole days moved
	// out of the milliseconds and large day counts folded into months.
	private static long [] normalizedFields(NdDuration durationA) {
		long [] fields = { (long)(durationA.getMonths()), (long)(durationA.getDays()), durationA.getMilliseconds(),  (long)(durationA.getExtraNanoseconds())};
		if (fields[2] >= 86400000 || fields[2] <= -86400000) {
			fields[1] += fields[2] / 86400000;
			fields[2] = fields[2] % 86400000;
		}
		if (fields[1] >= 365 || fields[1] <= -365) {
			fields[0] += (fields[1] / 365) * 12;
			fields[1] = fields[1] % 365;
		}
		if (fields[1] >= 31 || fields[1] <= -31) {
			fields[0] += fields[1] / 31;
			fields[1] = fields[1] % 31;
		}
		return fields;
	}

	public int getConvertedDays() {
		NdCalendar calendar = getCalendar();
		return ((months / 12) * (calendar.getMaxDaysInYear())) + ((months % 12) * (calendar.getMaxDaysInMonth())) + days;
	}

	private long totalMillis() {
		return (getConvertedDays() * 86400000L) + milliseconds;
	}

	public long getConvertedMillis() {
		return totalMillis();
	}

	public boolean equals(Object objA) {
		if (!(objA instanceof NdDuration)) {
			return false;
		}
		NdDuration dur = (NdDuration)objA;
		return months == dur.months && days == dur.days && milliseconds  ==  dur.milliseconds && extraNanoseconds == dur.extraNanoseconds;
	}

	public int hashCode() {
		return months ^ days ^ (int)(milliseconds) ^ extraNanoseconds;
	}

	// The unit designators that may follow each parse state; 'Q' is the state after minutes.
	private static Hashtable unitDesignators = new Hashtable();
	static {
		unitDesignators.put("P", new char[]{ 'Y', 'M', 'D', 'T' });
		unitDesignators.put("Y", new char[]{ 'M', 'D', 'T' });
		unitDesignators.put("M", new char[]{ 'D', 'T' });
		unitDesignators.put("D", new char[]{ 'T' });
		unitDesignators.put("T", new char[]{ 'H', 'M', 'S' });
		unitDesignators.put("H", new char[]{ 'M', 'S' });
		unitDesignators.put("Q", new char[]{ 'S' });
		unitDesignators .put("S", new char[0]);
	}

	/**
	* Returns a duration in a given calendar for the given ISO
	* 8601 format string. For convenience, the format is extended to support
	* negative durations: a minus sign is allowed
	* before the capital "P". A duration of -3 days would be written
	* as "-P3D". */
	public static NdDuration getDurationFromISOString(NdCalendar calendarA, String stringA) throws ParseException {
		int len = stringA.length();
		if (len < 3) {
			throw new ParseException(NdStrings.getString("Length3"), 0);
		}
		int index = 0;
		boolean negate = false;
		if (stringA.charAt(0) == '-') {
			negate = true;
			index = 1;
		}
		if (stringA.charAt(index) != 'P') {
			throw new ParseException(NdStrings.getString("FirstOrSecondCharShouldBeP"), index);
		}
		int years = 0;
		int months = 0;
		int totalDays = 0;
		long hours = 0;
		long minutes = 0;
		long seconds = 0;
		double fraction = 0.0;
		char state = 'P';
		index += 1;
		StringBuffer buf = new StringBuffer();
		while (index < len) {
			char ch = stringA.charAt(index++);
			if (((ch >= '0') && (ch <= '9')) || (ch == '.' && (state == 'T' || state == 'H' || state == 'Q'))) {
				buf.append(ch);
			} else {
				if (ch != 'T' && buf.length() == 0) {
					throw new ParseException(NdStrings.getString("NumberOfCharsForNumericCharShouldBe"), index);
				}
				char [] uds = (char []) unitDesignators.get(new String(new char[] {state}));
				if (uds == null) {
					throw new ParseException(NdStrings.formatOne("FailedFormatError", stringA), index);
				}
				int newState = -1;
				for (int i = 0; i < uds.length; i += 1) {
					if (ch == uds[i]) {
						newState = i;
						break;
					}
				}
				if (newState == -1) {
					throw new ParseException(NdStrings.formatOne("FailedFormatError", stringA), index);
				}
				if (ch == 'Y') {
					try {
						years = Integer.parseInt(buf.toString());
						state = ch;
					} catch (NumberFormatException e) {
						throw new NdWrappedParseException(NdStrings.formatOne("FailedFormatError", stringA), index, e);
					}
				} else if ((state == 'P' || state == 'Y') && ch == 'M') {
					try {
						months = Integer.parseInt(buf.toString());
						state = ch;
					} catch (NumberFormatException e) {
						throw new NdWrappedParseException(NdStrings.formatOne("FailedFormatError", stringA), index, e);
					}						
				} else if (ch == 'D') {
					try {
						totalDays = Integer.parseInt(buf.toString());
						state = ch;
					} catch (NumberFormatException e) {
						throw new NdWrappedParseException(NdStrings.formatOne("FailedFormatError", stringA), index, e);
					}
				} else if (ch == 'H') {
					try {
						hours = Long.parseLong(buf.toString());
						state = ch;
					} catch (NumberFormatException e) {
						throw new NdWrappedParseException(NdStrings.formatOne("FailedFormatError", stringA), index, e);
					}
				} else if ((state == 'T' || state == 'H') && ch == 'M') {
					try {
						minutes = Long.parseLong(buf.toString());
						state = 'Q';
					} catch (NumberFormatException e) {
						throw new NdWrappedParseException(NdStrings.formatOne("FailedFormatError", stringA), index, e);
					}
				} else if (ch == 'S') {
					try {
						String s = buf.toString();
						int decimalIndex = s.indexOf('.');
						if (decimalIndex < 0) {
							seconds = Long.parseLong(s);
						} else {
							seconds = Long.parseLong(s.substring(0, decimalIndex));
							String subString = s.substring(decimalIndex);
							fraction = (new Double(subString)).doubleValue();
						}
						state = ch;
					} catch (NumberFormatException e) {
						throw new NdWrappedParseException(NdStrings.formatOne("FailedFormatError", stringA), index, e);
					}
				} else if (ch == 'T') {
					state = ch;
				} else {
					throw new ParseException(NdStrings.formatOne("FailedFormatError", stringA), index);
				}
				buf.setLength(0);
			}
		}
		if (state == 'T') {
			throw new ParseException(NdStrings.getString("LastCharShouldnTBeT"), index);
		}
		long totalNanoseconds = java.lang.Math.round(fraction * (1000000000));
		if (negate) {
			years = -years;
			months = -months;
			totalDays = -totalDays;
			hours = -hours;
			minutes = -minutes;
			seconds = -seconds;
			totalNanoseconds = -totalNanoseconds;
		}
		months += (years * 12);
		long tempMilliseconds = (((hours * 60 + minutes) * 60 + seconds) * 1000 + totalNanoseconds / 1000000);
		int extraNanoseconds = (int)( totalNanoseconds %  1000000);
		return new NdDuration(calendarA, months, totalDays, tempMilliseconds, extraNanoseconds);
	}

	/**
	* Returns the duration in a string format that is ISO 8601 valid. */
	public String getISOString () {
		int years, months;
		int days;
		long hours, minutes, seconds, milliseconds, nanoseconds;
		months = this.months;
		days = this.days;
		hours = minutes = seconds = 0;
		milliseconds = this.milliseconds;
		nanoseconds = ((this.milliseconds % 1000) * (1000000)) + extraNanoseconds;
		boolean negate = false;
		if (months < 0 || (months == 0 && days < 0) || (months == 0 && days == 0 && milliseconds < 0) || (months == 0 && days == 0 && milliseconds == 0 && nanoseconds < 0)) {
			negate = true;
			months = -months;
			days = -days;
			milliseconds = -milliseconds;
			nanoseconds = -nanoseconds;
		}
		years = months / 12;
		months = months % 12;
		hours = milliseconds / 3600000;
		minutes = (milliseconds % 3600000) / 60000;
		seconds = (milliseconds % 60000) / 1000;
		StringBuffer result = new StringBuffer();
		if (negate) {
			result.append("-");
		}
		result.append('P');
		if (years != 0) {
			result.append(years);
			result.append('Y');
		}
		if (months != 0) {
			result.append(months);
			result.append('M');
		}
		if (days != 0) {
			result.append(days);
			result.append('D');
		}
		if (hours != 0 || minutes != 0 || seconds != 0 || nanoseconds != 0) {
			result.append('T');
			if (hours != 0) {
				result.append(hours);
				result.append('H');
			}
			if (minutes != 0) {
				result.append(minutes);
				result.append('M');
			}
			if (seconds != 0 || nanoseconds != 0) {
				result.append(seconds);
				if (nanoseconds != 0) {
					result.append('.');
					long bits = nanoseconds;
					long divisor = 100000000;
					for (int i = 0; i < 9; i += 1) {
						result.append(bits / divisor);
						bits = bits % divisor;
						if (bits == 0) {
							break;
						}
						divisor /= 10;
					}
				}
				result.append('S');
			}
		} else if (years == 0 && months == 0 && days == 0) {
			result.append("T0S");
		}
		return result.toString();
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		NdDotNETLib.defaultWriteObjectHelper(s, this);
	}

	private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException {
		NdDotNETLib.defaultReadObjectHelper(s, this);
	}
}
