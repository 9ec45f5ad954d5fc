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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar date.
 */
public final class NdDate extends NdCalendarValue
implements NdSupportJavaClass, NdSerializable, Cloneable, NdContextConstant
{
    /**
     * The year. Zero and negative values denote years before the common era.
     */
    private int year;
    /** The value must be from 1 to 12. */
    private int month;
    /** The value must be from 1 to 31. */
    private int day;
    /**
     * Cached value of {@link java.util.Date} Java object in the
     * date's {@link #timeZone}.
     */
    private transient Date     javaDate;
    /** Time zone of the {@link #javaDate}. */
    private transient TimeZone timeZone;

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        NdDotNETLib.defaultWriteObjectHelper(out, this);
    }

    private void readObject(ObjectInputStream in)
        throws IOException,
               ClassNotFoundException
    {
        NdDotNETLib.defaultReadObjectHelper(in, this);
    }

    public NdDate(NdObjectReader reader)
    {
        super(reader);
    }

    public void readObject(NdObjectReader reader)
        throws IOException,
               NdSerializationException
    {
        super.readObject(reader);
        this.day   = reader.getIntVal();
        this.month = reader.getIntVal();
        this.year  = reader.getIntVal();
        reader.getEnd();
    }

    public void writeObject(NdObjectWriter writer)
        throws IOException,
               NdSerializationException
    {
        super.writeObject(writer);
        writer.putIntVal(this.day);
        writer.putIntVal(this.month);
        writer.putIntVal(this.year);
        writer.putEnd();
    }

    /**
     * Create a date by specified year, month and day values.
     * <p>
     * Only the basic month and day ranges are asserted; the month length
     * is not checked.
     * </p>
     *
     * @param year is a year.
     * @param month is a month number, 1-based.
     * @param day is a month day number, 1-based.
     *
     * @see #checkFieldRanges()
     */
    NdDate(NdCalendar calendar, int year, int month, int day)
    {
        super(calendar);
        this.year  = year;
        this.month = month;
        this.day   = day;
        checkFieldRanges();
    }

    public NdDate(NdCalendar calendar,
                  int year, int month, int day,
                  long javaDateMS, TimeZone timeZone)
    {
        this(calendar, year, month, day);
        this.javaDate = new Date(javaDateMS);
        // The cached Date is only valid together with its zone, so a null zone is rejected here.
        NdBaseObject.advAssert(null != timeZone);
        this.timeZone = timeZone;
    }

    /**
     * Create a date as a calendar date in a specified time zone for
     * specified Java date/time.
     *
     * @param tz is a time zone.
     */
    NdDate(NdCalendar calendar, Date javaDate, TimeZone tz)
    {
        super(calendar);
        // A null time zone is passed on by the two-argument constructor, so sharedCalendarAt must
        // accept null as the default zone.
        setFromCalendar(calendar.sharedCalendarAt(tz, javaDate));
    }

    /**
     * Create a date as a calendar date in default time zone for
     * specified Java date/time.
     */
    public NdDate(NdCalendar calendar, Date javaDate)
    {
        this(calendar, javaDate, null);
    }

    /**
     * A Simple constructor that sets {@link #javaDate} field to Calendar time
     * without resetting it to midnight for initialization of the
     * {@code NdDate} to Calendar value.
     */
    NdDate(NdCalendar calendar, GregorianCalendar cal)
    {
        super(calendar);
        setFromCalendar(cal);
    }

    private void setFromCalendar(GregorianCalendar cal)
    {
        this.year  = cal.get(Calendar.YEAR);
        this.month = cal.get(Calendar.MONTH) + 1;
        this.day   = cal.get(Calendar.DAY_OF_MONTH);
        // Years before the common era are stored as 1 - year in era
        if (cal.get(Calendar.ERA) == 0) { this.year = 1 - this.year; }
        checkFieldRanges();
        // The cached Date keeps the calendar's own time of day rather than midnight, unlike
        // newCalendarInZone.
        this.javaDate = cal.getTime();
        this.timeZone = cal.getTimeZone();
        NdBaseObject.advAssert(null != this.timeZone);
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        NdDate theClone = (NdDate)super.clone();
        if (null != this.javaDate) {
            // Date is mutable, so the clone gets its own copy instead of sharing the cached
            // instance.
            theClone.javaDate = new Date(this.javaDate.getTime());
        }
        if (null != this.timeZone) {
            // The time zone is cloned as well, so later identity checks against the default or
            // system zone fail for the clone until equals reassigns the shared instance.
            theClone.timeZone = (TimeZone)this.timeZone.clone();
        }
        return theClone;
    }

    public Object cloneForScriptContext()
        throws CloneNotSupportedException
    {
        NdDate theClone = (NdDate)super.cloneForScriptContext();
        if (null != this.javaDate) {
            theClone.javaDate = new Date(this.javaDate.getTime());
        }
        if (null != this.timeZone) {
            theClone.timeZone = (TimeZone)this.timeZone.clone();
        }
        return theClone;
    }

    public boolean isNegative()
    {
        return this.year <= 0;
    }

    private void checkFieldRanges()
    {
        // Only the general ranges are checked; a date such as 31 February passes.
        NdBaseObject.advAssert(this.month >= 1 && this.month <= 12);
        NdBaseObject.advAssert(this.day >= 1 && this.day <= 31);
    }

    /**
     * Tells whether the cached {@link #javaDate} is set and belongs to the
     * default time zone of the calendar. If the time zones are equal but not
     * the same object, the default time zone is assigned to
     * {@link #timeZone}.
     */
    private boolean isJavaDateInDefaultTimeZone()
    {
        boolean isSet;
        if (null == this.javaDate) { isSet = false; }
        else {
            TimeZone defTimeZone = getCalendar().getDefaultTimeZone();
            // Identity is checked first as a cheap path; an equal but distinct zone is replaced by
            // the default instance so later checks succeed by identity.
            if (this.timeZone == defTimeZone) { isSet = true; }
            else if (this.timeZone.equals(defTimeZone)) {
                this.timeZone = defTimeZone;
                isSet = true;
            } else { isSet = false; }
        }
        return isSet;
    }

    private GregorianCalendar newCalendarInZone(TimeZone timezone)
    {
        NdBaseObject.advAssert(null != timezone);
        GregorianCalendar cal = getCalendar().sharedCalendarFor(timezone);
        // Calendar months are 0-based while the stored month is 1-based; the time is set to
        // midnight so the resulting Date marks the start of the day in the given zone.
        cal.set(this.year, this.month - 1, this.day, 0, 0, 0);
        // set(year, month, day, h, m, s) leaves milliseconds untouched, so they are cleared
        // separately to keep equal dates producing equal Date values.
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal;
    }

    private GregorianCalendar toDefaultZoneCalendar()
    {
        TimeZone defTimeZone      = getCalendar().getDefaultTimeZone();
        GregorianCalendar defZone = newCalendarInZone(defTimeZone);
        // Recomputing also refreshes the cache, so after this the cached Date always belongs to
        // the default time zone.
        this.javaDate = defZone.getTime();
        this.timeZone = defTimeZone;
        return defZone;
    }

    private GregorianCalendar asCalendar()
    {
        GregorianCalendar cal;
        if (isJavaDateInDefaultTimeZone()) {
            // The shared calendar is reused, so the returned calendar should be read and not kept
            // or modified.
            cal = getCalendar().sharedCalendarAt(this.timeZone, this.javaDate);
        } else { cal = toDefaultZoneCalendar(); }
        return cal;
    }

    GregorianCalendar toCalendar()
    {
        return asCalendar(); // Default time zone
    }

    public Date getJavaDate()
    {
        Date out;
        if (isJavaDateInDefaultTimeZone()) { out = this.javaDate; }
        else { out = toDefaultZoneCalendar().getTime(); }
        return out;
    }

    /**
     * @return a calculated date.
     */
    public Date getJavaDateInSystemTimeZone()
    {
        TimeZone sysTimeZone = NdCalendar.getSystemTimeZone();
        Date     out         = this.javaDate;
        if (null != out) {
            // A cached Date in another zone is left untouched; only the returned value is
            // recomputed for the system zone.
            if (this.timeZone != sysTimeZone) {
                // Check if the time zones are the same though are not the
                // same objects
                if (this.timeZone.equals(sysTimeZone)) {
                    // Share the system time zone instance
                    this.timeZone = sysTimeZone;
                } else {
                    GregorianCalendar sysTimeZoneCal;
                    sysTimeZoneCal = newCalendarInZone(sysTimeZone);
                    out            = sysTimeZoneCal.getTime();
                }
            }
        } else {
            TimeZone defTimeZone = getCalendar().getDefaultTimeZone();
            if (sysTimeZone != defTimeZone && !sysTimeZone.equals(defTimeZone)) {
                GregorianCalendar sysTimeZoneCal = newCalendarInZone(sysTimeZone);
                out = sysTimeZoneCal.getTime();
            } else {
                // If the system time zone matches default time zone, the
                // date in the default time zone is the date in the system
                // time zone
                out = getJavaDate();
            }
        }
        return out;
    }

    /**
     * Get the Timestamp representing the date in the system time zone.
     *
     * @return Timestamp representing the date in the system time zone.
     */
    public NdTimestamp getDotNETDate()
    {
        Date sysDate = getJavaDateInSystemTimeZone();
        return new NdTimestamp(getCalendar(), sysDate,
                               NdCalendar.getSystemTimeZone());
    }

    public java.sql.Date getJavaSqlDate()
    {
        // java.sql.Date takes a year offset from 1900 and a 0-based month, so 2 March 2000 becomes
        // (100, 1, 2).
        return new java.sql.Date(this.year - 1900, this.month - 1, this.day);
    }

    private NdInvalidDurationException invalidDurationError()
    {
        return(new NdInvalidDurationException(
                       NdStrings.getString("InvalidDurationForDateArithmetics")));
    }

    public NdDate add(NdDuration duration)
        throws NdInvalidDurationException
    {
        // Date arithmetic allows only whole months and days; any time part rejects the duration.
        if (duration.getMilliseconds() != 0 || duration.getExtraNanoseconds() != 0) {
            throw invalidDurationError();
        }
        int monthAdj = duration.getMonths();
        int dayAdj   = duration.getDays();
        if (!(0 == monthAdj && 0 == dayAdj)) {
            return NdCalendar.getNativeDateTimeSupport()
                       .incrementDate(this, monthAdj, dayAdj);
        }
        // A zero duration returns this same instance rather than a copy.
        return this;
    }

    public NdDate subtract(NdDuration duration)
        throws NdInvalidDurationException
    {
        if (duration.getMilliseconds() != 0 || duration.getExtraNanoseconds() != 0) {
            throw invalidDurationError();
        }
        int monthAdj = duration.getMonths();
        int dayAdj   = duration.getDays();
        if (!(0 == monthAdj && 0 == dayAdj)) {
            // Subtraction reuses incrementDate with both adjustments negated.
            return NdCalendar.getNativeDateTimeSupport()
                       .incrementDate(this, -monthAdj, -dayAdj);
        }
        return this;
    }

    public NdTimestamp add(NdTime time)
    {
        // The boolean separates this from stampAt, which creates the timestamp in the default time
        // zone.
        return new NdTimestamp(this, time, false);
    }

    /**
     * Create a timestamp with specified date and time in default time zone.
     */
    public NdTimestamp stampAt(NdTime time)
    {
        return new NdTimestamp(this, time, true);
    }

    private NdDate getJulianCutoverDate()
    {
        return getCalendar().getJulianGregorianDate();
    }

    private int getJulianGregorianGapDays()
    {
        return getCalendar().getJulianGregorianGap();
    }

    /**
     * Subtract dates resulting in duration representing the time interval
     * between the dates in months and days portions. Days skipped at the
     * Julian/Gregorian cutover are taken into account.
     *
     * @return a duration of a number of months and a number of days.
     */
    public NdDuration subtractInMonths(NdDate date)
    {
        // Fields are read directly on both dates, so the result depends only on the stored year,
        // month and day, never on any cached java.util.Date or time zone.
        int day1 = this.day,    day2   = date.day;
        int mon1 = this.month,  mon2   = date.month;
        int year1 = this.year, year2 = date.year;
        int days = day1 - day2;
        int months = year1 * 12 + mon1 - (year2 * 12 + mon2);

        if (months > 0) {
            if (days < 0) {
                months--;
                // When days go negative the month is borrowed from the month before mon1; for
                // January that month is December with 31 days, so monthLength is not asked for
                // month 0. Example: 3 March minus 28 January gives months 2, days -25, then months
                // 1, days -25 + 28 = 3 in a 28-day February.
                days += (mon1 == 1) ? 31 : getCalendar().monthLength(year1, mon1 - 1);
            }
        } else if (months < 0) {
            if (days > 0) {
                months++;
                // For a negative span with positive days the borrowed length is that of mon1
                // itself, which keeps days negative or zero like months.
                days -= getCalendar().monthLength(year1, mon1);
            }
        }
        // Adjust the days for the gap at the Julian/Gregorian cutover when
        // this date lies in the cutover year
        NdDate cutoverDate = getJulianCutoverDate();
        // Only this date's year is compared with the cutover year, so the gap adjustment is
        // skipped when only the other date falls in that year.
        if (year1 == cutoverDate.year) {
            if (mon1 == cutoverDate.month) {
                // day1 - days is the day of month the subtraction counts back to in this month; if
                // that lies past the skipped range while this date is on or before the cutover
                // day, the gap is added back.
                if (day1 <= cutoverDate.day
                        && day1 - days > cutoverDate.day + getJulianGregorianGapDays()) {
                    days += getJulianGregorianGapDays();
                }
                if (day1 > cutoverDate.day + getJulianGregorianGapDays()
                        && day1 - days <= cutoverDate.day) {
                    days -= getJulianGregorianGapDays();
                }
            } else if (mon2 == cutoverDate.month && 0 == months) {
                // Same-month case seen from the other date: days is reduced by the gap only when
                // at least a full gap was counted across the cutover.
                if (day2 <= cutoverDate.day
                    && days >= getJulianGregorianGapDays()) {
                    days -= getJulianGregorianGapDays();
                } else if (day2 > cutoverDate.day + getJulianGregorianGapDays()
                    && days <= -getJulianGregorianGapDays()) {
                    days += getJulianGregorianGapDays();
                }
            }
        }
        return(new NdDuration(getCalendar(), months, days, 0L, 0));
    }

    /**
     * Subtract dates resulting in duration representing the time interval
     * between the dates in days portion.
     *
     * @return a duration of a number of days. The number of months is always
     * zero.
     */
    public NdDuration subtractInDays(NdDate date)
    {
        // If dates belong to the same month outside the cutover year, their
        // difference is simple
        if (this.year == date.year && this.month == date.month
            && (this.year != getJulianCutoverDate().year)) {
            return(new NdDuration(getCalendar(), 0, this.day - date.day,
                                  0L, 0));
        }
        int d1 = getCalendar().dayNumberOf(this.year, this.month, this.day);
        int d2 = getCalendar().dayNumberOf(date.year, date.month, date.day);

        // dayNumberOf is combined with daysBeforeYear only when years differ; for equal years the
        // year offsets would cancel anyway.
        if (this.year != date.year) {
            d1 += getCalendar().daysBeforeYear(this.year);
            d2 += getCalendar().daysBeforeYear(date.year);
        }
        int days = d1 - d2;
        return(new NdDuration(getCalendar(), 0, days, 0, 0));
    }

    /** @return {@link #AD} for positive year, {@link #BC} otherwise. */
    public int getEra()
    {
        return(this.year >= 1) ? AD : BC;
    }

    public int getYearInEra()
    {
        return(this.year >= 1) ? this.year : -this.year + 1;
    }

    public int getYear()
    {
        return this.year;
    }

    public int getMonth()
    {
        return this.month;
    }

    public int getMonthDay()
    {
        return this.day;
    }

    public int getWeekDay()
    {
        GregorianCalendar cal = asCalendar();
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public int getYearDay()
    {
        GregorianCalendar cal = asCalendar();
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    /** Get week number within a month, as defined by
     * {@link java.util.Calendar#WEEK_OF_MONTH}.
     *
     * @return week number of a month.
     */
    public int getMonthWeek()
    {
        GregorianCalendar cal = asCalendar();
        return cal.get(Calendar.WEEK_OF_MONTH);
    }

    /** Week of year, as defined by {@link java.util.Calendar#WEEK_OF_YEAR}.
     *
     * @return week number of a year.
     */
    public int getYearWeek()
    {
        GregorianCalendar cal = asCalendar();
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Index of the week day within a month using {@link java.util.Calendar
     * Calendar.DAY_OF_WEEK_IN_MONTH} field.
     */
    public int getMonthWeekDayIndex()
    {
        GregorianCalendar cal = asCalendar();
        return cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
    }

    /**
     * Week number in a year defined by dividing the day in year count by 7.
     * There is no correspondence to any field of
     * {@link java.util.Calendar}.
     */
    public int getYearWeekDayIndex()
    {
        // Days 1 to 7 give week 1 and day 8 gives week 2, whatever weekday the year starts on.
        return(getYearDay() - 1) / 7 + 1;
    }

    public int compareTo(NdComparable object)
    {
        NdDate o  = (NdDate)object;
        // Plain subtraction is used; its sign orders by year, then month, then day.
        int    n1 = this.year - o.year;

        if (0 != n1) { return n1; }
        int n2 = this.month - o.month;
        if (0 != n2) { return n2; }
        return this.day - o.day;
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof NdDate)) { return false; }
        NdDate o = (NdDate)object;
        return o.year == this.year && o.month == this.month
               && o.day == this.day;
    }

    public int hashCode()
    {
        // Consistent with equals since it uses the same three fields; the cached Date and zone
        // take no part in either.
        return this.year ^ this.month ^ this.day;
    }

    public String toString()
    {
        String str = null;
        NdCalendar cal = getCalendar();
        if (null != cal) {
            // Years of zero or below are asked for a separate format, likely one that shows the
            // era.
            DateFormat df = cal.getDateFormatForFormatting(this.year <= 0);
            if (null != df) {
                Date javaDate = getJavaDate();
                if (null != javaDate) {
                    str = NdCalendar.safeFormat(df, javaDate);
                }
            }
        }
        // Fall back to the default format
        if (null == str) { str = super.toString(); }
        return str;
    }

    /**
     * ISO 8601 form of the date, e.g. 2004-03-01; a minus sign marks years before the common era.
     */
    public String toISO8601String()
    {
        StringBuffer out = new StringBuffer();
        if (isNegative()) { out.append('-'); }
        out.append(getCalendar().formatWithFormat(getJavaDate(), getCalendar().getIsoDateFormat(), null));
        return out.toString();
    }

    /**
     * @return the date formatted with the given pattern.
     */
    public String format(String fmt)
    {
        return format(fmt, null);
    }

    /**
     * @return the date formatted with the given pattern in the specified
     * locale.
     */
    public String format(String fmt, Locale loc)
    {
        return getCalendar().formatWithPattern(getJavaDate(), fmt, null, loc);
    }

    /**
     * @param flavor a {@link java.text.DateFormat} style.
     */
    public String format(int flavor)
    {
        return getCalendar().formatWithFormat(getJavaDate(),
                                              DateFormat.getDateInstance(flavor),
                                              null);
    }

    // Field value constants //////////////////////////

    public static final int JANUARY = 1;
    /**
     * Months are 1-based, unlike java.util.Calendar where JANUARY is 0.
     */
    public static final int FEBRUARY = JANUARY + 1;
    public static final int MARCH = FEBRUARY + 1;
    public static final int APRIL = MARCH + 1;
    public static final int MAY = APRIL + 1;
    public static final int JUNE = MAY + 1;
    public static final int JULY = JUNE + 1;
    public static final int AUGUST = JULY + 1;
    public static final int SEPTEMBER = AUGUST + 1;
    public static final int OCTOBER = SEPTEMBER + 1;
    public static final int NOVEMBER = OCTOBER + 1;
    public static final int DECEMBER = NOVEMBER + 1;

    public static final int MONDAY = java.util.Calendar.MONDAY;
    public static final int TUESDAY = MONDAY + 1;
    public static final int WEDNESDAY = TUESDAY + 1;
    public static final int THURSDAY = WEDNESDAY + 1;
    public static final int FRIDAY = THURSDAY + 1;
    public static final int SATURDAY = FRIDAY + 1;
    /**
     * Day numbers follow java.util.Calendar, where SUNDAY is 1 and MONDAY is 2.
     */
    public static final int SUNDAY = 1;

    /** Era before year 1. */
    public static final int BC = java.util.GregorianCalendar.BC;
    /** Anno Domini. */
    public static final int AD = java.util.GregorianCalendar.AD;

    /** Java serial version. */
    static final long serialVersionUID = -7922915898411131607L;
}
