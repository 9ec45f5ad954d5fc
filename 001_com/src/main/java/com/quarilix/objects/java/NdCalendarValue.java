/*
 * Holds the calendar shared by the concrete calendar-value types and supplies what they need to be
 * compared, cloned, serialized and printed in ISO 8601 form. The calendar comes from the
 * constructor, from readObject when read through an NdObjectReader, or from initialize with a
 * context manager; cloneForScriptContext and the reader constructor leave it null until one of
 * those later calls fills it. Java serialization goes through NdDotNETLib helpers, while the
 * NdObjectReader/NdObjectWriter pair writes the calendar followed by an end marker. Subclasses
 * supply compareTo and toISO8601String and can build that string with the nanosecond and time-zone
 * helpers.
 */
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

/**
  * This class allows abstraction across different calendar
  * date representations.
  *
  * @see NdDate
  */

public abstract class NdCalendarValue implements NdComparable, NdSupportJavaClass, NdSerializable, NdContextConstant, Cloneable, NdJavaValueObject, Comparable
{

    static final long serialVersionUID = 7320238432935815156L;


	// the calendar associated with this calendar value
	private NdCalendar calendar;


	public static final int SHORT = 3;
	public static final int MEDIUM = 2;
	public static final int LONG = 1;
	public static final int FULL = 0;


	//********************************************************
	NdCalendarValue (NdCalendar argCal)
	//********************************************************
	{
		NdBaseObject.advAssert (argCal != null);
		calendar = argCal;
	}


	//***************************************************************
	public void readObject (NdObjectReader reader)
		throws IOException, NdSerializationException
	//***************************************************************
	{
		// Reads in the same order writeObject writes, the calendar first and then the end marker;
		// changing the order on one side without the other breaks the round trip.
		calendar = (NdCalendar) reader.getSerializable ();
		reader.getEnd ();
	}



	//***************************************************************
	public void writeObject (NdObjectWriter writer)
		throws IOException, NdSerializationException
	//***************************************************************
	{
		writer.putSerializable (calendar);
		writer.putEnd ();
	}



	//***************************************************************
	private void writeObject (ObjectOutputStream s)
		throws IOException
	//***************************************************************
	{
		// Java serialization of this object goes through NdDotNETLib's write helper; the private
		// readObject below uses the matching read helper.
		NdDotNETLib.defaultWriteObjectHelper (s, this);
	}



	//***************************************************************
	private void readObject (ObjectInputStream s)
		throws IOException, ClassNotFoundException
	//***************************************************************
	{
		NdDotNETLib.defaultReadObjectHelper (s, this);
	}



	//***************************************************************
	public Object clone () throws CloneNotSupportedException
	//***************************************************************
	{
		// Clones the calendar as well rather than sharing the original's reference with the copy.
		NdCalendarValue res = (NdCalendarValue)super.clone ();
		res.calendar = (NdCalendar)calendar.clone ();
		return res;
	}



	//***************************************************************
	public Object cloneForScriptContext () throws CloneNotSupportedException
	//***************************************************************
	{
		// Unlike clone, the copy gets no calendar; getCalendar returns null on it until initialize
		// supplies one from the context manager.
		NdCalendarValue res = (NdCalendarValue)super.clone ();
		res.calendar = null;
		return res;  // special clone for script context
	}



	//***************************************************************
	public void initialize (NdContextConstantManager manager)
	//***************************************************************
	{
		calendar = manager.getCalendar ();
	}



	//***********************************************************
	public final NdCalendar getCalendar ()
	//***********************************************************
	{
		return calendar;
	}


	public NdCalendarValue (NdObjectReader reader)
	{
		// used when reading from an NdObjectReader; the calendar is set by readObject
	}



	//***************************************
	public abstract int compareTo (NdComparable c);
	//***************************************



	//***************************************
	public int compareTo (Object c)
	//***************************************
	{
		// Bridges java.lang.Comparable to the abstract NdComparable overload; an argument that is
		// not an NdComparable throws ClassCastException.
		return compareTo ((NdComparable)c);
	}



	//***************************************
	public abstract String toISO8601String ();
	//***************************************



	//*******************************************************
	protected void addNanosToOutStr (StringBuffer outStr, int nano)
	//*******************************************************
	{
		// Appends up to nine fractional digits and stops once the remainder is zero, dropping
		// trailing zeros: nano 123000000 gives ".123", 500000000 gives ".5", and 5000 gives
		// ".000005". Values from 0 to 999999999 fit the nine-digit mask.
		if (nano != 0) { // don't bother if it's 0

			outStr.append ('.');

			// write digits from the hundred-millions place down, stopping once the rest is zero
			int mask = 100000000;
			while (nano != 0) {
				outStr.append (String.valueOf (nano / mask));
				nano %= mask;
				mask /= 10;
			}
		}
	}



	//*******************************************************************
	protected void addTzOffsetToOutstr (StringBuffer outStr, int tzOffset)
	//*******************************************************************
	{
		// tzOffset is in milliseconds
		int tzOffsetSec = tzOffset / 1000;

		// The integer division above truncates toward zero, so an offset under one second in
		// magnitude prints Z and any leftover seconds are dropped.
		if (tzOffsetSec == 0)
		{
			// don't bother if offset is 0, just put down Z to indicate equivalence with UTC time
			outStr.append ('Z');
		}
		else
		{
			if (tzOffsetSec > 0)
			{
				// per ISO convention, add the sign for positive tzs
				outStr.append ('+');
			}
			else // tzOffsetSec < 0
			{
				outStr.append ('-');

				// use the magnitude for output
				tzOffsetSec = -tzOffsetSec;
			}
			// Example: 19800000 ms is 19800 s, giving hour 5 and minute 30, written "+05:30";
			// -18000000 ms gives "-05:00".
			int tzHour = tzOffsetSec / 3600;
			int tzMin = (tzOffsetSec % 3600) / 60;
			if (tzHour < 10) { outStr.append ('0'); } // add the leading 0
			outStr.append (tzHour);
			outStr.append (':');
			if (tzMin < 10) { outStr.append ('0'); } // add the leading 0
			outStr.append (tzMin);
		}
	}



} // end of file
