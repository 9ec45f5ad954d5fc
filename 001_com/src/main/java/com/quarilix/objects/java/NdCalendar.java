package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializable;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The calendar of the date and time values (NdDate, NdTime, NdTimestamp, NdDuration): the
 * Gregorian calendar with its Julian cutover, a default time zone, and the formats used to show
 * and read the values.
 */
public class NdCalendar implements NdSerializable, NdSupportJavaClass, Cloneable {

	/** Date and time arithmetic that a platform may implement natively. */
	public interface NdNativeDateTimeSupport {
		NdTimestamp incrementTimestamp(NdTimestamp timestamp, int months, int days, long milliseconds, int extraNanoseconds);

		NdDuration subtractTimestamps(NdTimestamp first, NdTimestamp second, boolean inMonths);

		NdDate incrementDate(NdDate date, int months, int days);
	}

	/** The Gregorian calendar (with the Julian cutover) that this calendar hands out. */
	public static class ExtendedGregorianCalendar extends GregorianCalendar {
		static final long serialVersionUID = 2954207340163870346L;

		public ExtendedGregorianCalendar(TimeZone zone) {
			super(zone);
		}
	}

	/** The Java epoch, 1 January 1970 00:00 UTC. */
	static final Date epochDate = new Date(0L);

	/** Milliseconds of 1 January of year 1, 00:00 UTC, since the Java epoch. */
	static final long minimumDateMillis;

	private static final TimeZone systemTimeZone;

	static {
		// The default zone is read once, at class load; later changes to the JVM default are not
		// seen by getSystemTimeZone.
		systemTimeZone = safeTimeZoneGetDefault();
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Clearing zeroes the hour, minute and milliseconds, which would otherwise hold the
		// current time.
		c.clear();
		c.set(1, Calendar.JANUARY, 1);
		minimumDateMillis = c.getTimeInMillis();
	}

	private static final NdNativeDateTimeSupport javaDateTimeSupport = new JavaDateTimeSupport();

	private TimeZone defaultTimeZone;

	/** One calendar per thread, reused by sharedCalendarAt and sharedCalendarFor. */
	private transient ThreadLocal sharedCalendar;

	public NdCalendar() {
		this.defaultTimeZone = getSystemTimeZone();
	}

	/**
	 * The default time zone stays null until readObject runs.
	 */
	public NdCalendar(NdObjectReader reader) {
		// the time zone is set by readObject
	}

	public void readObject(NdObjectReader reader) throws IOException, NdSerializationException {
		// Reads in the order writeObject writes: the time zone, then the end mark.
		defaultTimeZone = (TimeZone) reader.getJavaObject();
		reader.getEnd();
	}

	public void writeObject(NdObjectWriter writer) throws IOException, NdSerializationException {
		writer.putJavaObject(defaultTimeZone);
		writer.putEnd();
	}

	public Object clone() throws CloneNotSupportedException {
		NdCalendar copy = (NdCalendar) super.clone();
		// TimeZone is mutable, so the copy gets its own zone; it also gets its own per-thread
		// calendars, made again on first use.
		copy.defaultTimeZone = (TimeZone) defaultTimeZone.clone();
		copy.sharedCalendar = null;
		return copy;
	}

	// Time zones //////////////////////////////////////////////

	/** TimeZone.getDefault, serialized: it is not safe against concurrent first use on every VM. */
	public static synchronized TimeZone safeTimeZoneGetDefault() {
		return TimeZone.getDefault();
	}

	/** The time zone of the system, read once. */
	public static TimeZone getSystemTimeZone() {
		return systemTimeZone;
	}

	/** Offset of the system time zone from UTC at the Java epoch, in milliseconds. */
	static int getSystemTimeZoneJavaEpochOffset() {
		// Includes any daylight saving offset in force at that instant, not only the raw offset.
		return getSystemTimeZone().getOffset(epochDate.getTime());
	}

	public TimeZone getDefaultTimeZone() {
		return defaultTimeZone;
	}

	public void setDefaultTimeZone(TimeZone timeZone) {
		if (timeZone == null) {
			throw new IllegalArgumentException(NdStrings.getString("SpecifiedTimeZoneCannotBeNull"));
		}
		this.defaultTimeZone = timeZone;
	}

	/**
	 * Sets the default time zone from its ID, e.g. "Europe/Paris" or "GMT+02:00".
	 * An ID that Java does not know is refused.
	 */
	public void setDefaultTimeZoneFromString(String timeZoneId) {
		if (timeZoneId == null) {
			throw new IllegalArgumentException(NdStrings.getString("SpecifiedTimeZoneCannotBeNull"));
		}
		// Surrounding blanks are dropped before the lookup.
		String id = timeZoneId.trim();
		TimeZone tz = TimeZone.getTimeZone(id);
		// TimeZone.getTimeZone answers GMT for an ID it does not know
		if ("GMT".equals(tz.getID()) && !"GMT".equalsIgnoreCase(id)) {
			throw new IllegalArgumentException(NdStrings.formatOne("UnknownTimeZone", timeZoneId));
		}
		setDefaultTimeZone(tz);
	}

	// Shared Java calendars ///////////////////////////////////

	private ExtendedGregorianCalendar sharedCalendar(TimeZone timeZone) {
		ThreadLocal local = sharedCalendar;
		if (local == null) {
			local = new ThreadLocal();
			sharedCalendar = local;
		}
		ExtendedGregorianCalendar cal = (ExtendedGregorianCalendar) local.get();
		// A null zone means this calendar's default time zone.
		TimeZone zone = (timeZone != null) ? timeZone : defaultTimeZone;
		if (cal == null) {
			cal = new ExtendedGregorianCalendar(zone);
			local.set(cal);
		} else {
			// A reused calendar gets the zone again on each call, because the previous caller may
			// have asked for another zone.
			cal.setTimeZone(zone);
		}
		return cal;
	}

	/**
	 * The calendar of this thread set to the given instant in the given zone (null for the
	 * default zone). It is reused by the next call, so it must not be kept.
	 */
	ExtendedGregorianCalendar sharedCalendarAt(TimeZone timeZone, Date date) {
		ExtendedGregorianCalendar cal = sharedCalendar(timeZone);
		cal.setTime(date);
		return cal;
	}

	/**
	 * The calendar of this thread in the given zone (null for the default zone), cleared to the
	 * epoch, ready for its fields to be set. It is reused by the next call, so it must not be kept.
	 */
	ExtendedGregorianCalendar sharedCalendarFor(TimeZone timeZone) {
		ExtendedGregorianCalendar cal = sharedCalendar(timeZone);
		cal.clear();
		return cal;
	}

	/** Sets a cleared calendar to a date; years of zero and below are years before the common era. */
	private static void setDate(Calendar cal, int year, int month, int day) {
		cal.clear();
		// Year 0 is 1 BC and year -1 is 2 BC: the BC year is 1 - year.
		if (year <= 0) {
			cal.set(Calendar.ERA, GregorianCalendar.BC);
			cal.set(Calendar.YEAR, 1 - year);
		} else {
			cal.set(Calendar.ERA, GregorianCalendar.AD);
			cal.set(Calendar.YEAR, year);
		}
		// Calendar months count from 0, so month 1 is stored as 0.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
	}

	private static NdDate dateOf(NdCalendar calendar, Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		if (cal.get(Calendar.ERA) == GregorianCalendar.BC) {
			// Inverse of setDate: 1 BC gives 0 and 2 BC gives -1.
			year = 1 - year;
		}
		return new NdDate(calendar, year, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}

	// Calendar facts /////////////////////////////////////////

	/** Days in a month (1-12) of a year. */
	int monthLength(int year, int month) {
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		setDate(cal, year, month, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Day of the year (from 1) of a date. */
	int dayNumberOf(int year, int month, int day) {
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		setDate(cal, year, month, day);
		return cal.get(Calendar.DAY_OF_YEAR);
	}

	/** Days from the Java epoch to 1 January of a year (negative before 1970). */
	int daysBeforeYear(int year) {
		// UTC puts 1 January at midnight, so the milliseconds are a whole number of days, e.g.
		// 1969 gives -365 and 1971 gives 365.
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		setDate(cal, year, 1, 1);
		return (int) Math.floorDiv(cal.getTimeInMillis(), NdTime.MILLIS_PER_DAY);
	}

	/** The last day of the Julian calendar, before the cutover. */
	NdDate getJulianGregorianDate() {
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// The change instant is the first Gregorian day, so the day before it is the last Julian
		// day.
		cal.setTime(cal.getGregorianChange());
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return dateOf(this, cal);
	}

	/** Number of days skipped at the cutover from the Julian to the Gregorian calendar. */
	int getJulianGregorianGap() {
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.setTime(cal.getGregorianChange());
		int firstGregorianDay = cal.get(Calendar.DAY_OF_MONTH);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		// With the default cutover, the first Gregorian day is the 15th and the last Julian day
		// the 4th, giving 15 - 4 - 1 = 10.
		return firstGregorianDay - cal.get(Calendar.DAY_OF_MONTH) - 1;
	}

	public int getMaxDaysInMonth() {
		// The maximum over all months (31), not the length of any particular month.
		return new GregorianCalendar().getMaximum(Calendar.DAY_OF_MONTH);
	}

	public int getMaxDaysInYear() {
		// The largest day of the year in any year, 366.
		return new GregorianCalendar().getMaximum(Calendar.DAY_OF_YEAR);
	}

	// Duration units (the NdDuration unit codes) /////////////

	private static String unitKey(int unit) {
		// Codes 4, 6 to 9 and 11 name no unit and are refused, like any other code.
		switch (unit) {
			case 1: return "Year";
			case 2: return "Month";
			case 3: return "Week";
			case 5: return "Day";
			case 10: return "Hour";
			case 12: return "Minute";
			case 13: return "Second";
			case 14: return "Millisecond";
			case 15: return "Microsecond";
			case 16: return "Nanosecond";
			default: throw new IllegalArgumentException(NdStrings.formatOne("InvalidDurationUnit", String.valueOf(unit)));
		}
	}

	/** The unit's name as written in rule text, e.g. "days". */
	public String getUnitName(int unit, boolean plural) {
		// Locale.ENGLISH keeps the result independent of the default locale; "Day" becomes "day"
		// or "days".
		String name = unitKey(unit).toLowerCase(Locale.ENGLISH);
		return plural ? name + "s" : name;
	}

	/** The unit's localized name, e.g. "days". */
	public String getDisplayUnitName(int unit, boolean plural) {
		// The key is "UnitDays" for the plural of code 5 and "UnitDay" for the singular.
		return NdStrings.getString("Unit" + unitKey(unit) + (plural ? "s" : ""));
	}

	// Current values //////////////////////////////////////////

	/** The current date in the default time zone. */
	public NdDate currentDate() {
		return new NdDate(this, new Date(), defaultTimeZone);
	}

	/** The current time of day; with the default time zone, or without a zone. */
	public NdTime currentTime(boolean withTimeZone) {
		return new NdTime(this, new Date(), withTimeZone ? defaultTimeZone : null, 0);
	}

	/** The current timestamp; with the default time zone, or without a zone. */
	public NdTimestamp currentTimestamp(boolean withTimeZone) {
		return new NdTimestamp(this, new Date(), withTimeZone ? defaultTimeZone : null);
	}

	/** A time of day without a time zone. */
	public NdTime time(int hour, int minute, int second) {
		return new NdTime(this, hour, minute, second, 0, 0, null, 0);
	}

	// Formats /////////////////////////////////////////////////

	/** DateFormat.format, serialized on the format, which is not safe for concurrent use. */
	public static String safeFormat(DateFormat format, Date date) {
		// The lock is on the format itself, so every user of a shared format must go through these
		// methods.
		synchronized (format) {
			return format.format(date);
		}
	}

	public static StringBuffer safeFormat(DateFormat format, Date date, StringBuffer buffer, FieldPosition position) {
		synchronized (format) {
			return format.format(date, buffer, position);
		}
	}

	public static Date safeParse(DateFormat format, String text) throws ParseException {
		synchronized (format) {
			return format.parse(text);
		}
	}

	/** Answers null when the text does not parse. */
	public static Date safeParse(DateFormat format, String text, ParsePosition position) {
		// The position is advanced past the parsed text, or its error index is set, as DateFormat
		// does.
		synchronized (format) {
			return format.parse(text, position);
		}
	}

	public static synchronized SimpleDateFormat safeNewSimpleDateFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}

	private DateFormat inZone(DateFormat format, TimeZone timeZone) {
		format.setTimeZone((timeZone != null) ? timeZone : defaultTimeZone);
		return format;
	}

	/** Adds the era to a format, for years before the common era. */
	private static DateFormat withEra(DateFormat format, boolean withEra) {
		if (withEra && format instanceof SimpleDateFormat) {
			SimpleDateFormat sdf = (SimpleDateFormat) format;
			// A pattern P becomes "P G"; the format is changed in place, so it must not be one
			// that others hold.
			sdf.applyPattern(sdf.toPattern() + " G");
		}
		return format;
	}

	DateFormat getDateFormatForFormatting(boolean withEra) {
		// Each call builds a new format, so inZone and withEra can change it in place.
		return withEra(inZone(DateFormat.getDateInstance(DateFormat.MEDIUM), null), withEra);
	}

	DateFormat getDefaultTimeFormatFor(TimeZone timeZone) {
		return inZone(DateFormat.getTimeInstance(DateFormat.MEDIUM), timeZone);
	}

	DateFormat getDefaultTimestampFormatFor(boolean withEra, TimeZone timeZone) {
		return withEra(inZone(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM), timeZone), withEra);
	}

	DateFormat getIsoTimeFormat() {
		return new SimpleDateFormat("HH:mm:ss");
	}

	DateFormat getIsoDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	DateFormat getIsoDateTimeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	}

	/** Formats a date with a copy of the format set to the zone (null for the default zone). */
	String formatWithFormat(Date date, DateFormat format, TimeZone timeZone) {
		// The format is copied, so the caller's format keeps its own zone.
		DateFormat copy = (DateFormat) format.clone();
		return inZone(copy, timeZone).format(date);
	}

	/** Formats a date with a SimpleDateFormat pattern in the zone and locale (null for the defaults). */
	String formatWithPattern(Date date, String pattern, TimeZone timeZone, Locale locale) {
		SimpleDateFormat format = (locale != null) ? new SimpleDateFormat(pattern, locale) : new SimpleDateFormat(pattern);
		return inZone(format, timeZone).format(date);
	}

	// Parsing /////////////////////////////////////////////////

	/** Parses the whole text with the first of the formats that takes it, or answers null. */
	private Date parseWithAny(String text, DateFormat[] formats) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		for (int i = 0; i < formats.length; i++) {
			// Setting the zone and leniency changes the formats themselves; join and styles build
			// new ones on every parse.
			DateFormat format = inZone(formats[i], null);
			// Non-lenient parsing refuses out-of-range fields such as month 13 instead of rolling
			// them over.
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = format.parse(s, pos);
			// parse stops at the first character it cannot use. Requiring the whole text rejects
			// "10:30abc", and makes "HH:mm" fail on "10:30:15", leaving that text to the longer
			// pattern.
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		return null;
	}

	private static DateFormat[] styles(int kind) {
		int[] styles = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
		DateFormat[] result = new DateFormat[styles.length];
		for (int i = 0; i < styles.length; i++) {
			// Kind 0 gives date formats, 1 gives time formats, and anything else gives
			// date-and-time formats, each from SHORT to FULL.
			result[i] = (kind == 0) ? DateFormat.getDateInstance(styles[i])
				: (kind == 1) ? DateFormat.getTimeInstance(styles[i])
				: DateFormat.getDateTimeInstance(styles[i], styles[i]);
		}
		return result;
	}

	private static DateFormat[] join(String[] patterns, DateFormat[] others) {
		DateFormat[] result = new DateFormat[patterns.length + others.length];
		for (int i = 0; i < patterns.length; i++) {
			result[i] = new SimpleDateFormat(patterns[i]);
		}
		// The patterns come first, so the ISO forms are tried before the locale styles.
		System.arraycopy(others, 0, result, patterns.length, others.length);
		return result;
	}

	/** Parses a date in ISO form (yyyy-MM-dd) or in one of the locale's date styles. */
	public NdDate date(String text) throws ParseException {
		NdDate date = tryParseDate(text);
		if (date == null) {
			// The error offset is always 0; the position where parsing failed is not kept.
			throw new ParseException(NdStrings.formatOne("UnparseableDate", text), 0);
		}
		return date;
	}

	public NdDate tryParseDate(String text) {
		Date d = parseWithAny(text, join(new String[] { "yyyy-MM-dd" }, styles(0)));
		return (d == null) ? null : new NdDate(this, d, defaultTimeZone);
	}

	/** Parses a time of day in ISO form (HH:mm:ss.SSS, HH:mm:ss, HH:mm) or in one of the locale's time styles. */
	public NdTime tryParseTime(String text) {
		Date d = parseWithAny(text, join(new String[] { "HH:mm:ss.SSS", "HH:mm:ss", "HH:mm" }, styles(1)));
		// The parsed text has no date part, so the Date falls on the Java epoch day in the default
		// zone.
		return (d == null) ? null : new NdTime(this, d, defaultTimeZone, 0);
	}

	/** Parses a timestamp in ISO form or in one of the locale's date and time styles. */
	public NdTimestamp tryParseTimestamp(String text) {
		Date d = parseWithAny(text, join(new String[] { "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" }, styles(2)));
		return (d == null) ? null : new NdTimestamp(this, d, defaultTimeZone);
	}

	// Arithmetic //////////////////////////////////////////////

	/** The .NET support's arithmetic when .NET support is on, else the Java calendar's. */
	public static NdNativeDateTimeSupport getNativeDateTimeSupport() {
		// .NET arithmetic is used only when .NET support is on and not restricted.
		if (NdDotNETLib.isDotNETSupportEnabled() && !NdDotNETLib.getEnvironmentSupport().isDotNETRestricted()) {
			try {
				return NdDotNETLib.getDotNETNativeDateTimeSupport();
			} catch (Exception e) {
				// A failure to get the .NET support is rethrown unchecked, without falling back to
				// the Java arithmetic.
				throw new NdWrappedRuntimeException(e);
			}
		}
		return javaDateTimeSupport;
	}

	/** Date and time arithmetic on java.util.GregorianCalendar. */
	private static class JavaDateTimeSupport implements NdNativeDateTimeSupport {

		public NdDate incrementDate(NdDate date, int months, int days) {
			NdCalendar calendar = date.getCalendar();
			GregorianCalendar cal = new ExtendedGregorianCalendar(calendar.getDefaultTimeZone());
			setDate(cal, date.getYear(), date.getMonth(), date.getMonthDay());
			// Months are added before days. Day 30 of month 1, plus one month and one day, gives
			// the last day of month 2 and then day 1 of month 3 in a non-leap year; adding the day
			// first would give the last day of month 2.
			cal.add(Calendar.MONTH, months);
			cal.add(Calendar.DAY_OF_MONTH, days);
			return dateOf(calendar, cal);
		}

		public NdTimestamp incrementTimestamp(NdTimestamp timestamp, int months, int days, long milliseconds, int extraNanoseconds) {
			NdCalendar calendar = timestamp.getCalendar();
			long millis = timestamp.getMillisecondsSinceOrigin();
			if (months != 0 || days != 0) {
				// months and days follow the calendar in the timestamp's zone
				TimeZone tz = timestamp.getTimeZone();
				// A timestamp without a zone takes the calendar's default zone for the calendar
				// steps.
				GregorianCalendar cal = new ExtendedGregorianCalendar((tz != null) ? tz : calendar.getDefaultTimeZone());
				cal.setTimeInMillis(millis);
				// Months and days are calendar steps, so a day across a daylight saving change can
				// be 23 or 25 hours. The milliseconds are added afterwards, as exact time.
				cal.add(Calendar.MONTH, months);
				cal.add(Calendar.DAY_OF_MONTH, days);
				millis = cal.getTimeInMillis();
			}
			return new NdTimestamp(calendar, millis + milliseconds, timestamp.getExtraNanoseconds() + extraNanoseconds,
				timestamp.getTimeZone());
		}

		/**
		 * The months (or none) and days that take the second timestamp to the first one's date,
		 * and the time left; the time part has the sign of the date part.
		 */
		public NdDuration subtractTimestamps(NdTimestamp first, NdTimestamp second, boolean inMonths) {
			NdCalendar calendar = first.getCalendar();
			NdTimestamp other = second;
			// The second timestamp is moved to the first one's zone so both dates are read in one
			// zone; if either has no zone, both are used as they are.
			if (first.getTimeZone() != null && second.getTimeZone() != null && !first.getTimeZone().equals(second.getTimeZone())) {
				other = second.inTimeZone(first.getTimeZone());
			}
			NdDuration dateDiff = inMonths ? first.getDate().subtractInMonths(other.getDate())
				: first.getDate().subtractInDays(other.getDate());
			int months = dateDiff.getMonths();
			int days = dateDiff.getDays();
			// Sign of the date part: 1 or -1, or 0 when months and days are both 0, in which case
			// the time left keeps its own sign.
			int sign = (months > 0 || (months == 0 && days > 0)) ? 1 : (months < 0 || days < 0) ? -1 : 0;
			long rest = restMillis(first, other, months, days);
			int nanos = first.getExtraNanoseconds() - other.getExtraNanoseconds();
			// The time left must not run against the date part; if it does, one day is given back.
			// For example, day 2 01:00 minus day 1 23:00 in days gives 1 day and -22 hours, which
			// becomes 0 days and 2 hours.
			if (sign > 0 && (rest < 0 || (rest == 0 && nanos < 0))) {
				days--;
				rest = restMillis(first, other, months, days);
			} else if (sign < 0 && (rest > 0 || (rest == 0 && nanos > 0))) {
				days++;
				rest = restMillis(first, other, months, days);
			}
			return new NdDuration(calendar, months, days, rest, nanos);
		}

		private long restMillis(NdTimestamp first, NdTimestamp second, int months, int days) {
			// The remainder is measured after moving the second timestamp by the date part, with
			// the same calendar steps as incrementTimestamp.
			NdTimestamp moved = incrementTimestamp(second, months, days, 0L, 0);
			return first.getMillisecondsSinceOrigin() - moved.getMillisecondsSinceOrigin();
		}
	}
}
