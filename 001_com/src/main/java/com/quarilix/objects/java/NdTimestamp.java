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
import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
* This class is a calendar time value, represented as a number of milliseconds since the epoch plus
* extra nanoseconds, combined with a time zone. The date and time parts of the value are kept as a
* NdDate and a NdTime, which are computed lazily when they are not supplied to the constructor.
* @see NdDate
* @see NdTime
*/
public final class NdTimestamp extends NdCalendarValue implements NdSupportJavaClass, NdSerializable, NdContextConstant
{
  /**
   * Instant of this timestamp in milliseconds, without the daylightOffset correction;
   * adjustedMilliseconds adds that correction back.
   */
  private long epochMillis;
  /**
   * Nanoseconds beyond epochMillis, kept in 0-999999 by normalizeNanos; a single call carries at
   * most one millisecond, so inputs must be within one millisecond of that range.
   */
  private int extraNanoseconds;
  private TimeZone timeZone;
  private static final boolean dotNETSupported =
    NdDotNETLib.isDotNETSupportEnabled() &&
    !NdDotNETLib.getEnvironmentSupport().isDotNETRestricted();
  /**
   * Set only when the .NET support is active and the calendar reports a DST offset that the time
   * zone itself does not confirm; equality, ordering, hashing and differences all include it
   * through adjustedMilliseconds.
   */
  private int daylightOffset;

  // Date and time parts of this timestamp; computed lazily from epochMillis when null.
  private NdDate date;
  private NdTime time;

  // This field is lazy, needed by getJavaDate:
  private transient Date cachedJavaDate;

  static final long serialVersionUID = 784428540369850906L;

  /**
   * Every comparison and difference between timestamps goes through this sum, so two timestamps
   * agree only if both epochMillis and daylightOffset add up the same.
   */
  private long adjustedMilliseconds()
  {
    return this.epochMillis + this.daylightOffset;
  }

  /**
   * Records the calendar's DST offset only when it disagrees with the time zone, for example a
   * DST_OFFSET of 3600000 at an instant where inDaylightTime is false. Returns whether the offset
   * was recorded, and is a no-op without .NET support.
   */
  private boolean applyDaylightOffset(final Calendar c)
  {
    boolean applied = false;
    if (dotNETSupported)
    {
      final Date theDate = c.getTime();
      final int dst = c.get(Calendar.DST_OFFSET);
      final TimeZone tz = c.getTimeZone();
      // the calendar reports a dst offset although the time zone is not in daylight time at this date/time:
      if (dst != 0 && !tz.inDaylightTime(theDate))
      {
        this.daylightOffset = dst;
        applied = true;
      }
    }
    return applied;
  }

  /**
   * Also fills date and time from the calendar as a side effect, but only under .NET support;
   * otherwise they stay null until ensureFields runs.
   */
  private boolean applyDaylightOffsetFromMillis()
  {
    boolean applied = false;
    if (dotNETSupported)
    {
      final NdCalendar.ExtendedGregorianCalendar c = currentCalendarValue();
      applied = applyDaylightOffset(c);
      updateFromCalendar(c);
    }
    return applied;
  }
  
  public NdTimestamp(final NdObjectReader reader)
  {
    super(reader);
  }
  
  @Override
  public void readObject(final NdObjectReader reader) throws IOException, NdSerializationException
  {
    // Fields must be read in exactly the order writeObject puts them, and this order must stay in
    // step with that method.
    super.readObject(reader);
    this.time = (NdTime)reader.getSerializable();
    this.date = (NdDate)reader.getSerializable();
    this.timeZone = (TimeZone)reader.getJavaObject();
    this.extraNanoseconds = reader.getIntVal();
    this.epochMillis = reader.getLongVal();
    this.daylightOffset = reader.getIntVal();
    reader.getEnd();
  }
  
  @Override
  public void writeObject(final NdObjectWriter writer) throws IOException, NdSerializationException
  {
    // The order here defines the serialized layout that readObject expects; reorder both methods
    // together or not at all.
    super.writeObject(writer);
    writer.putSerializable(this.time);
    writer.putSerializable(this.date);
    writer.putJavaObject(this.timeZone);
    writer.putIntVal(this.extraNanoseconds);
    writer.putLongVal(this.epochMillis);
    writer.putIntVal(this.daylightOffset);
    writer.putEnd();
  }

  // Java serialization is delegated to the NdDotNETLib helper
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    NdDotNETLib.defaultWriteObjectHelper(out, this);
  }

  // Java deserialization is delegated to the NdDotNETLib helper
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    NdDotNETLib.defaultReadObjectHelper(in, this);
  }
  
  NdTimestamp(final NdCalendar nativeCalendar, final Date value, final TimeZone tz)
  {
    super(nativeCalendar);
    this.epochMillis = value.getTime();
    this.timeZone = tz;
    this.date = null;
    this.time = null;
    applyDaylightOffsetFromMillis(); 
  }


  NdTimestamp(final NdCalendar nativeCalendar, final Date value, final int extraNanos, final TimeZone tz)
  {
    super(nativeCalendar);
    this.epochMillis = value.getTime();
    this.timeZone = tz;
    this.extraNanoseconds = extraNanos;
    this.date = null;
    this.time = null;
    normalizeNanos();
    applyDaylightOffsetFromMillis();
  }

  /**
  * Creates a timestamp without a time zone from the java.util.Date.
  * @param value The java date value to seed this timestamp with
  * @see java.util.Date
  */
  public NdTimestamp(final NdCalendar nativeCalendar, final Date value)
  {
    this(nativeCalendar, value, (TimeZone)null);
  }

  /**
  * Creates a timestamp without a time zone from the java.sql.Timestamp.
  * @param value The java date value to seed this timestamp with
  * @see java.sql.Timestamp
  */
  public NdTimestamp(final NdCalendar nativeCalendar, final Timestamp value)
  {
    // java.sql.Timestamp stores whole seconds plus nanos, and its getTime already holds the
    // millisecond part. For example, nanos 123456789 means 123 ms are already in getTime and
    // 456789 extra nanos remain.
    this(nativeCalendar, (Date)value);
    final int nanos = value.getNanos();
    this.epochMillis = value.getTime();
    this.extraNanoseconds = nanos % 1000000;
    // The delegated constructor may have filled date and time from the earlier epochMillis, so
    // they are cleared here and rebuilt lazily.
    this.date = null;
    this.time = null;
  }

  /** 
  * Creates a timestamp that uses the specified timezone.
  * @param year in Gregorian calendar.
  * @param month in year, 1 based (range 1-12)
  * @param monthDay 1 based (range 1-28/29, 30, 31, depending on month)
  * @param hour in day, 0 based (range 0-23)
  * @param minute in hour, 0 based (range 0-59)
  * @param second in minute, 0 based (range 0-59)
  * @param milliseconds in second (range 0-999)
  * @param nanoseconds in millisecond (range 0-999999)
  * @param tz the time zone in which this time is stored
  */
  public NdTimestamp(final NdCalendar nativeCalendar, final int year, final int month, final int monthDay, final int hour, final int minute, final int second, final int milliseconds, final int nanoseconds, final TimeZone tz)
  {
    super(nativeCalendar);
    this.date = new NdDate(nativeCalendar, year, month, monthDay);
    // The DST offset passed as 0 is not used in the calculation; initFromCalendar compares the
    // calendar's real DST offset against it afterwards.
    this.time = new NdTime(nativeCalendar, hour, minute, second, milliseconds, nanoseconds, tz, 0); // dstOffs not used for calculation!
    initFromCalendar(false);
  }

  NdTimestamp(final NdCalendar nativeCalendar, final int year, final int month, final int monthDay, final int hour, final int minute, final int second, final TimeZone tz) 
  {
    this(nativeCalendar, year, month, monthDay, hour, minute, second, 0, 0, tz);
  }


  /** 
  * Construct a new timestamp given the date and time values,
  * with the flag to link the two values or not.
  * @param dt date instance, may not be null
  * @param tm time value for the new timestamp, may not be null
  * @param link the link flag for this timestamp
  **/
  public NdTimestamp(final NdDate dt, final NdTime tm, final boolean link)
  {
    super(dt.getCalendar());
    NdDate td = dt;
    NdTime tt = tm;
    // A time can carry a whole-day overflow. That day count moves into the date and comes off the
    // time, so the time stays within one day.
    final int dayOffset = tt.getDayOffset();
    if (dayOffset != 0)
    { 
      try
      {
	td = td.add(new NdDuration(getCalendar(), 0, dayOffset, 0L, 0));
	// One day is 86400000 ms.
	tt = tt.subtract(new NdDuration(getCalendar(), 0, 0, dayOffset * 86400000L, 0));
      }
      catch(NdInvalidDurationException e)
      {
	throw NdBaseObject.internalError("add error: " + e);
      }
    }
    this.date = td;
    this.time = tt;
    initFromCalendar(link);
  }


  /**
   * This constructor is used by inTimeZone. When a DST offset is applied, it is subtracted from
   * epochMillis so that adjustedMilliseconds still returns the given value.
   */
  public NdTimestamp(final NdCalendar nativeCalendar, final long value, final int extraNanos, final java.util.TimeZone timeZone)
  {
    this(nativeCalendar, value, extraNanos, 0, timeZone);
    if (dotNETSupported)
    {
      final NdCalendar.ExtendedGregorianCalendar c = currentCalendarValue();
      final boolean daylightOffsetApplied = applyDaylightOffset(c);
      if (daylightOffsetApplied)
      {
        // Keeps epochMillis + daylightOffset equal to the caller's value.
        this.epochMillis -= this.daylightOffset;
      }
    }
  }

  private NdTimestamp(final NdCalendar nativeCalendar, final long value, final int extraNanos, final int daylightOffset, final TimeZone timeZone)
  {
    super(nativeCalendar);
    this.epochMillis = value;
    this.daylightOffset = daylightOffset;
    this.extraNanoseconds = extraNanos;
    this.timeZone = timeZone;
    this.date = null;
    this.time = null;
    normalizeNanos();
  }

  /**
  * This constructor creates a copy of an existing timestamp.
  */
  NdTimestamp(final NdTimestamp orig)
  {
    super(orig.getCalendar());
    if (orig.timeZone != null)
    {
      // The time zone is cloned so this copy does not share a mutable TimeZone with the original.
      this.timeZone = (TimeZone)orig.timeZone.clone();
    }
    this.epochMillis = orig.epochMillis;
    this.extraNanoseconds = orig.extraNanoseconds;
    this.daylightOffset = orig.daylightOffset;
    this.date = null;
    this.time = null;
    // Unlike the other constructors, this one fills date and time eagerly.
    updateFromCalendar(currentCalendarValue());
  }

  // Carries extraNanoseconds outside the range 0-999999 into epochMillis.
  private void normalizeNanos()
  {
    if (this.extraNanoseconds < 0)
    {
      this.extraNanoseconds += 1000000;
      this.epochMillis -= 1;
    }
    else if (this.extraNanoseconds >= 1000000)
    {
      this.extraNanoseconds -= 1000000;
      this.epochMillis += 1;
    }
  }

  /**
  * Returns true if this timestamp is negative.
  * @return true if this timestamp is negative.
  */
  public boolean isNegative()
  {
    ensureFields();
    return this.date.isNegative();
  }

  /**
  * Initialize fields (epochMillis, extraNanoseconds) from date and time.
  */
  private void initFromCalendar(final boolean link)
  {
    this.timeZone = this.time.getTimeZone();
    // The calendar is shared, so it must be used up within this method and must not be kept.
    final GregorianCalendar c = getCalendar().sharedCalendarFor(this.timeZone);
    // Calendar months are 0-based, while NdDate months run from 1 to 12.
    c.set(this.date.getYear(), this.date.getMonth() - 1, this.date.getMonthDay(), this.time.getHour(),
          this.time.getMinute(), this.time.getSecond());
    c.set(Calendar.MILLISECOND, this.time.getMilliseconds());
    this.epochMillis = c.getTime().getTime();
    this.extraNanoseconds = this.time.getExtraNanoseconds();
    if (dotNETSupported)
    {
      applyDaylightOffset(c);
    }
    if (c.get(Calendar.DST_OFFSET) != this.time.getDaylightSavings())
    {
      if (link && this.timeZone != null)
      {
        // For example, a calendar DST of 3600000 against a stored 0 moves the instant forward by
        // one hour.
        this.epochMillis += c.get(Calendar.DST_OFFSET) - this.time.getDaylightSavings();
        if (dotNETSupported)
        {
          applyDaylightOffset(currentCalendarValue());
        }
      }
      else
      {
        updateFromCalendar(c);
      }
    }
  }

  /** Clones this timestamp. The time zone, date and time of this timestamp are also cloned. The created clone is a "deep".
  * @throws CloneNotSupportedException If cloning fails. 
  * @return a clone of this timestamp.
  */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // super.clone is shallow, so the mutable parts are cloned one by one.
    NdTimestamp clone = (NdTimestamp)super.clone();
    if (this.timeZone != null)
    {
      clone.timeZone = (TimeZone)this.timeZone.clone();
    }
    if (this.date != null)
    {
      clone.date = (NdDate)this.date.clone();
    }
    if (this.time != null)
    {
      clone.time = (NdTime)this.time.clone();
    }
    return clone;
  }
  
  /**
   * Overrides cloneForScriptContext method - returns a clone whose components are cloned for the script context.  This is a "deep" clone.
   */
  @Override
  public Object cloneForScriptContext() throws CloneNotSupportedException
  {
    NdTimestamp clone = (NdTimestamp)super.cloneForScriptContext();
    if (this.timeZone != null)
    {
      clone.timeZone = (TimeZone)this.timeZone.clone();
    }
    if (this.date != null)
    {
      clone.date = (NdDate)this.date.cloneForScriptContext();
    }
    if (this.time != null)
    {
      clone.time = (NdTime)this.time.cloneForScriptContext();
    }
    return clone;
  }
  
  /**
   * Overrides initialize method - tells all components to initialize.
   */
  @Override
  public void initialize(NdContextConstantManager mgr)
  {
    super.initialize(mgr);
    if (date != null)
    {
      date.initialize(mgr);
    }
    if (time != null)
    {
      time.initialize(mgr);
    }
  }

  
  private static NdCalendar.ExtendedGregorianCalendar createCalendarValue(final NdCalendar nativeCalendar, final TimeZone tz, final long epochMillis)
  {
    return nativeCalendar.sharedCalendarAt(tz, new Date(epochMillis));
  }
  
  private NdCalendar.ExtendedGregorianCalendar currentCalendarValue()
  {
    return createCalendarValue(getCalendar(), this.timeZone, this.epochMillis);
  }
   
  /**
   * Date and time are always null or non-null together, so checking date alone is enough.
   */
  private void ensureFields()
  {
    if (this.date == null)
    {
      updateFromCalendar(currentCalendarValue());
    }
  }
  
  private NdDate dateFromCalendar(final Calendar c)
  {
    int year = c.get(Calendar.YEAR);
    if (c.get(Calendar.ERA) == GregorianCalendar.BC)
    {
      year = 1 - year; // 1 BC becomes year 0, 2 BC becomes year -1, and so on
    }
    return new NdDate(getCalendar(), year, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
  }
  
  private NdTime timeFromCalendar(final Calendar c)
  {
    // When a daylightOffset has been applied, it is already in the instant, so the time part
    // reports no DST to avoid counting it twice.
    int dstOffs = c.get(Calendar.DST_OFFSET);
    if (this.daylightOffset != 0)
    {
      dstOffs = 0;
    }
    return new NdTime(getCalendar(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 
                      c.get(Calendar.MILLISECOND), this.extraNanoseconds, c.getTimeZone(), dstOffs);
  }
  
  private void updateFromCalendar(final Calendar c)
  {
    this.date = dateFromCalendar(c);
    this.time = timeFromCalendar(c);
  }

  /**
  * Get the java.util.Date value for this timestamp.
  * @return the java.util.Date value for this timestamp
  */
  public Date getJavaDate()
  {
    // The cached Date is never reset, so epochMillis must not change once getJavaDate has been
    // called.
    Date date = this.cachedJavaDate;    
    if (date == null)
    {
      date = new Date(this.epochMillis);
      this.cachedJavaDate = date;
    }
    return date;
  }

  /**
  * Get the java.sql.Timestamp value for this timestamp.
  * @return the java.sql.Timestamp value for this timestamp
  */
  public java.sql.Timestamp getJavaSqlTimestamp()
  {
    final java.sql.Timestamp t = new java.sql.Timestamp(this.epochMillis);
    // Timestamp(long) already sets nanos from the millisecond part, for example 123000000 for 123
    // ms. Adding extraNanoseconds (below 1000000) gives the full value, such as 123456789.
    t.setNanos(t.getNanos() + this.extraNanoseconds);
    return t;
  }
    
  /**
  * Get the date part of this timestamp in the current calendar.
  * @return the date part of this timestamp in the current calendar.
  */
  public NdDate getDate()
  {
    ensureFields();
    return this.date;
  }

  /**
  * Get the date part of this timestamp in the System time zone.
  * @return the date part of this timestamp in the System time zone.
  */
  public NdDate getDateFromDotNET()
  {
    return dateFromCalendar(createCalendarValue(getCalendar(), NdCalendar.getSystemTimeZone(), this.epochMillis));
  }
  
  /**
  * Get the time part of this timestamp in the current calendar.
  * @return the time part of this timestamp in the current calendar.
  */
  public NdTime getTime()
  {
    ensureFields();
    return this.time;
  }

  /**
  * Get the time part of this timestamp in the System time zone.
  * @return the time part of this timestamp in the System time zone.
  */
  public NdTime getTimeFromDotNET()
  {
    return timeFromCalendar(createCalendarValue(getCalendar(), NdCalendar.getSystemTimeZone(), this.epochMillis));
  }
  
  /** Returns a new timestamp displayed in the given time zone. The returned timestamp is a different object, but has the same
  * number of milliseconds as this one. 
  * @param tz The time zone to assign the return value to.
  * @throws IllegalArgumentException when specified timezone is null.
  * @return a new timestamp displayed in the given time zone.
  */
  public NdTimestamp inTimeZone(final TimeZone tz)
  {
    if (tz == null)
    {
      throw new IllegalArgumentException(NdStrings.getString("SpecifiedTimeZoneCannotBeNull"));
    }
    // Uses the adjusted milliseconds and extraNanoseconds, and the constructor redoes the DST
    // correction for the new zone.
    return new NdTimestamp(getCalendar(), adjustedMilliseconds(), this.extraNanoseconds, tz);
  }
  
  /**
  * Returns a timestamp with the same date and time fields in a different timezone.
  * @return a timestamp with the same date and time fields in a different timezone.
  */
  public NdTimestamp shiftToTimeZone(final TimeZone tz)
  {
    if (tz == null)
    {
      throw new IllegalArgumentException(NdStrings.getString("SpecifiedTimeZoneCannotBeNull"));
    }
    // Copies the wall-clock fields, so the instant changes when the zone offsets differ.
    NdDate date = getDate();
    NdTime time = getTime();
    return new NdTimestamp(getCalendar(), date.getYear(), date.getMonth(), date.getMonthDay(),
         time.getHour(), time.getMinute(), time.getSecond(), time.getMilliseconds(), time.getExtraNanoseconds(), tz);
  }
  
  /**
  * Get the era part of this date in this calendar.
  * @return the era part of this date in this calendar.
  */
  public int getEra()
  {
    return getDate().getEra();
  }

  /**
  * Get the year in this era part of this date in this calendar.
  * @return the year in this era part of this date in this calendar.
  */
  public int getYearInEra()
  {
    return getDate().getYearInEra();
  }

  /**
  * Get the year part of this timestamp in the current calendar.
  * @return the year part of this timestamp in the current calendar.
  */
  public int getYear()
  {
    return getDate().getYear();
  }

  /**
  * Get the month part of this timestamp in this calendar.
  * @return the month part of this timestamp in this calendar.
  */
  public int getMonth()
  {
    return getDate().getMonth();
  }
  
  /**
  * Get the day part of this timestamp in this calendar.
  * @return the day part of this timestamp in this calendar.
  */
  public int getMonthDay()
  {
    return getDate().getMonthDay();
  }
  
  /**
  * Get the weekday information for this timestamp in the current calendar.
  * @return the weekday information for this timestamp in the current calendar.
  */
  public int getWeekDay()
  {
    return getDate().getWeekDay();
  }

  /**
  * The day in the year, of this timestamp, in the current calendar.
  * @return the day in the year, of this timestamp, in the current calendar.
  */
  public int getYearDay()
  {
    return getDate().getYearDay();
  }

  /**
  * The week in the month, of this timestamp, in the current calendar.
  * @return the week in the month, of this timestamp, in the current calendar.
  */
  public int getMonthWeek()
  {
    return getDate().getMonthWeek();
  }

  /**
  * The week in the year, of this timestamp, in the current calendar.
  * @return the week in the year, of this timestamp, in the current calendar.
  */
  public int getYearWeek()
  {
    return getDate().getYearWeek();
  }

  /**
  * The weekday index (out of month) of this timestamp, in the current calendar.
  * @return the weekday index (out of month) of this timestamp, in the current calendar.
  */
  public int getMonthWeekDayIndex()
  {
    return getDate().getMonthWeekDayIndex();
  }

  /**
  * The weekday index (out of year) of this timestamp, in the current calendar.
  * @return the weekday index (out of year) of this timestamp, in the current calendar.
  */
  public int getYearWeekDayIndex()
  {
    return getDate().getYearWeekDayIndex();
  }

  /**
  * Get the hour part of this timestamp in the current calendar.
  * @return the hour part of this timestamp in the current calendar.
  */
  public int getHour()
  {
    return getTime().getHour();
  }

  /**
  * Get the minute part of this timestamp in the current calendar.
  * @return the minute part of this timestamp in the current calendar.
  */
  public int getMinute()
  {
    return getTime().getMinute();
  }

  /**
  * Get the second part of this timestamp in the current calendar.
  * @return the second part of this timestamp in the current calendar.
  */
  public int getSecond()
  {
    return getTime().getSecond();
  }
  
  /**
  * Get the millisecond part of this timestamp in the current calendar.
  * @return the millisecond part of this timestamp in the current calendar.
  */
  public int getMilliseconds()
  {
    return getTime().getMilliseconds();    
  }

  /**
  * Get the microsecond part of this timestamp in the current calendar.
  * @return the microsecond part of this timestamp in the current calendar.
  */
  public int getMicroseconds()
  {
    return getTime().getMicroseconds();
  }

  /**
  * Get the nanosecond part of this timestamp in the current calendar.
  * @return the nanosecond part of this timestamp in the current calendar.
  */
  public int getNanoseconds()
  {
    return getTime().getNanoseconds();
  }
  
  /**
  * Get the am/pm flag for this timestamp.
  * @return the am/pm flag for this timestamp.
  */
  public int getAmPm()
  {
    return getTime().getAmPm();
  }

  /**
  * Get the am/pm hour part of this time in the current calendar.
  * @return the am/pm hour part of this time in the current calendar.
  */
  public int getAmPmHour()
  {
    return getTime().getAmPmHour();
  }  

  /** 
  * Return the duration from daylight savings of this timestamp.
  * @return  the duration for the daylight savings setting.
  **/
  public NdDuration getDaylightOffset()
  {
    return getTime().getDaylightOffset();
  }

  /**
  * Return true if this time includes the daylight savings time increment, or false if 
  * the time is calculated without the inclusion of daylight savings time.
  * @return true if this time includes daylight savings time, false otherwise.
  **/
  public boolean inDaylightSavings()
  {
    return getTime().inDaylightSavings();
  }
  
  /**
  * Gets the time zone for this timestamp.
  * @return the time zone for this timestamp, or null if it has none. 
  */
  public TimeZone getTimeZone()
  {
    return this.timeZone;
  }

  /**
  * Returns the number of milliseconds since the epoch of this timestamp, including any applied daylight offset.
  * @return the number of milliseconds since the origin of this timestamp
  * @see NdTimestamp#NdTimestamp(NdCalendar nativeCalendar, long epochMilliseconds, int extraNanos, TimeZone timeZone)
  */
  public long getMillisecondsSinceOrigin()
  {
    return adjustedMilliseconds();
  }
  
  /**
  * Returns the number of nanoseconds encapsulated in this timestamp in addition to its milliseconds.
  * @return extra nanos added to milliseconds in this timestamp
  * @see NdTimestamp#NdTimestamp(NdCalendar nativeCalendar, long epochMilliseconds, int extraNanos, TimeZone timeZone)
  */
  public int getExtraNanoseconds()
  {
    return this.extraNanoseconds;
  }

  /**
  * Add a duration value to a point in time represented by this timestamp, and return 
  * a new timestamp.
  * @param amount the duration of time to add.
  */
  public NdTimestamp add(final NdDuration amount)
  {
    return NdCalendar.getNativeDateTimeSupport().incrementTimestamp(this, amount.getMonths(), amount.getDays(),
                                                    amount.getMilliseconds(), amount.getExtraNanoseconds());
  }

  /**
  * Subtract a duration value from a point in time represented by this timestamp, 
  * and return a new timestamp.
  * @param amount the duration of time to subtract.
  */
  public NdTimestamp subtract(final NdDuration amount)
  {
    return NdCalendar.getNativeDateTimeSupport().incrementTimestamp(this, -amount.getMonths(), -amount.getDays(),
                                                   -amount.getMilliseconds(), -amount.getExtraNanoseconds());
  }
  
  private NdDuration subtractTimestamp(final NdTimestamp timestamp, final boolean inMonths)
  {
    return NdCalendar.getNativeDateTimeSupport().subtractTimestamps(this, timestamp, inMonths);
  }
  
  /**
  * Subtract a timestamp value from this timestamp, and return the difference
  * as a duration expressed in months.
  * @param timestamp the timestamp value to subtract.
  */
  public NdDuration subtractInMonths(final NdTimestamp timestamp)
  {
    return subtractTimestamp(timestamp, true);
  }

  /**
  * Subtract a timestamp value from this timestamp, and return the difference
  * as a duration expressed in days.
  * @param timestamp the timestamp value to subtract.
  */
  public NdDuration subtractInDays(final NdTimestamp timestamp)
  {
    return subtractTimestamp(timestamp, false);
  }


  /**
  * Subtract a timestamp value from this timestamp, and return the difference
  * as a duration expressed in milliseconds.
  * @param timestamp the timestamp value to subtract.
  */
  public NdDuration subtractInMilliseconds(final NdTimestamp timestamp)
  {
    // The nanosecond difference can be negative, from -999999 to 999999; NdDuration receives it as
    // it is.
    return new NdDuration(getCalendar(), 0, 0, (long)(this.adjustedMilliseconds() - timestamp.adjustedMilliseconds()),
                          this.extraNanoseconds - timestamp.extraNanoseconds);
  }

  /**
  * Removes the timezones from this time and returns a new timestamp.
  * @return a new timestamp for this one with no time zone.
  */
  public NdTimestamp stripTimeZone()
  {
    return new NdTimestamp(getDate(), getTime().stripTimeZone(), false);
  }
  
  
  /**
  * Compare this timestamp to another one.
  * @param obj the object this one is to be compared with.
  */
  @Override
  public int compareTo(final NdComparable obj)
  {
    int result = 0;
    if (obj instanceof NdTimestamp)
    {
      NdTimestamp other = (NdTimestamp)obj;
      if (this.adjustedMilliseconds() < other.adjustedMilliseconds())
      {
	result = -1;
      }
      else if (this.adjustedMilliseconds() > other.adjustedMilliseconds())
      {
	result = 1;
      }
      else if (this.extraNanoseconds < other.extraNanoseconds)
      {
	result = -1;
      }
      else if (this.extraNanoseconds > other.extraNanoseconds)
      {
	result = 1;
      }
    }
    else if (obj instanceof NdDate)
    {
      NdDate date = (NdDate)obj;
      final NdCalendar c = date.getCalendar();

      // compare against the timestamp at the start of the given date
      result = this.compareTo(new NdTimestamp(date, c.time(0, 0, 0), false)); 
    }
    return result;
  }

  /**
  * Two timestamps are equal if their millisecond and nanosecond values and their time zones are equal.
  * @param obj the object this one is compared to.
  */
  @Override
  public boolean equals(final Object obj)
  {
    if (!(obj instanceof NdTimestamp))
    {
      return false;
    }
    NdTimestamp other = (NdTimestamp)obj;
    // A timestamp without a zone equals only another timestamp without a zone.
    if (this.timeZone == null)
    {
      // the other time zone must be null too
      return (this.adjustedMilliseconds() == other.adjustedMilliseconds() &&
	      (this.extraNanoseconds == other.extraNanoseconds) &&
	      this.timeZone == other.timeZone);
    }
    return (this.adjustedMilliseconds() == other.adjustedMilliseconds() &&
	    (this.extraNanoseconds == other.extraNanoseconds) &&
	    this.timeZone.equals(other.timeZone));
  }

  /**
  * A generated hashcode for a timestamp.
  * @return the generated hashcode.
  */
  @Override
  public int hashCode()
  {
    // Cast truncates the long to its low 32 bits. Equal timestamps share this hash because zones
    // are not mixed in.
    return (int)adjustedMilliseconds() ^ this.extraNanoseconds;
  }
  
  /**
  * String representation of timestamp in the form of date & time.
  */
  @Override
  public String toString()
  {
    final Date date = getJavaDate();
    final DateFormat formatter = getCalendar().getDefaultTimestampFormatFor(this.getYear() <= 0, this.timeZone);
    String javaStr;

    // SimpleDateFormat cannot show nanoseconds, so the fraction is inserted right after the
    // formatted seconds field. If the pattern has no seconds field, nothing is inserted.
    if (getNanoseconds() > 0)
    {
      final StringBuffer buf = new StringBuffer();
      final FieldPosition fpos = new FieldPosition(DateFormat.SECOND_FIELD);
      NdCalendar.safeFormat(formatter, date, buf, fpos);
      if ((fpos.getEndIndex() - fpos.getBeginIndex()) > 0)
      {
	// For example, 500000000 ns becomes 0.5 and is formatted as ".5", since "#" drops trailing
	// zeros.
	final BigDecimal bdNanos = (new BigDecimal((double)getNanoseconds())).setScale(9, BigDecimal.ROUND_HALF_DOWN).movePointLeft(9);
	final java.text.NumberFormat numFormat = formatter.getNumberFormat();
	java.text.DecimalFormat millisSecFormat = null;
	if (numFormat instanceof java.text.DecimalFormat)
	{
	  // Uses the formatter's decimal symbols so the separator matches the locale.
	  millisSecFormat = new java.text.DecimalFormat(".#########", ((java.text.DecimalFormat) numFormat).getDecimalFormatSymbols());
	}
	else // use default symbols
	{
	  millisSecFormat = new java.text.DecimalFormat(".#########");
	}
	buf.insert(fpos.getEndIndex(), millisSecFormat.format(bdNanos));
      }
      javaStr = buf.toString();      
    }
    else
    {
      javaStr = NdCalendar.safeFormat(formatter, date);
    }	
    return javaStr;
  }

  /**
  * ISO 8601 String representation of timestamp.
  */
  @Override
  public String toISO8601String()
  {
    StringBuffer outStr = new StringBuffer();
    // Only a minus sign is added here; the formatted date is expected to carry the year's
    // magnitude.
    if (this.isNegative())
    {
      outStr.append('-');
    }
    final DateFormat formatter = getCalendar().getIsoDateTimeFormat();
    final String timestampStr = getCalendar().formatWithFormat(this.getJavaDate(), formatter, this.timeZone);
    outStr.append(timestampStr);
    addNanosToOutStr(outStr, getNanoseconds());
    if (this.timeZone != null)
    {
      // Milliseconds into the local day, as TimeZone.getOffset expects. For example, 01:00:00.000
      // gives 3600000.
      final int millis = ((this.getHour() * 60 + this.getMinute()) * 60 + this.getSecond()) * 1000 + this.getMilliseconds();    
      // Calendar months are 0-based, hence the minus one.
      addTzOffsetToOutstr(outStr, 
                          this.timeZone.getOffset(getEra(), getYear(), getMonth() -1, this.getMonthDay(), this.getWeekDay(), millis));
    }
    return outStr.toString();
  }
  
  /**
   * Format the timestamp using the default locale.
   * @param format The format string in which to format this date.
   * @precondition format != null
   */
  public String format(final String format)
  {
    return format(format, null);
  }

  /**
   * Format the timestamp using the specified Locale.
   * @param format The format string in which to format this date.
   * @param locale The Locale in which to format this date, or null for default locale.
   * @precondition format != null
   */
  public String format(final String format, final java.util.Locale locale)
  {
    return getCalendar().formatWithPattern(getJavaDate(), format, this.timeZone, locale);  
  }

  /**
   * Format the timestamp using the specified format style for both the date and the time part.
   * @param style -- the format style to use (java.text.DateFormat.LONG, etc).
   **/
  public String format(final int style)
  {
    return getCalendar().formatWithFormat(this.getJavaDate(), 
                                          DateFormat.getDateTimeInstance(style, style), this.timeZone);
  }
}
