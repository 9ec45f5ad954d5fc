/*
 * Formats and parses OFX date strings by switching the pattern of the inherited SimpleDateFormat
 * before each call, with patterns loaded from NdStrings. The style picks the output pattern and
 * the GMT flag picks the zone: with GMT the date is written in GMT alone, otherwise in the local
 * default zone followed by a zone part with the hour offset inserted at a fixed position. Parsing
 * picks its input pattern from the string length and appends a zone suffix taken from a bracketed
 * tail or the GMT tag.
 */
package com.quarilix.dynobj;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * NdDynObjOfxDateFormat is a DateFormat class for OFX.
 * It parses and formats dates according to the OFX date format,
 * and it remembers the user's current time zone.
 */
public class NdDynObjOfxDateFormat extends SimpleDateFormat
{

	private String shortInFormat = NdStrings.getString("OfxDateShortInFormat");
	private String mediumInFormat = NdStrings.getString("OfxDateMediumInFormat");
	private String longInFormat = NdStrings.getString("OfxDateLongInFormat");

	private String shortOutFormat = NdStrings.getString("OfxDateShortOutFormat");
	private String mediumOutFormat = NdStrings.getString("OfxDateMediumOutFormat");
	private String longOutFormat = NdStrings.getString("OfxDateLongOutFormat");
	private String timezoneOutFormat = NdStrings.getString("OfxTimezoneOutFormat");

	private static final TimeZone gmtZone = TimeZone.getTimeZone(NdStrings.getString("GMTTag"));
	private TimeZone activeTimeZone = TimeZone.getDefault();

	protected int _style = DateFormat.LONG;
	protected boolean _formatDoesGMT = true;

	/**
	 * Reused by parse(String); being transient, readObject recreates it after deserialization.
	 */
	private transient ParsePosition parsePosition = new ParsePosition(0);
	
	private void readObject(ObjectInputStream in)  throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		initParsePosition();
	}
	
	private void initParsePosition()
	{
		parsePosition = new ParsePosition(0);
	}
	
	/**
	 * Formats with the local zone plus offset, overriding the field default of GMT.
	 */
	public NdDynObjOfxDateFormat()
	{
		initParsePosition();
		_formatDoesGMT = false;
		activeTimeZone = TimeZone.getDefault();
	}

	public NdDynObjOfxDateFormat(int style, boolean formatDoesGMT)
	{
		initParsePosition();
		_style = style;
		_formatDoesGMT = formatDoesGMT;
		activeTimeZone = _formatDoesGMT ? gmtZone : TimeZone.getDefault();
	}

	public void setStyle(int style)
	{
		_style = style;		// SHORT, MEDIUM, or LONG
	}

	public void setFormatDoesGMT(boolean formatDoesGMT)
	{
		_formatDoesGMT = formatDoesGMT;
		activeTimeZone = _formatDoesGMT ? gmtZone : TimeZone.getDefault();
	}
	
	
	public StringBuffer format(Date updated, StringBuffer toAppendTo, FieldPosition pos)
	{
		int timeNdx = 0;

		// timeNdx is where the zone offset hour is inserted
		switch (_style)
		{
			case DateFormat.MEDIUM:
				applyPattern(mediumOutFormat);
				timeNdx = 15;
				break;
			case DateFormat.SHORT:
				applyPattern(shortOutFormat);
				timeNdx = 9;
				break;
			default:
				applyPattern(longOutFormat);
				timeNdx = 19;
				break;
		}
		setTimeZone(activeTimeZone);
		super.format(updated, toAppendTo, pos);
		if (!_formatDoesGMT)
		{
			applyPattern(timezoneOutFormat);
			super.format(updated, toAppendTo, pos);
			// The inserted hour is the raw offset plus one in daylight time, by integer division:
			// an offset of -5 hours in summer inserts -4, and +5:30 inserts 5.
			toAppendTo.insert(timeNdx, activeTimeZone.getRawOffset() / (1000*60*60) + (activeTimeZone.inDaylightTime(updated) ? 1 : 0));
		}
		return toAppendTo;
	}
	
	
	private Date parseDate(String source, String patternTimeZone, ParsePosition pos)
	{
		Date date = null;
		// Only strings that start and end with a digit and are 8, 14 or 18 characters long are
		// parsed; anything else gives null.
		if (Character.isDigit(source.charAt(0)) && Character.isDigit(source.charAt(source.length()-1)))
		{
			String pattern = null;
			switch (source.length())
			{
				case 8:		// yyyyMMdd
					pattern = shortInFormat;
					break;
				case 14:	// yyyyMMddHHmmss
					pattern = mediumInFormat;
					break;
				case 18:	// yyyyMMddHHmmss.SSS
					pattern = longInFormat;
					break;
				default:
					return date;
			}
			applyPattern(pattern);
			setTimeZone(activeTimeZone);
			date = super.parse(source + patternTimeZone + " ", pos);
		}
		return date;
	}	
		
	public Date parse(String source) 
	{
		parsePosition.setIndex(0);
		return parse(source, parsePosition);
	}
	

    public Date parse(String source, ParsePosition pos)
	{
		Date date = null;
		
		String tz = NdStrings.getString("GMTTag");
		// Time formatted as 20010320180000.000[-5:CTT]: the zone follows the colon
		if (Character.isDigit(source.charAt(0)) && source.endsWith("]"))
		{
			// Everything after the last colon, closing bracket included, becomes the zone suffix,
			// and only the text before the last '[' is parsed; a '[' missing or at index 0 leaves
			// null.
			tz = source.substring(source.lastIndexOf(':')+1,source.length());
			int indexOfOpenSquareBracket = source.lastIndexOf('[');
			if (indexOfOpenSquareBracket > 0)
				date = parseDate(source.substring(0,indexOfOpenSquareBracket), tz, pos);
		}
		else
		{
			date = parseDate(source, tz, pos);
		}
		return date;
	}

}
