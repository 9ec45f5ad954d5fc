package com.quarilix.objects.java;

import com.quarilix.objects.base.NdContextConstant;
import com.quarilix.objects.base.NdContextConstantManager;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 NdTimestamp represents an absolute moment in time, consisting of a date
 and a time of day.
*/
public final class NdTimestamp extends NdCalendarValue
  implements NdSupportJavaClass, NdSerializable, NdContextConstant {

  // Millisecs since January 1, 1970 GMT
  private  long                 epochMillis;

  // Extra nanoseconds beyond the milliseconds
  private  int                  extraNanos;

  /**
   * Time zone of this value; null means no zone. It is what equals compares and what formatting
   * uses.
   */
  private  TimeZone             timeZone;

  //...........................
  // .NET-compatibility support
  //...........................

  private static final boolean  dotNETCompatible = NdDotNETLib.isDotNETSupportEnabled() && !NdDotNETLib.getEnvironmentSupport().usesJavaTimeZones();

  // In .NET-compatibility mode, the DST offset reported by the calendar
  // at an instant whose time zone is not in daylight time there.
  // It is added to epochMillis when comparing values.
  private  int                  zoneOffset;

  /**
   * Lazily computed date and time fields; null until ensureFieldsComputed or a constructor fills
   * them. Every constructor that changes epochMillis resets them to null.
   */
  private NdDate      date;
  private NdTime      time;

  public NdTimestamp(NdObjectReader reader) {
    super(reader);
  }

  /**
   * Fields must be read in exactly the order writeObject puts them: time, date, zone, extra nanos,
   * epoch millis, zone offset.
   */
  public void readObject(NdObjectReader reader) throws IOException, NdSerializationException {
    super.readObject(reader);
    time = (NdTime) reader.getSerializable();
    date = (NdDate) reader.getSerializable();
    timeZone = (TimeZone) reader.getJavaObject();
    extraNanos = reader.getIntVal();
    epochMillis = reader.getLongVal();
    zoneOffset = reader.getIntVal();
    reader.getEnd();
  }

  /**
   * The order of the puts is the stream format and must match readObject.
   */
  public void writeObject(NdObjectWriter writer) throws IOException, NdSerializationException {
    super.writeObject(writer);
    writer.putSerializable(time);
    writer.putSerializable(date);
    writer.putJavaObject(timeZone);
    writer.putIntVal(extraNanos);
    writer.putLongVal(epochMillis);
    writer.putIntVal(zoneOffset);
    writer.putEnd();
  }

  static final long serialVersionUID = 784428540369850906L;

  /**
   * Java serialization is handed to the shared helper, so both paths go through one
   * implementation.
   */
  private void writeObject(ObjectOutputStream stream) throws IOException {
    NdDotNETLib.defaultWriteObjectHelper(stream, this);
  }

  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    NdDotNETLib.defaultReadObjectHelper(stream, this);
  }

  NdTimestamp(NdCalendar cal, Date date, TimeZone tz) {
    super(cal);
    epochMillis = date.getTime();
    timeZone = tz;
    this.date = null;
    this.time = null;
    // Refreshing here both records the zone offset and fills date and time, but only in
    // .NET-compatibility mode; otherwise they stay null until first needed.
    refreshZoneOffset();
  }

  NdTimestamp (NdCalendar cal, Date theDate, int extraNanos, TimeZone tz) {
    super (cal);
    epochMillis = theDate.getTime();
    timeZone = tz;
    this.extraNanos = extraNanos;

    date = null;
    time = null;
    // Normalizing before the zone offset is computed keeps epochMillis right for the calendar
    // lookup.
    normalizeExtraNanos();
    refreshZoneOffset();
  }

  /**
   Construct a timestamp object with the specified time/date value
   in UTC and no time zone.

   @param cal the calendar instance to use
   @param date time/date value in UTC, as java.util.Date
  */
  public NdTimestamp(NdCalendar cal, Date date) {
    this(cal, date, null);
  }

  /**
   Construct a timestamp object with the specified java.sql.Timestamp
   value and no time zone.

   @param cal the calendar instance to use
   @param timestamp time/date value in UTC plus nanoseconds.
  */
  public NdTimestamp(NdCalendar cal, Timestamp timestamp) {
    // java.sql.Timestamp keeps whole milliseconds in getTime and also counts them in getNanos. For
    // example, nanos 123456789 are already 123 ms in getTime and leave 456789 extra nanoseconds.
    this(cal, (Date) timestamp);
    int nanos = timestamp.getNanos();
    epochMillis = timestamp.getTime();
    extraNanos = nanos % 1000000;

    // Cached fields set up by the delegated constructor were computed before the milliseconds were
    // adjusted, so they are dropped.
    date = null;
    time = null;
  }

  /**
     Constructs an NdTimestamp
     with the specified parameters.
     @param cal the calendar instance
     @param year the calendar year
     @param month the calendar month
     @param monthDay the day of the month
     @param hour the hour of day
     @param minute the minute
     @param second the second
     @param milliseconds the milliseconds
     @param extraNanoseconds extra nanoseconds past the milliseconds
     @param tz the time zone info
  */
  public NdTimestamp (NdCalendar cal,
                      int year, int month, int monthDay,
                      int hour, int minute, int second,
                      int milliseconds, int extraNanoseconds,
                      TimeZone tz) {
    super (cal);

    date = new NdDate (cal, year, month, monthDay);
    time = new NdTime (cal, hour, minute, second,
                       milliseconds, extraNanoseconds, tz, 0);

    // No DST adjustment here: if the calendar disagrees with the time's DST offset, the fields are
    // taken from the calendar instead.
    initFromDateAndTime (false);
  }

  /**
   Constructs an NdTimestamp
   with the specified parameters and no sub-second part.

   @param cal the calendar instance
   @param year the calendar year
   @param month the calendar month
   @param monthDay the day of the month
   @param hour the hour of day
   @param minute the minute
   @param second the second
   @param tz the time zone info
   */
   NdTimestamp (NdCalendar cal, int year, int month, int monthDay,
                      int hour, int minute, int second,
                      TimeZone tz) {
    this (cal, year, month, monthDay, hour, minute, second, 0, 0, tz);
   }
  
  /**
   Construct a timestamp object with the specified {@code NdDate}
   and {@code NdTime} values.

   @param date the date part
   @param time the time part; its day offset is moved into the date
   @param adjustForZone whether to shift the instant when the time's DST offset
   differs from the calendar's
   */
  public NdTimestamp(NdDate date, NdTime time, boolean adjustForZone) {
    super(date.getCalendar());

    // The time may carry a day offset, for example 25:00 as one day plus one hour. That day moves
    // into the date so the time stays within one day.
    int dayOffset = time.getDayOffset();
    if (dayOffset != 0) {
      try {
        date = date.add(new NdDuration(getCalendar(), 0, dayOffset, 0L, 0));
        time = time.subtract(new NdDuration(getCalendar(), 0, 0, dayOffset * 86400000L, 0));
      } catch (NdInvalidDurationException ide) {
        // A duration built from whole days and milliseconds is not expected to be invalid, so
        // failure here is an internal error.
        throw NdBaseObject.internalError("add error: " + ide);
      }
    }

    this.date = date;
    this.time = time;

    initFromDateAndTime(adjustForZone);
  }

  /**
   Construct a timestamp object with the specified number of milliseconds
   and extra nanoseconds and Java time zone object.

   @param cal the calendar instance to use
   @param milliSecondsSinceOrigin milliseconds since January 1, 1970 GMT
   @param extraNanos extra nanoseconds field
   @param tz the time zone to use
  */

  public NdTimestamp(NdCalendar cal, long milliSecondsSinceOrigin, int extraNanos, TimeZone tz) {
    // Subtracting the zone offset keeps totalMillis, which adds it back, equal to the given
    // milliseconds.
    this(cal, milliSecondsSinceOrigin, extraNanos, 0, tz);

    if (dotNETCompatible) {
      NdCalendar.CompatGregorianCalendar zonedCalendar = zonedCalendar();
      if (applyZoneOffset (zonedCalendar)) {
        epochMillis -= zoneOffset;
      }
    }
  }

   /**
    Construct a timestamp object with the specified number of milliseconds
    and extra nanoseconds, Java time zone object, and .NET zone offset.

    @param cal the calendar instance to use
    @param milliSecondsSinceOrigin milliseconds since January 1, 1970 GMT
    @param extraNanos extra nanoseconds field
    @param zoneOffset .NET zone offset
    @param tz the time zone to use
   */
   private NdTimestamp(NdCalendar cal, long milliSecondsSinceOrigin, int extraNanos, int zoneOffset, TimeZone tz) {
     super(cal);
     this.epochMillis = milliSecondsSinceOrigin;
     this.zoneOffset = zoneOffset;

     this.extraNanos = extraNanos;
     timeZone = tz;

     date = null;
     time = null;
     normalizeExtraNanos();
   }

  /**
   * Keeps extraNanos in [0, 1000000) by carrying one millisecond. This assumes the input is off by
   * less than one millisecond. For example, -1 becomes 999999 with epochMillis minus 1.
   */
  private void normalizeExtraNanos() {
    if (extraNanos < 0) {
      extraNanos += 1000000;
      epochMillis -= 1;
    }
    else if (extraNanos >= 1000000) {
      extraNanos -= 1000000;
      epochMillis += 1;
    }
  }

  /**
   Return true if this is a negative value.
    */
  public boolean isNegative() {
    ensureFieldsComputed();
    return date.isNegative();
  }

  /**
   * Needs date and time set. Sets the zone, epochMillis and extraNanos from them.
   */
  private void initFromDateAndTime(boolean adjustForZone) {
    timeZone = time.getTimeZone();

    Calendar cal = getCalendar().getCalendarAtEpoch (timeZone);

    // Calendar months are zero-based while NdDate months start at 1.
    cal.set (date.getYear(), date.getMonth() - 1,
             date.getMonthDay(), time.getHour(),
             time.getMinute(), time.getSecond());

    cal.set (Calendar.MILLISECOND, time.getMilliseconds());

    epochMillis = cal.getTime().getTime();
    
    extraNanos = time.getExtraNanoseconds();

    if (dotNETCompatible) {
      applyZoneOffset(cal);
    }

    // If the calendar's DST offset disagrees with the time's, either shift
    // the instant by the difference or take the fields from the calendar.
    if (cal.get (Calendar.DST_OFFSET) != time.getDstOffsetMillis()) {
      if (adjustForZone && timeZone != null) {
        // Shifts by the difference, for example +3600000 when the calendar is in DST and the time
        // claims none.
        epochMillis += cal.get(Calendar.DST_OFFSET) - time.getDstOffsetMillis();

        // We must re-apply zone adjustments when the epoch millis change
        if (dotNETCompatible) {
          // The zone offset depends on the instant, so it is recomputed from the shifted
          // epochMillis.
          applyZoneOffset(zonedCalendar());
        }
      }
      else {
        // Otherwise the stored fields follow what the calendar reports, so getDate and getTime
        // match the instant.
        setFieldsFrom(cal);
      }
    }
  }

  /**
   Return copy of this value.
  */
  public Object clone() throws CloneNotSupportedException {
    // The zone, date and time are cloned separately so the copy does not share these objects with
    // the original.
    NdTimestamp retval = (NdTimestamp) super.clone();

    if (timeZone != null) {
      retval.timeZone = (TimeZone) timeZone.clone();
    }

    if (date != null) {
      retval.date = (NdDate) date.clone();
    }

    if (time != null) {
      retval.time = (NdTime) time.clone();
    }

    return retval;
  }

  /**
   Return a copy of this value for use in a script context.
  */
  public Object cloneForScriptContext() throws CloneNotSupportedException {
    NdTimestamp retval = (NdTimestamp) super.cloneForScriptContext();

    if (timeZone != null) {
      retval.timeZone = (TimeZone) timeZone.clone();
    }
    if (date != null)
      retval.date = (NdDate) date.cloneForScriptContext();

    if (time != null)
      retval.time = (NdTime) time.cloneForScriptContext();

    return retval;
  }


  public void initialize (NdContextConstantManager manager) {
    super.initialize (manager);
    if (date != null)
      date.initialize (manager);
    if (time != null)
      time.initialize (manager);
  }

  //................................
  // .NET-compatible compatibility
  //................................

  // In .NET-compatibility mode, records the calendar's DST offset as the
  // zone offset when the time zone is not in daylight time at that instant.
  private boolean applyZoneOffset(Calendar calendar) {
    boolean retval = false;

    if (dotNETCompatible) {
      Date date = calendar.getTime();

      int dstOffset = calendar.get (Calendar.DST_OFFSET);
      TimeZone zone  = calendar.getTimeZone();

      if (dstOffset != 0 &&
          !zone.inDaylightTime (date)) {
        zoneOffset = dstOffset;
        retval = true;
      }
    }

    return retval;
  }

  // Recomputes the zone offset and the date/time fields from epochMillis
  // in .NET-compatibility mode.
  private boolean refreshZoneOffset() {
    boolean applied = false;
    if (dotNETCompatible) {
      NdCalendar.CompatGregorianCalendar calendar = zonedCalendar();
      applied = applyZoneOffset(calendar);
      setFieldsFrom(calendar);
    }
    return applied;
  }

  /**
   * Obtains the calendar through getSharedCalendar; its result is used right away and not kept.
   */
  private static NdCalendar.CompatGregorianCalendar calendarAt (NdCalendar nCal, TimeZone zone, long epochMillis) {
    return nCal.getSharedCalendar (zone, new Date (epochMillis));
  }

  private NdCalendar.CompatGregorianCalendar zonedCalendar () {
    NdCalendar cal = getCalendar();
    return calendarAt (cal, timeZone, epochMillis);
  }

  private void ensureFieldsComputed () {
    if (date != null)
      return;
    NdCalendar.CompatGregorianCalendar calendar = zonedCalendar();

    setFieldsFrom (calendar);
  }

  /**
   * Era 0 is BC, so 1 BC becomes year 0 and 2 BC becomes -1.
   */
  private NdDate dateFrom (Calendar calendar) {
    // Years of the BC era become zero and negative years
    int year = calendar.get (Calendar.YEAR);
    if (calendar.get (Calendar.ERA) == 0) {
      year = 1 - year;
    }
    return new NdDate (getCalendar(), year, calendar.get (Calendar.MONTH) + 1,
                       calendar.get(Calendar.DAY_OF_MONTH));
  }

  private NdTime timeFrom (Calendar calendar) {
    // The DST offset is dropped while a .NET zone offset is in effect
    int dstOffset = calendar.get (Calendar.DST_OFFSET);
    // A nonzero zone offset already appears in totalMillis, so reporting DST as well would count
    // it twice.
    if (zoneOffset != 0) {
      dstOffset = 0;
    }

    return new NdTime (getCalendar(), calendar.get (Calendar.HOUR_OF_DAY),
                       calendar.get (Calendar.MINUTE), calendar.get (Calendar.SECOND),
                       calendar.get (Calendar.MILLISECOND),
                       extraNanos, calendar.getTimeZone(), dstOffset);
  }

  private void setFieldsFrom (Calendar calendar) {
    date = dateFrom(calendar);
    time = timeFrom (calendar);
  }

  /**
   Return the time/date value in UTC corresponding to this object,
   as a java.util.Date object.
  */
  public Date getJavaDate() {
    // The cache is only filled on first use. Nothing shown clears it, so it relies on epochMillis
    // not changing once it is read.
    if (javaDate == null) {
      // Make Java Date instance
      javaDate = new Date (epochMillis);
    }

    return javaDate;
  }

  private transient Date javaDate;  // if non-null, then the thing computed by getJavaDate

  /**
   Return the time/date value in UTC corresponding to this object
   as a java.sql.Timestamp object.
  */
  public Timestamp getJavaSqlTimestamp() {
    Timestamp retval = new Timestamp (epochMillis);

    // Timestamp(millis) already holds the sub-second milliseconds as nanos, so the extra
    // nanoseconds are added to them.
    retval.setNanos (retval.getNanos() + extraNanos);

    return retval;
  }

  /**
   Return the the date part of this timestamp value as an {@code NdDate}.
  */
  public NdDate getDate() {
    ensureFieldsComputed();
    return date;
  }

  /**
   Return the date part, like getDate, but computed in the system time zone.
   */
  public NdDate getDateFromDotNET () {
    // Does not touch the cached fields; the date is computed fresh in the system zone.
    return dateFrom (calendarAt (getCalendar(), NdCalendar.getSystemTimeZone(), epochMillis));
  }

  /**
   Return the time part of this timestamp value as an {@code NdTime}.
  */
  public NdTime getTime() {
    ensureFieldsComputed();
    return time;
  }

  /**
   Return the time part, like getTime, but computed in the system time zone.
   */
  public NdTime getTimeFromDotNET () {
    return timeFrom (calendarAt (getCalendar(), NdCalendar.getSystemTimeZone(), epochMillis));
  }

  /**
   Return a new timestamp value which consists of the same instant in time
   (in UTC) as this timestamp, but expressed in the specified time zone
   instead of this timestamp's time zone.

   @param tz time zone in which to express the timestamp value

   @see #shiftToTimeZone

  */
  public NdTimestamp inTimeZone(TimeZone tz) {
    if (tz == null) {
      throw new IllegalArgumentException
          (NdStrings.getString
            ("SpecifiedTimeZoneCannotBeNull"));
    }

    // The public constructor applies the .NET zone offset for the new zone.
    return new NdTimestamp(getCalendar(), totalMillis()
      , extraNanos
      , tz);
  }

  /**
   Return a new timestamp value which has the same time and date
   as this timestamp, but expressed in the specified time zone
   instead of this timestamp's original time zone.

   @param tz time zone in which to express the timestamp value

   @see #inTimeZone

  */
  public NdTimestamp shiftToTimeZone (TimeZone tz) {
    if (tz == null) {
      throw new IllegalArgumentException(NdStrings.getString
                ("SpecifiedTimeZoneCannotBeNull"));
    }

    NdDate date = getDate();
    NdTime time = getTime();

    // Wall-clock fields are kept and reinterpreted in tz, so the instant usually changes.
    return new NdTimestamp(getCalendar(), date.getYear(), date.getMonth(), date.getMonthDay(),
                             time.getHour(), time.getMinute(), time.getSecond(), time.getMilliseconds(),
                             time.getExtraNanoseconds(), tz);
  }

  // The functions below delegate to the date part
  /**
   Return the era of this timestamp value.
   @return the era number of this timestamp value

   @see #getYearInEra
  */
  public int getEra() {
    return getDate().getEra();
  }

  /**
   Return the year in this timestamp value, numbered within its era.
   @return the year number in this era

   @see #getEra
  */
  public int getYearInEra() {
    return getDate().getYearInEra();
  }

  /**
   Return the year of the timestamp.
  */
  public int getYear() {
    return getDate().getYear();
  }

  /**
   Returns the one based month of the timestamp.
  */
  public int getMonth() {
    return getDate().getMonth();
  }

  /**
   Returns the day of the month of the timestamp.
  */
  public int getMonthDay() {
    return getDate().getMonthDay();
  }

  /**
   Return the week day of this timestamp value.
   @return the week day number of this timestamp value
  */
  public int getWeekDay() {
    return getDate().getWeekDay();
  }

  /**
   Returns the day of the year of the timestamp.
  */
  public int getYearDay() {
    return getDate().getYearDay();
  }

  /**
   Return the week of the month of this timestamp value.
   @return the month week number of this timestamp value
  */
  public int getMonthWeek() {
    return getDate().getMonthWeek();
  }

  /**
   Return the week of the year of this timestamp value.
   @return the year week number of this timestamp value
  */
  public int getYearWeek() {
    return getDate().getYearWeek();
  }

  /**
   Return the "month week day index" of this timestamp value.
   @return the month week day index of this timestamp value
  */
  public int getMonthWeekDayIndex() {
    return getDate().getMonthWeekDayIndex();
  }

  /**
   Return the "year week day index" of this timestamp value.
   @return the year week day index of this timestamp value
  */
  public int getYearWeekDayIndex() {
    return getDate().getYearWeekDayIndex();
  }

  /**
   Returns the hour of day of the timestamp.
  */
  public int getHour() {
    return getTime().getHour();
  }

  /**
   Returns the time minute of the timestamp.
  */
  public int getMinute() {
    return getTime().getMinute();
  }

  /**
   Returns the time second of the timestamp.
  */
  public int getSecond() {
    return getTime().getSecond();
  }

  /**
   Returns the milliseconds of the timestamp.
  */
  public int getMilliseconds() {
    return getTime().getMilliseconds();
  }

  /**
   Returns the microseconds of the timestamp.
  */
  public int getMicroseconds() {
    return getTime().getMicroseconds();
  }

  /**
   Returns the nanoseconds of the timestamp.
  */
  public int getNanoseconds() {
    return getTime().getNanoseconds();
  }

  /**
   Return the "AM/PM" int value for this timestamp.

   @return the AM/PM field of this timestamp value
  */
  public int getAmPm() {
    return getTime().getAmPm();
  }

  /**
   Return the hour within AM or PM of this timestamp.
   @return hour within AM or PM of this time
  */
  public int getAmPmHour() {
    return getTime().getAmPmHour();
  }

  /**
   Return the daylight savings offset associated with this timestamp.
   @return the daylight savings offset
  */
  public NdDuration getDaylightOffset() {
    return getTime().getDaylightOffset();
  }

  /**
   Return true if the time of this timestamp is in daylight savings.
   @return true if in daylight savings
  */
  public boolean inDaylightSavings() {
    return getTime().inDaylightSavings();
  }

  /**
   Return the Java time zone associated with this timestamp,
   or null if no time zone information is associated with
   this time.
  */
  public TimeZone getTimeZone() {
    return timeZone;
  }

  /**
   Returns the number of milliseconds since
   Jan 1 1970 GMT corresponding to this time.
  */
  public long getMillisecondsSinceOrigin() {
    return totalMillis();
  }

  /**
   * Comparison, equality, hashing and differences all use this sum, not epochMillis alone.
   */
  private long totalMillis() {
    return epochMillis + zoneOffset;
  }

  /**
   Returns the extra nanoseconds to add to the milliseconds since Jan 1 1970 GMT
*/
  public int getExtraNanoseconds() {
    return extraNanos;
  }

  /**
   Add the specified duration to this timestamp, returning the
   resulting timestamp.
  */

  public NdTimestamp add(NdDuration duration) {
    return NdCalendar.getNativeDateTimeSupport().incrementTimestamp(
      this, duration.getMonths(), duration.getDays(), duration.getMilliseconds(), duration.getExtraNanoseconds());
  }

  /**
   Subtract the specified duration from this timestamp, returning the
   resulting timestamp.
  */
  public NdTimestamp subtract(NdDuration duration) {
    return NdCalendar.getNativeDateTimeSupport().incrementTimestamp(
      this, -duration.getMonths(), -duration.getDays(), -duration.getMilliseconds(), -duration.getExtraNanoseconds());
  }

  private NdDuration subtractTimestamps(NdTimestamp other, boolean isMonths) {
    return NdCalendar.getNativeDateTimeSupport().subtractTimestamps(this, other, isMonths);
  }

  /**
   Computes the difference between this timestamp and the specified timestamp
   instance in months.
  */

  public NdDuration subtractInMonths(NdTimestamp other) {
    return subtractTimestamps(other, true);
  }

  /**
   Computes the difference between this timestamp and the specified timestamp
   instance in days.
  */
  public NdDuration subtractInDays(NdTimestamp other) {
    return subtractTimestamps(other, false);
  }

  /**
   Computes the difference between this timestamp and the specified timestamp
   instance in milliseconds and extra nanoseconds.
  */
  public NdDuration subtractInMilliseconds(NdTimestamp other) {
    // The nanosecond difference may be negative or large; the result is left to NdDuration.
    return new NdDuration (getCalendar(), 0, 0, totalMillis() - other.totalMillis(),
                           extraNanos - other.extraNanos);
  }

  public NdTimestamp stripTimeZone() {
    return new NdTimestamp (getDate(), getTime().stripTimeZone(), false);
  }


  public int compareTo (NdComparable value) {
    if (value instanceof NdTimestamp) {
      NdTimestamp dateValue = (NdTimestamp) value;

      // Orders first by total milliseconds, then by extra nanoseconds.
      if (totalMillis() < dateValue.totalMillis()) return -1;
      if (totalMillis() > dateValue.totalMillis()) return 1;
      if (extraNanos < dateValue.extraNanos) return -1;
      if (extraNanos > dateValue.extraNanos) return 1;
      return 0;
    }
    else if (value instanceof NdDate) {
      // A date compares as midnight of that day
      NdDate dateValue = (NdDate) value;
      NdCalendar calendar = dateValue.getCalendar();

      // The date is turned into a timestamp at 00:00:00 from the date's own calendar.
      return compareTo (new NdTimestamp (dateValue, calendar.time (0, 0, 0), false));
    }
    // Any other type compares as equal.
    return 0;
  }

  /**
   Return true if the given object is an NdTimestamp represented
   by the same time value and time zone as this object.
  */
  public boolean equals (Object object) {
    if (object instanceof NdTimestamp == false)
      return false;

    NdTimestamp dateValue = (NdTimestamp) object;
    // With no zone, equality needs the other value to have no zone as well.
    if (timeZone == null)
      return totalMillis() == dateValue.totalMillis() &&
          extraNanos == dateValue.extraNanos && timeZone == dateValue.timeZone;
    return totalMillis() == dateValue.totalMillis() &&
        extraNanos == dateValue.extraNanos &&
        timeZone.equals (dateValue.timeZone);
  }

  /**
   Return hash code of this value.
  */
  public int hashCode() {
    // The cast keeps only the low 32 bits of the milliseconds.
    return (int) totalMillis() ^ extraNanos;
  }

  /**
   Return formatted string of this value.
  */
  public String toString() {
    Date date = getJavaDate();
    DateFormat format = getCalendar().getTimestampFormatForZone (getYear() <= 0, timeZone);
    String theString;
    if (getNanoseconds() > 0) {
      StringBuffer sb = new StringBuffer();
      FieldPosition secondField = new FieldPosition (DateFormat.SECOND_FIELD);
      NdCalendar.safeFormat (format, date, sb, secondField);
      // The fraction is inserted only when the pattern actually produced a seconds field.
      if (secondField.getEndIndex() - secondField.getBeginIndex() > 0) {
        // Insert the fractional seconds after the seconds field.
        BigDecimal decimalSeconds = (new BigDecimal ((double) getNanoseconds())).setScale (9, BigDecimal.ROUND_HALF_DOWN).movePointLeft (9);
        DecimalFormat decFormat = new DecimalFormat (".#########");
        sb.insert (secondField.getEndIndex(), decFormat.format (decimalSeconds.doubleValue()));
      }

      theString = sb.toString();
    }
    else {
      theString = NdCalendar.safeFormat (format, date);
    }

    return theString;
  }

  /**
   Format this object using the given pattern.
  */
  public String format (String pattern) {
    return format (pattern, null);
  }

  /**
   Format this object using the given pattern and the given locale.
  */
  public String format (String pattern, Locale locale) {
    NdCalendar calendar = getCalendar();

    return calendar.formatWithPattern (getJavaDate(), pattern, timeZone, locale);
  }

  /**
   Format this object using the given style.
   */
  public String format(int style) {
    NdCalendar calendar = getCalendar();

    return calendar.formatWithFormat (getJavaDate(), DateFormat.getDateTimeInstance(style, style), timeZone);
  }
}
