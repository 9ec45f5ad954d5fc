package com.quarilix.objects.com;

import java.util.Date;

/**
 * An object representing an OLE Date.
 * 
 */
public class OleDate
	extends Date
{

	/**
	 * Half a second as a fraction of a day, added before truncation so that times round to the
	 * nearest second instead of dropping almost a second.
	 */
	private static final double halfSecondDays = (0.5 / 86400.0);
	/**
	 * Days in a non-leap year before each month, 1-based: index m-1 holds the days before month m,
	 * and index 12 is 365 as a sentinel for the month search.
	 */
	private static final int[] cumulativeDaysBeforeMonth =
		{
			0,
			31,
			59,
			90,
			120,
			151,
			181,
			212,
			243,
			273,
			304,
			334,
			365 };

	/**
	 * Invokes the superclass constructor Date().
	 */
	public OleDate()
	{
		super();
	}

	/**
	 * Initializes this date from the OLE date specified.
	 * 
	 * @param oleDate
	 *            a OLE date as a double.
	 */
	public OleDate(double oleDate)
	{
		super(0L);
		setFromOleDate(oleDate);
	}

	/**
	 * Invokes the superclass constructor Date(long).
	 * 
	 * @param date
	 *            a date as a long.
	 */
	public OleDate(long date)
	{
		super(date);
	}

	/**
	 * Sets this date from the specified OLE date.
	 * 
	 * @param oleDate
	 *            a OLE date as a double.
	 */
	private void setFromOleDate(double oleDate)
	{

		/* Convert whole days to a date. */
		long dayCount = (long) oleDate;
		// The half second moves away from zero so that negative dates round as well; the day count
		// is recomputed from the rounded value.
		oleDate = oleDate + ((oleDate > 0) ? halfSecondDays : -halfSecondDays);
		// 693959 is the day number of Dec 30, 1899, the OLE date epoch
		dayCount = ((long) oleDate) + 693959;

		double absOleDate = Math.abs(oleDate);

		// The time of day comes from the absolute fraction; for negative OLE dates the fraction
		// still counts forward from midnight.
		long seconds = (long) ((absOleDate - Math.floor(absOleDate)) * 86400.0);

		// Gregorian cycles: 146097 days per 400 years, 36524 per 100 years, 1461 per 4 years. Day
		// 0 lands in year 0, so the year adds up with no offset.
		long cumulativeDays400 = dayCount / 146097;
		long cumulativeDays100;
		{
			int leapYear = 1;

			/* Divide by 146097 days per full cycle of every 400 years. */
			long tmp = dayCount % 146097L;

			/* Divide by 36524 days per cycle of every 100 years. */
			cumulativeDays100 = (tmp - 1) / 36524;
			long cumulativeDays4;
			// Outside the first century of a 400-year cycle, the century year is not a leap year,
			// so the first 4-year block of the century is short by one day.
			if (cumulativeDays100 != 0) {
				tmp = (tmp - 1) % 36524;
				/* Divide by 1461 days per cycle of every 4 years. */
				cumulativeDays4 = (tmp + 1) / 1461;
				if (cumulativeDays4 != 0) {
					tmp = (tmp + 1) % 1461;
				}
				else {
					leapYear = 0;
				}
			}
			else {
				/* Divide by 1461 days per cycle of every 4 years. */
				cumulativeDays4 = tmp / 1461;
				tmp %= 1461;
			}
			long cumulativeYears;
			if (leapYear != 0) {
				cumulativeYears = (tmp - 1) / 365;
				if (cumulativeYears != 0) {
					tmp = (tmp - 1) % 365;
				}
			}
			else {
				/* Divide by 365 days per non-leap year to get cumulative years. */
				cumulativeYears = tmp / 365;
				tmp %= 365;
			}
			int year = (int)(cumulativeDays400 * 400 + cumulativeDays100 * 100 + cumulativeDays4 * 4 + cumulativeYears);

			int month;
			int day;

			// With tmp as a 0-based day in a leap year, 59 is the day after Feb 28, which is Feb
			// 29.
			if (cumulativeYears == 0 && leapYear != 0 && tmp == 59) {
				month = 2;
				day = 29;
			}
			else {
				// Leap-year days after Feb 29 shift back one so the non-leap month table applies.
				if ((cumulativeYears == 0 && leapYear != 0) && (tmp >= 59)) {
					--tmp;
				}
				long totalDays = tmp + 1;
				// totalDays/32+1 never overshoots the month, since no month starts before day
				// 32*(m-1)+1. The loop then steps forward; for example, day 60 starts at 2, passes
				// 59, and settles on month 3.
				for (month = (int) ((totalDays >> 5) + 1); totalDays > cumulativeDaysBeforeMonth[month]; ++month) {
					;
				}
				day = (int)(totalDays - cumulativeDaysBeforeMonth[month-1]);
			}

			/* Split the seconds of the day into hours, minutes and seconds. */
			int second;
			int hour;
			int minute;
			if (seconds == 0) {
				second = 0;
				hour = 0;
				minute = 0;
			}
			else {
				second = (int) (seconds % 60L);
				long totalMinutes = seconds / 60L;
				minute = (int) (totalMinutes % 60L);
				hour = (int) (totalMinutes / 60L);
			}

			/* Date counts years from 1900 and months from 0. */
			this.setDate(1);
			this.setYear(year - 1900);
			this.setMonth(month - 1);
			this.setDate(day);
			this.setHours(hour);
			this.setMinutes(minute);
			this.setSeconds(second);
		}
	}

	/**
	 * Converts this date to an OLE date.
	 * 
	 * @return a OLE date as a double.
	 */
	public double toOleDate()
	{
		return dateToOleDate(this);
	}

	/**
	 * Converts a date to OLE date.
	 * 
	 * @param date
	 *            the date to be converted to a OLE date.
	 * 
	 * @return a OLE date as a double.
	 */
	public static double dateToOleDate(Date date)
	{
		int year = date.getYear() + 1900;
		int month = date.getMonth() + 1;
		int day = date.getDate();
		int hours = date.getHours();
		int mins = date.getMinutes();
		int secs = date.getSeconds();
		boolean leap = (((year & 3) == 0) && ((year % 100 != 0) || (year % 400 == 0)));
		// Days from year 0 to the given day, counted as in setFromOleDate. The leap day of the
		// current year is counted by year/4 even before March, which the next step removes.
		long cumulativeDays = year * 365L + (year / 4) - (year / 100) + (year / 400) + cumulativeDaysBeforeMonth[month - 1] + day;
		if (month <= 2 && leap) {
			--cumulativeDays;
		}
		// 693959 is the day number of Dec 30, 1899, the OLE date epoch
		double oleDays = cumulativeDays - 693959L;
		double fractionalDay = ((hours * 60L + mins) * 60L + secs) / 86400.0;
		// The time fraction takes the sign of the day count, which matches the absolute-fraction
		// reading in setFromOleDate.
		return (oleDays + (oleDays >= 0 ? fractionalDay : -fractionalDay));
	}
}
