package com.quarilix.dynobj;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// OFX date format: formats and parses dates either in GMT or in the default
// time zone, choosing the pattern by style (format) or by input length (parse).

public class NdDynObjOfxDateFormat extends SimpleDateFormat {

	private String shortInPattern = NdStrings.getString("OfxDateShortInFormat");
	private String mediumInPattern = NdStrings.getString("OfxDateMediumInFormat");
	private String longInPattern = NdStrings.getString("OfxDateLongInFormat");

	private String shortOutPattern = NdStrings.getString("OfxDateShortOutFormat");
	private String mediumOutPattern = NdStrings.getString("OfxDateMediumOutFormat");
	private String longOutPattern = NdStrings.getString("OfxDateLongOutFormat");

	private String timezoneOutPattern = NdStrings.getString("OfxTimezoneOutFormat");

	private static final TimeZone gmtZone = TimeZone.getTimeZone(NdStrings.getString("GMTTag"));
	private TimeZone timeZone = TimeZone.getDefault();

	/**
	 * Style constant from DateFormat; SHORT and MEDIUM pick their own patterns, every other value
	 * gets the long patterns.
	 */
	protected int _style = DateFormat.LONG;
	protected boolean _formatDoesGMT = true;

	// Serialized using default serialization; the transient parse position
	// is recreated after reading.

	private transient ParsePosition parsePosition;

	/**
	 * The parse position is transient, so it must be recreated here or parse(String) would fail
	 * after deserialization.
	 */
	private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		resetParsePosition();
	}

	private void resetParsePosition() {
		parsePosition = new ParsePosition(0);
	}

	public NdDynObjOfxDateFormat() {

		resetParsePosition();
		_formatDoesGMT = false;
		timeZone = TimeZone.getDefault();
	}

	public NdDynObjOfxDateFormat(int style, boolean formatDoesGMT) {

		resetParsePosition();
		_style = style;
		_formatDoesGMT = formatDoesGMT;

		// Formatting and parsing use GMT when formatDoesGMT is set, otherwise the default zone
		// read at construction.
		timeZone = (_formatDoesGMT) ? gmtZone : TimeZone.getDefault();
	}

	// start data access

	public void setStyle(int style) {

		_style = style;
	}

	public void setFormatDoesGMT(boolean formatDoesGMT) {

		_formatDoesGMT = formatDoesGMT;
		// The zone must change together with the flag, since format and parse both read the stored
		// zone.
		timeZone = (_formatDoesGMT) ? gmtZone : TimeZone.getDefault();
	}

	// Formatter method -- uses GMT or the default time zone; when not GMT,
	// the time zone suffix and hour offset are appended

	@Override
	public StringBuffer format(Date date, StringBuffer buf, FieldPosition fPos) {

		// Character index in the formatted date where the hour offset is inserted; it depends on
		// the chosen out pattern.
		int timezoneInsertionPoint = 0;

		switch (_style) {

			case DateFormat.SHORT:

				applyPattern(shortOutPattern);
				timezoneInsertionPoint = 9;
				break;

			case DateFormat.MEDIUM:

				applyPattern(mediumOutPattern);
				timezoneInsertionPoint = 15;
				break;

			default:

				// Full and long formats receive this long pattern

				applyPattern(longOutPattern);
				timezoneInsertionPoint = 19;
				break;

		}

		// Applied on every call because the same instance swaps patterns between format and parse.
		setTimeZone(timeZone);

		super.format(date, buf, fPos);

		if (!_formatDoesGMT) {

			// Outside GMT, the zone suffix is appended by a second format pass with its own
			// pattern.
			applyPattern(timezoneOutPattern);

			super.format(date, buf, fPos);

			// Hour offset from whole hours of the raw offset plus one during daylight time; for a
			// raw offset of -18000000 ms in daylight time this inserts -4. Half-hour offsets are
			// truncated.
			buf.insert(timezoneInsertionPoint, timeZone.getRawOffset() / 3600000 + (timeZone.inDaylightTime(date) ? 1 : 0));
		}

		return buf;
	}

	// Parse method -- the input pattern is chosen by the length of the date text

	private Date parseByLength(String dateStr, String gmtTag, ParsePosition pos) {

		// Returns null when the text does not start and end with a digit, or its length is not 8,
		// 14 or 18.
		Date d = null;

		// Throws StringIndexOutOfBoundsException on an empty string.
		if (Character.isDigit(dateStr.charAt(0)) && Character.isDigit(dateStr.charAt(dateStr.length() - 1))) {

			switch (dateStr.length()) {

				case 8:

					applyPattern(shortInPattern);
					break;

				case 14:

					applyPattern(mediumInPattern);
					break;

				case 18:

					applyPattern(longInPattern);
					break;

				default:
					return null;
			}

			setTimeZone(timeZone);

			// The zone tag and a trailing space are appended so the in patterns can read the zone
			// from the text.
			d = super.parse(dateStr + gmtTag + " ", pos);
		}

		return d;
	}

	@Override
	public Date parse(String dateStr) {

		// Shared position reset to zero; this makes the instance unsuitable for concurrent parse
		// calls.
		parsePosition.setIndex(0);

		return parse(dateStr, parsePosition);
	}

	@Override
	public Date parse(String dateStr, ParsePosition pos) {

		String gmtTag = NdStrings.getString("GMTTag");

		Date d = null;

		// Bracketed input is the date digits followed by a zone suffix ending in ']'; the tag
		// after the last ':' is passed on as the zone.
		if (Character.isDigit(dateStr.charAt(0)) && dateStr.endsWith("]")) {

			// The tag keeps the closing ']', so the in patterns must account for it.
			String tzTag = dateStr.substring(dateStr.lastIndexOf(':') + 1, dateStr.length());

			String realDateStr;

			int tzStart = dateStr.lastIndexOf('[');

			// A '[' at index 0 or no '[' means there are no date digits before the suffix, so null
			// is returned.
			if (tzStart > 0) {

				realDateStr = dateStr.substring(0, tzStart);

			} else {

				return null;
			}

			d = parseByLength(realDateStr, tzTag, pos);

		} else {

			d = parseByLength(dateStr, gmtTag, pos);
		}

		return d;
	}

}
