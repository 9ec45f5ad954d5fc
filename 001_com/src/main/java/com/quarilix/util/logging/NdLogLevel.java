package com.quarilix.util.logging;

import com.quarilix.util.concurrent.NdConcurrentReaderHashtable;

import java.io.Serializable;

/**
 * <p>
 * The <code>NdLogLevel</code> class defines a corresponding set of standard
 * log levels. Level objects can be assigned arbitrary integer values between
 * <code>Integer.MIN_VALUE</code> and <code>Integer.MAX_VALUE</code>. The
 * integer values determine the capability of the various log levels, i.e. lower
 * values cause more log output than higher values. The predefined log levels
 * have the following values:
 * </p>
 * <ul>
 * <li><code>Integer.MIN_VALUE</code> (all log records)
 * <li>300
 * <li>400
 * <li>500
 * <li>700
 * <li>800
 * <li>900
 * <li>1000
 * <li><code>Integer.MAX_VALUE</code> (no log records)
 * </ul>
 */
public class NdLogLevel implements Serializable
{
  /** initial capacity for the log level tables */
  private static final int initialCapacity = 12;
  
  /** table of level names (without localization) */
  private final static NdConcurrentReaderHashtable namesTable =
    new NdConcurrentReaderHashtable(initialCapacity);
  
  /** table of localized level names */
  private final static NdConcurrentReaderHashtable localizedNamesTable =
    new NdConcurrentReaderHashtable(initialCapacity);
  
  /** table of level values */  
  private final static NdConcurrentReaderHashtable valuesTable =
    new NdConcurrentReaderHashtable(initialCapacity);
  
  // predefined levels
  
  public static final NdLogLevel OFF =
    new NdLogLevel("OFF", NdStrings.get("OFF"), Integer.MAX_VALUE);
  
  /**
   * These values must match the cases in NdLog4JLogHandler.convertLevel, or the level maps to
   * INFO.
   */
  public static final NdLogLevel SEVERE =
    new NdLogLevel("SEVERE", NdStrings.get("SEVERE"), 1000);
  
  public static final NdLogLevel WARNING =
    new NdLogLevel("WARNING", NdStrings.get("WARNING"), 900);
  
  public static final NdLogLevel INFO =
    new NdLogLevel("INFO", NdStrings.get("INFO"), 800);
  
  public static final NdLogLevel CONFIG =
    new NdLogLevel("CONFIG", NdStrings.get("CONFIG"), 700);
  
  public static final NdLogLevel FINE = 
    new NdLogLevel("FINE", NdStrings.get("FINE"), 500);
  
  public static final NdLogLevel FINER = 
    new NdLogLevel("FINER", NdStrings.get("FINER"), 400);
  
  public static final NdLogLevel FINEST =
    new NdLogLevel("FINEST", NdStrings.get("FINEST"), 300);
  
  /**
   * Lower values log more, so ALL uses the smallest int and OFF the largest.
   */
  public static final NdLogLevel ALL =
    new NdLogLevel("ALL", NdStrings.get("ALL"), Integer.MIN_VALUE);

  /** the name of the log level */
  private final String name;
  
  /** the localized name of the log level */
  private final String localizedName;
  
  /** the integer value of the log level */
  private final int value;

  /**
   * Creates a new log level with the specified name and value. The
   * name is used as the identifier for the priority when generating log
   * messages.
   * 
   * @param name the identifier for the new log priority
   * @param l10nName The log level's localized name.
   * @param value the integer value of the new log priority
   */
  protected NdLogLevel(String name, String l10nName, int value)
  {
    // Registration happens in the constructor, so each new subclass instance becomes parseable; a
    // later level with the same name or value replaces the earlier one in the tables.
    this.name = name;
    this.localizedName = l10nName;

    this.value = value;

    // add this to the ND specific log levels tables
    namesTable.put(this.name.toUpperCase(), this);
    // Localized names are only looked up exactly as given, without changing case.
    if (this.localizedName != null)
    {
      localizedNamesTable.put(this.localizedName, this);
    }
    valuesTable.put(new Integer(value), this);
  }

  /**
   * Returns the non-localized name of the log level .
   * 
   * @return the non-localized name of the log level 
   */
  public final String getName()
  {
    return name;
  }

  /**
   * Returns the localized name of the log level (may be <code>null</code>).
   * 
   * @return the localized name of the log level
   */
  public final String getLocalizedName()
  {
    return localizedName;
  }

  /**
   * Returns the plain name of the log level.
   * 
   * @return the plain name of the log level
   */
  @Override
  public final String toString()
  {
    return name;
  }

  /**
   * Returns the value of the log level (the corresponding integer value).
   * 
   * @return the value of the log level
   */
  public final int intValue()
  {
    return value;
  }

  /**
   * Returns the log level corresponding to the specified String or integer. The
   * given String can contain the name of the log level or its corresponding
   * integer value.
   *
   * @param name
   *          the log level description
   *
   * @return the corresponding log level
   *
   * @throws IllegalArgumentException
   *           when the supplied name is not a valid log level
   */
  public static NdLogLevel parse(String name) throws IllegalArgumentException
  {
    // try getting the level by name first
    NdLogLevel level = (NdLogLevel)namesTable.get(name.toUpperCase());
    // Names are matched without regard to case; a null name throws NullPointerException before any
    // lookup.
    if (level != null)
      return level;

    // next, try getting the level by custom integer value name.
    try
    {
      // Only values of registered levels match, e.g. "900" gives WARNING, while "850" moves on to
      // the localized lookup.
      Integer value = Integer.valueOf(name);
      level = (NdLogLevel)valuesTable.get(value);
      if (level != null)
        return level;
    }
    catch (NumberFormatException e)
    {
      // not a number, continue with the localized name
    }

    // last, try getting the level by localized name.
    level = (NdLogLevel)localizedNamesTable.get(name);
    if (level != null)
      return level;

    // all attempts to get a log priority have failed
    throw new IllegalArgumentException(
        NdStrings.format("BadLevel", name));
  }
  
  /**
   * Checks the equality of this log priority with another object.
   * 
   * @param obj The object to compare this log priority to.
   * 
   * @return <code>true</code> when <param>obj</param> is equal to this
   *         log priority.
   */
  @Override
  public boolean equals(Object obj)
  {
    try
    {
      // Levels are equal by value alone, so two levels with different names but the same value are
      // equal; a null or non-level argument gives false.
      return ((NdLogLevel)obj).value == value;
    }
    catch (Exception e)
    {
      // error means false
      return false;
    }
  }
  
  /**
   * Returns the hash code value of this log level.
   * 
   * @return the hash code value of this log level
   */
  @Override
  public int hashCode()
  {
    // Consistent with equals, since both use only the value.
    return value;
  }
}
