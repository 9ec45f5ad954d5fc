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
import com.quarilix.util.NdSystemProperties;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A time of day. An <code>NdTime</code>
 * is represented by a number of milliseconds since midnight,
 * an extra fraction of a millisecond, and optionally a time zone
 * and a daylight saving time offset.
 */
public final class NdTime extends NdCalendarValue implements NdSupportJavaClass, NdSerializable, NdContextConstant {
	private long timeMillis;
	private int extraNanoseconds;
	private int daylightSavings;
	private TimeZone timeZone;

	public NdTime(NdObjectReader reader) {
		super(reader);
	}

	@Override
	public void readObject(NdObjectReader reader) throws java.io.IOException, NdSerializationException {
		super.readObject(reader);
		// Fields are read in the same order writeObject puts them; changing one side breaks
		// existing streams.
		timeZone = (java.util.TimeZone) reader.getJavaObject();
		daylightSavings = reader.getIntVal();
		extraNanoseconds = reader.getIntVal();
		timeMillis = reader.getLongVal();
		reader.getEnd();
	}

	@Override
	public void writeObject(NdObjectWriter writer) throws java.io.IOException, NdSerializationException {
		super.writeObject(writer);
		writer.putJavaObject(timeZone);
		writer.putIntVal(daylightSavings);
		writer.putIntVal(extraNanoseconds);
		writer.putLongVal(timeMillis);
		writer.putEnd();
	}

	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		NdDotNETLib.defaultWriteObjectHelper(out, this);
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		NdDotNETLib.defaultReadObjectHelper(in, this);
	}

	private transient Date javaDate;
	private transient java.sql.Time javaSqlTime;
	private transient Date localDate;

	/** Value returned by {@link #getAmPm()} for times before noon. */
	public static final int AM = 0;

	/** Value returned by {@link #getAmPm()} for times from noon on. */
	public static final int PM = 1;

	private static final boolean subtractUtcInSystemZone = NdSystemProperties.getBooleanSystemProperty("nd.subtractUTCMillisInSystemZone", true);
	
	/** Serial version UID for the class. */
	static final long serialVersionUID = 4371149534345012394L;

	static final long MILLIS_PER_SECOND = 1000L;
	static final long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
	static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
	/** Milliseconds in a day. */
	static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

	/** Large whole number of days in milliseconds, added so that negative times divide correctly. */
	private static final long EPOCH_OFFSET = 4611686018371200000L;

	NdTime(NdCalendar calendar, Date parentDate, TimeZone parentTimeZone) {
		this(calendar, parentDate, parentTimeZone, 0);
	}

	private static TimeZone resolveZone(NdCalendar calendar, TimeZone timeZone, int daylightSavings) {
		// A daylight offset needs a zone to mean anything, so the calendar's default zone is
		// filled in; with no daylight offset a null zone stays null.
		if (daylightSavings != 0 && timeZone == null) {
			timeZone = calendar.getDefaultTimeZone();
		}
		return timeZone;
	}

	NdTime(NdCalendar calendar, Date parentDate, TimeZone parentTimeZone, int extraNanoseconds) {
		super(calendar);
		GregorianCalendar cal = calendar.sharedCalendarAt(parentTimeZone, parentDate);
		daylightSavings = cal.get(Calendar.DST_OFFSET);
		// The % keeps the value within one day; the daylight offset comes from the calendar and is
		// not added here.
		timeMillis =  (cal.get(Calendar.HOUR_OF_DAY) * MILLIS_PER_HOUR
			+ cal.get(Calendar.MINUTE) * MILLIS_PER_MINUTE
			+ cal.get(Calendar.SECOND) * MILLIS_PER_SECOND
			+ cal.get(Calendar.MILLISECOND)) % MILLIS_PER_DAY;
		timeZone = resolveZone(calendar, parentTimeZone, daylightSavings);
		this.extraNanoseconds = extraNanoseconds;
	}

	NdTime(NdCalendar calendar, Date date, int daylightSavings, TimeZone timeZone) {
		super(calendar);
		// The field is set first, but the shared calendar below is built from the timeZone
		// argument, which may still be null.
		this.timeZone = resolveZone(calendar, timeZone, daylightSavings);
		GregorianCalendar cal = calendar.sharedCalendarAt(timeZone, date);
		// The daylight offset is added on top of the calendar's wall-clock fields, so this
		// constructor expects a date whose fields exclude it.
		timeMillis = (
			cal.get(Calendar.HOUR_OF_DAY) * MILLIS_PER_HOUR
			+ cal.get(Calendar.MINUTE) * MILLIS_PER_MINUTE
			+ cal.get(Calendar.SECOND) * MILLIS_PER_SECOND
			+ cal.get(Calendar.MILLISECOND)
			+ daylightSavings) % MILLIS_PER_DAY;
		this.daylightSavings = daylightSavings;
		this.extraNanoseconds = 0;
	}

	NdTime(NdCalendar calendar, Date date, int daylightSavings, TimeZone timeZone, int extraNanoseconds) {
		this(calendar, date, daylightSavings, timeZone);
		this.extraNanoseconds = extraNanoseconds;
	}

	public NdTime(NdCalendar calendar, Date parentDate) {
		this(calendar, parentDate, null, 0);
	}

	public NdTime(NdCalendar calendar, Timestamp timestamp) {
		this(calendar, timestamp, null, 0);
		// Whole milliseconds from the nanos are already in the timestamp's millis and only the
		// sub-millisecond rest stays extra, keeping it within [0, 1000000).
		extraNanoseconds = timestamp.getNanos() % 1000000;
	}

	/**
	 * Construct a new <code>NdTime</code> object.
	 *
	 * @param calendar The calendar for the new date.
	 * @param hour Hour of the day, 0-23.
	 * @param minute Minute of the hour, 0-59.
	 * @param second Second of the minute, 0-59.
	 * @param millisecond Millisecond of the second.
	 * @param extraNanoseconds Extra nanoseconds not included in the milliseconds; must be in interval <code>[0, 1000000)</code>.
	 * @param timeZone The time zone of the new time, can be <code>null</code>.
	 * @param daylightSavings The daylight savings offset in milliseconds.
	 */
	public NdTime(NdCalendar calendar,
		int hour, int minute, int second, int millisecond, int extraNanoseconds, TimeZone timeZone,
		int daylightSavings) {
			super(calendar);
			// No wrapping is done here, so hours of 24 or more give a time on a later day and a
			// non-zero day offset.
			timeMillis = (hour * 3600 + minute * 60 + second) * 1000 + millisecond;
			this.timeZone = resolveZone(calendar, timeZone, daylightSavings);
			this.daylightSavings = daylightSavings;
			this.extraNanoseconds = extraNanoseconds;
			assertNanosInRange();
	}

	/**
	* Construct a new <code>NdTime</code> object.
	*
	* @param calendar The calendar for the new date.
	* @param timeMillis Milliseconds since midnight, the argument does not need to be normalized.
	* @param extraNanoseconds Extra nanoseconds not included in the milliseconds; may be off by at most one millisecond.
	* @param timeZone The time zone of the new time stamp, can be <code>null</code>.
	* @param knownDaylightSavings The daylight savings in milliseconds.
	*/
	NdTime(NdCalendar calendar, long timeMillis, int extraNanoseconds, TimeZone timeZone, int knownDaylightSavings) {
		super(calendar);
		this.timeMillis = timeMillis;
		this.extraNanoseconds = extraNanoseconds;
		this.timeZone = resolveZone(calendar, timeZone, knownDaylightSavings);
		this.daylightSavings = knownDaylightSavings;
		// Only a single millisecond is moved, so extraNanoseconds must lie within [-1000000,
		// 2000000) or the assertion below fails.
		normalizeNanos();
		assertNanosInRange();
	}

	NdTime(NdTime argTime) {
		super(argTime.getCalendar());
		if (argTime.timeZone != null) {
			// The zone is cloned so the copy does not share a mutable TimeZone with the original.
			this.timeZone = (TimeZone) argTime.timeZone.clone();
		}
		this.timeMillis = argTime.timeMillis;
		this.extraNanoseconds = argTime.extraNanoseconds;
		this.daylightSavings = argTime.daylightSavings;
	}

	/**
	 * Moves one millisecond between the extra nanoseconds and the milliseconds
	 * when the extra nanoseconds are out of range.
	 */
	private void normalizeNanos() {
		if (extraNanoseconds < 0) {
			// extraNanoseconds < 0, so need to add to make it positive.
			extraNanoseconds += 1000000;
			timeMillis--;
		} else if (extraNanoseconds >= 1000000) {
			// extraNanoseconds >= 1000000, so need to subtract to make it <
			// 1000000
			extraNanoseconds -= 1000000;
			timeMillis++;
		}
	}

	private void assertNanosInRange() {
		NdBaseObject.advAssert(extraNanoseconds >= 0 && extraNanoseconds < 1000000);
	}

	/**
	 * Copy a <code>NdTime</code> object. The new object has the same timeMillis
	 * and daylightSavings, and a clone of the timeZone.
	 *
	 * @return The copy of this <code>NdTime</code> object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The cached Date values are mutable, so they are copied rather than shared with the
		// clone.
		NdTime copy = (NdTime) super.clone();
		if (timeZone != null) {
			copy.timeZone = (TimeZone) timeZone.clone();
		}
		if (javaDate != null) {
			copy.javaDate = new Date(javaDate.getTime());
		}
		if (javaSqlTime != null) {
			copy.javaSqlTime = new java.sql.Time(javaSqlTime.getTime());
		}
		if (localDate != null) {
			copy.localDate = new Date(localDate.getTime());
		}
		return copy;
	}

	@Override
	public Object cloneForScriptContext() throws CloneNotSupportedException {
		NdTime copy = (NdTime) super.cloneForScriptContext();
		if (timeZone != null) {
			copy.timeZone = (TimeZone) timeZone.clone();
		}
		if (javaDate != null) {
			copy.javaDate = new Date(javaDate.getTime());
		}
		if (javaSqlTime != null) {
			copy.javaSqlTime = new java.sql.Time(javaSqlTime.getTime());
		}
		if (localDate != null) {
			copy.localDate = new Date(localDate.getTime());
		}
		return copy;
	}

	/**
	 * Returns a GregorianCalendar in this time's zone set to this time of day
	 * on the first day of a month in 1970 (extraNanosecs is ignored).
	 *
	 * @param adjustToZoneRulesDate if true and the zone uses daylight time, the month is
	 *                              chosen so that its daylight state matches this time.
	 */
	private GregorianCalendar buildEpochCalendar(boolean adjustToZoneRulesDate) {
		NdCalendar calendar = getCalendar();
		TimeZone timeZone = this.timeZone;
		if (timeZone == null) {
			timeZone = calendar.getDefaultTimeZone();
		}
		GregorianCalendar dateCal = calendar.sharedCalendarFor(timeZone);
		int month;
		if (adjustToZoneRulesDate && timeZone.useDaylightTime()) {
			int stdMonth;
			int dstMonth;
			// The month chosen has the daylight state this time carries: January when the epoch
			// date is in standard time, otherwise July, so zones of either hemisphere get a
			// matching date.
			if (!timeZone.inDaylightTime(NdCalendar.epochDate)) {
				stdMonth = Calendar.JANUARY;
				dstMonth = Calendar.JULY;
			} else {
				stdMonth = Calendar.JULY;
				dstMonth = Calendar.JANUARY;
			}
			month = (daylightSavings != 0) ? dstMonth : stdMonth;
		} else {
			month = Calendar.JANUARY;
		}
		// Only the fields below one day are set, so any day offset and the extra nanoseconds are
		// not reflected in the calendar.
		dateCal.set(1970, month, 1,getHour(), getMinute(), getSecond());
		dateCal.set(Calendar.MILLISECOND,getMilliseconds());
		return dateCal;
	}

	/**
	* Returns the number of milliseconds since midnight UTC by taking
	 * daylight savings and time zone offset into account.
	 */
	private long getUtcMillis() {
		long javaTime = timeMillis;
		TimeZone tz = timeZone;
		if (tz == null) {
			tz = getCalendar().getDefaultTimeZone();
		}
		// Both the daylight offset and the raw zone offset are removed; e.g. 10:00 local in a +1h
		// zone with a 1h daylight offset gives 08:00 UTC (28800000). The result is not wrapped
		// into one day.
		return javaTime - daylightSavings - tz.getRawOffset();
	}

	private Date getLocalDate() {
		Date d = localDate;
		if (d == null) {
			GregorianCalendar dateCal = buildEpochCalendar(true);
			d = dateCal.getTime();
			localDate = d;
		}
		return d;
	}

	/**
	 * Returns the UTC milliseconds wrapped into one day as seen in the system time zone.
	 */
	private long getSystemDayMillis() {
		long utcMillis = getUtcMillis();
		int systemTimeZoneJavaEpochOffset = NdCalendar.getSystemTimeZoneJavaEpochOffset();
		// Shifting by the system zone's epoch offset before taking the remainder wraps the value
		// to one day as seen in the system zone; the offset is removed again afterwards, so the
		// result may lie outside [0, MILLIS_PER_DAY).
		utcMillis = (utcMillis + systemTimeZoneJavaEpochOffset) % MILLIS_PER_DAY;
		// Java's % keeps the sign of the dividend, so a negative remainder is moved up by one day.
		if (utcMillis < 0) {
			utcMillis += MILLIS_PER_DAY;
		}
		return utcMillis - systemTimeZoneJavaEpochOffset;
	}

	/**
	 * Returns a Java date corresponding to this time on the base day
	 * of Java dates.
	 */
	public Date getJavaDate() {
		Date d = javaDate;
		if (d == null) {
			long systemMillis = getSystemDayMillis();
			d = new Date(systemMillis);
			javaDate = d;
		}
		return d;
	}

	public Time getJavaSqlTime() {
		Time time = javaSqlTime;
		if (time == null) {
			long systemMillis = getSystemDayMillis();
			time = new Time(systemMillis);
			javaSqlTime = time;
		}
		return time;
	}

	public NdTimestamp getDotNETTime() {
		Date javaDate = getJavaDate();
		// The Java epoch-based millis are shifted by the calendar's minimum date millis into the
		// timestamp's base.
		long argMs = javaDate.getTime()+NdCalendar.minimumDateMillis;
		return new NdTimestamp(getCalendar(), argMs, getExtraNanoseconds(), NdCalendar.getSystemTimeZone());
	}

	/**
	* Create a new {@link NdTime}, which has the same absolute time of day, but a different time zone.
	*
	* @return The same absolute time of day expressed in the given time zone.
	*/
	public NdTime inTimeZone(TimeZone argTimeZone) {
		if (argTimeZone == null) {
			throw new IllegalArgumentException(NdStrings.getString("SpecifiedTimeZoneCannotBeNull"));
		}
		// Only the raw offset of the target zone is added and daylight savings is passed as 0, so
		// the result is in standard time of that zone.
		long utcMillis = getUtcMillis() + argTimeZone.getRawOffset();
		// Create a new time stamp relative to the new time zone
		return new NdTime(getCalendar(), utcMillis, extraNanoseconds, argTimeZone, 0);
	}

	/**
	* Create a new {@link NdTime} by replacing the time zone.
	* It has the same time of day in the target zone, as the original time
	 * has in its time zone.
	 *
	 * @param aTimeZone The target time zone. Cannot be <code>null</code>.
	 */
	public NdTime shiftToTimeZone(TimeZone aTimeZone) {
		if (aTimeZone == null) {
			throw new IllegalArgumentException(NdStrings.getString("SpecifiedTimeZoneCannotBeNull"));
		}
		// Daylight savings is dropped, so the same wall-clock fields are kept under the target
		// zone's standard time.
		return new NdTime(getCalendar(),
			getHour(), getMinute(), getSecond(),
			getMilliseconds(), getExtraNanoseconds(),
			aTimeZone, 0);
	}

	/**
	* @return The time zone where this time is located.
	*/
	public java.util.TimeZone getTimeZone() {
		return timeZone;
	}

	long getTimeMillis() {
		return timeMillis;
	}

	/** The number of nanoseconds not stored in milliseconds. */
	public int getExtraNanoseconds() {
		return extraNanoseconds;
	}

	/**
	 * Returns the number of whole days by which the stored time lies after
	 * (positive) or before (negative) the base day.
	 */
	public int getDayOffset() {
		// Adding EPOCH_OFFSET, a whole number of days, keeps the dividend non-negative so integer
		// division floors instead of truncating toward zero; e.g. timeMillis -1 gives day offset
		// -1 rather than 0.
		return (int) ((timeMillis + EPOCH_OFFSET) / MILLIS_PER_DAY - EPOCH_OFFSET / MILLIS_PER_DAY);
	}

	public int getHour() {
		// The same offset makes the field wrap for negative times: timeMillis -1 gives hour 23,
		// minute 59, second 59 and millisecond 999 instead of negative values.
		return (int) (((timeMillis + EPOCH_OFFSET) / MILLIS_PER_HOUR) % 24L);
	}

	public int getMinute() {
		return (int) (((timeMillis + EPOCH_OFFSET) / MILLIS_PER_MINUTE) % 60L);
	}

	public int getSecond() {
		return (int) (((timeMillis + EPOCH_OFFSET) / MILLIS_PER_SECOND) % 60L);
	}

	public int getMilliseconds() {
		return (int) ((timeMillis + EPOCH_OFFSET) % MILLIS_PER_SECOND);
	}

	public int getMicroseconds() {
		return getMilliseconds() * 1000 + extraNanoseconds / 1000;
	}

	/**
	* @return The number of nanoseconds past the second.
	*/
	public int getNanoseconds() {
		return getMilliseconds() * 1000000 + extraNanoseconds;
	}

	public int getAmPm() {
		return (getHour() < 12) ? AM : PM;
	}

	public int getAmPmHour() {
		int h = getHour() % 12;
		return (h == 0) ? 12 : h;
	}

	public NdDuration getDaylightOffset() {
		return new NdDuration(getCalendar(), 0, 0, daylightSavings, 0);
	}

	/**
	 * Returns <code>true</code> if the time is in daylight savings.
	 *
	 * @return <code>true</code> if the time is in daylight savings,
	 *         <code>false</code> if not.
	 */
	public boolean inDaylightSavings() {
		return (daylightSavings != 0) ? true : false;
	}

	int getDaylightSavings() {
		return daylightSavings;
	}

	private void checkDurationForTime(NdDuration argDuration) throws NdInvalidDurationException {
		if (argDuration.getMonths() != 0 || argDuration.getDays() != 0) {
			throw new NdInvalidDurationException(NdStrings.getString("InvalidDurationForTimeArithmetics"));
		}
	}

	public NdTime add(NdDuration aDuration) throws NdInvalidDurationException {
		checkDurationForTime(aDuration);
		long newMs = timeMillis + aDuration.getMilliseconds();
		int newNs = extraNanoseconds + aDuration.getExtraNanoseconds();
		// turn to NdTime.
		return new NdTime(getCalendar(), newMs, newNs, timeZone, daylightSavings);
	}

	public NdTime subtract(NdDuration aDuration) throws NdInvalidDurationException {
		checkDurationForTime(aDuration);
		long newMs = timeMillis - aDuration.getMilliseconds();
		int newNs = extraNanoseconds - aDuration.getExtraNanoseconds();

		return new NdTime(getCalendar(), newMs, newNs, timeZone, daylightSavings);
	}

	private long diffMillis(NdTime otherTime) {
		// With no zone on either side, the raw wall-clock millis are compared, daylight savings
		// included.
		if (timeZone == null || otherTime.timeZone == null) {
			// If any of the times does not have a time zone, the exact time of day in UTC is unknown,
			// so they are compared in the same time zone.
			return (timeMillis - otherTime.timeMillis);
		} else if (!otherTime.timeZone.equals(timeZone)) {
			// The system property nd.subtractUTCMillisInSystemZone, true by default, picks the
			// system-day form, which wraps each side into one day before subtracting.
			if (subtractUtcInSystemZone) {
				return getSystemDayMillis() - otherTime.getSystemDayMillis();
			} else {
				return getUtcMillis() - otherTime.getUtcMillis();
			}
		} else {
			// Compare full milliseconds since midnight after subtracting daylight savings.
			long msDiffNoDst = (timeMillis - daylightSavings) - (otherTime.timeMillis - otherTime.daylightSavings);
			return msDiffNoDst;
		}
	}

	/**
	* Subtract two <code>NdTime</code> objects. If either object does
	 * not have a time zone, the times are subtracted as if they were
	 * in the same time zone.
	 *
	 * @return The duration without months or days, i.e. equal to a number of
	 *         milliseconds and extra nanoseconds.
	 */
	public NdDuration subtract(NdTime otherTime) {
		long ms = diffMillis(otherTime);
		// With equal extra nanoseconds the difference is whole milliseconds and needs no
		// borrowing.
		if (extraNanoseconds == otherTime.extraNanoseconds) {
			// No need to normalize durations in this case.
			return new NdDuration(getCalendar(), 0, 0, ms, 0);
		}
		// The raw nanosecond difference may fall in (-1000000, 1000000); building a time lets the
		// constructor borrow or carry one millisecond, e.g. ms 5 and -300 ns give 4 ms and 999700
		// ns.
		NdTime antiNormalizedTime =
			new NdTime(
				getCalendar(), ms,
				extraNanoseconds - otherTime.extraNanoseconds,
				timeZone, 0);
		// The time is used only for its normalized fields; zone and daylight savings play no part
		// in the duration.
		return new NdDuration(getCalendar(), 0, 0, antiNormalizedTime.timeMillis, antiNormalizedTime.extraNanoseconds);
	}

	/**
	* Removes the time zone and daylight savings of a
	 * <code>NdTime</code> object.
	 */
	public NdTime stripTimeZone() {
		return new NdTime(getCalendar(), timeMillis, extraNanoseconds, null, 0);
	}

	@Override
	public int compareTo(NdComparable obj) {
		NdTime otherTime = (NdTime) obj;
		long diff = diffMillis(otherTime);

		// Milliseconds decide first; extra nanoseconds break ties only.
		if (diff < 0) {
			return -1;
		} else if (diff > 0) {
			return 1;
		} else if (extraNanoseconds < otherTime.extraNanoseconds) {
			return -1;
		} else if (extraNanoseconds > otherTime.extraNanoseconds) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NdTime)) {
			return false;
		} else {
			NdTime otherTime = (NdTime) obj;
			// A null zone matches only a null zone on the other side.
			if (timeZone == null) {
				return (
					timeMillis == otherTime.timeMillis
						&& extraNanoseconds == otherTime.extraNanoseconds
						&& daylightSavings == otherTime.daylightSavings
						&& timeZone == otherTime.timeZone);
			} else {
				return (
					timeMillis == otherTime.timeMillis
						&& extraNanoseconds == otherTime.extraNanoseconds
						&& daylightSavings == otherTime.daylightSavings
						&& timeZone.equals(otherTime.timeZone));
			}
		}
	}

	@Override
	public int hashCode() {
		// Only the low 32 bits of timeMillis are used; the zone is left out, which still agrees
		// with equals.
		return (((int) timeMillis) ^ extraNanoseconds ^ daylightSavings);
	}

	@Override
	public String toString() {
		DateFormat format = getCalendar().getDefaultTimeFormatFor(timeZone);
		String result = null;
		// The fraction is inserted right after the seconds field; if the format has no seconds
		// field the fraction is dropped.
		if (getNanoseconds() > 0) {
			StringBuffer buffer = new StringBuffer();
			FieldPosition pos = new FieldPosition(DateFormat.SECOND_FIELD);
			NdCalendar.safeFormat(format, getLocalDate(), buffer, pos);
			boolean foundSecondField = (pos.getEndIndex() - pos.getBeginIndex() > 0);
			if (foundSecondField) {
				// Append the fraction of the second after the seconds field.
				java.math.BigDecimal number =
					new java.math.BigDecimal((double) getNanoseconds())
					.setScale(9, java.math.BigDecimal.ROUND_HALF_DOWN)
					.movePointLeft(9);
				NumberFormat numberFormat = format.getNumberFormat();
				DecimalFormat fraction;
				if (numberFormat instanceof DecimalFormat) {
					// The format's own decimal symbols are reused so the separator matches the
					// locale.
					fraction = new DecimalFormat(".#########", ((DecimalFormat) numberFormat).getDecimalFormatSymbols());
				} else {
					fraction = new DecimalFormat(".#########");
				}
				buffer.insert(pos.getEndIndex(), fraction.format(number));
			}
			result = buffer.toString();
		} else {
			result = NdCalendar.safeFormat(format, getLocalDate());
		}
		int dayOffset = getDayOffset();
		// Times outside the base day are marked with their day offset, e.g. " (+1 day)" or " (-2
		// days)".
		if (dayOffset != 0) {
			result
				+= " ("
				+ (dayOffset > 0 ? "+" + dayOffset : dayOffset + "")
				+ (Math.abs(dayOffset) > 1 ? " days" : " day")
				+ ")";
		}
		return result;
	}

	@Override
	public String toISO8601String() {
		StringBuffer result = new StringBuffer();
		result.append(getCalendar().formatWithFormat(getLocalDate(), getCalendar().getIsoTimeFormat(), timeZone));
		addNanosToOutStr(result, getNanoseconds());
		if (timeZone != null) {
			// The printed offset is the raw zone offset plus the stored daylight offset, not the
			// zone's rule for any date.
			int tzOffset = timeZone.getRawOffset() + (int) (getDaylightOffset().getMilliseconds());
			addTzOffsetToOutstr(result, tzOffset);
		}
		return result.toString();
	}

	/**
	 * Return a String representation of an <code>NdTime</code> object in
	 * the format specified by the pattern string.
	 *
	 * @param pattern The pattern string used to format the date.
	 * @return The <code>NdTime</code> formatted by <code>pattern</code>.
	 * @see java.text.SimpleDateFormat
	 */
	public String format(String pattern) {
		return format(pattern, null);
	}
	/**
	 * Format a NdTime using a pattern in a specified locale.
	 *
	 * @param pattern The format pattern used to format the NdTime.
	 * @param locale Locale whose format information should be used when
	 *               formatting the date.
	 * @return String representation of the NdTime formatted using pattern.
	 * @see java.text.SimpleDateFormat
	 */
	public String format(String pattern, Locale locale) {
		return getCalendar().formatWithPattern(getLocalDate(), pattern, timeZone, locale);
	}

	/**
	* Formats the time using the short, medium, or long style.
	*
	* @param style The formatting style, {@link DateFormat#SHORT}, {@link DateFormat#MEDIUM},
	*              or {@link DateFormat#LONG}.
	* @return String representation of the time.
	*/
	public String format(int style) {
		return getCalendar().formatWithFormat(getLocalDate(), DateFormat.getTimeInstance(style), timeZone);
	}
}
