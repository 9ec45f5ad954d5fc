/*
 * Converts between java.util.Date and OLE automation dates, which are doubles whose integer part
 * counts days and whose fraction gives the time of day. fromOleDate breaks the day count into
 * Gregorian year, month and day using the shared month table, then builds an OleDate in the local
 * time zone through the deprecated field constructor. toOleDouble goes the other way from the Date
 * fields, and both directions work in whole seconds.
 */
package com.quarilix.objects.com;

import java.util.Date;

/**
 * Subclass of {@link Date Date} for converting between Date and OLE automation date
 */

public class OleDate extends Date {

    /**
     * Half a second as a fraction of a day; it is added away from zero before truncation so the
     * time rounds to the nearest second.
     */
    private static final double halfSecondInDays = 1.0 / (2.0 * 24.0 * 60.0 * 60.0);

    /**
     * Days before each month in a non-leap year, indexed from 0 for January; the final 365 stops
     * the month search before the array ends.
     */
    private static final int cumulativeDaysBeforeMonth[] =
            { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365};

    private static OleDate decodeOleDate(double oleDate) {
        long days = (long) oleDate;
        double dAdjusted = oleDate + (oleDate > 0.0d ? halfSecondInDays : -halfSecondInDays);
        // Example: 1.5 gives a day count of 693960 and a partial day just over 0.5, which becomes
        // 43200 seconds, or 12:00:00.
        long days100nanoSeconds = (long) dAdjusted + 693959;
        double dPartialDay = Math.abs(dAdjusted);
        dPartialDay = dPartialDay - Math.floor(dPartialDay);
        long nanosPerDay = 24 * 60 * 60;
        // nMilliSeconds holds whole seconds since midnight, which is what the hour, minute and
        // second split below expects.
        long nMilliSeconds = (long) (dPartialDay * (double) nanosPerDay);
        long year400 = days100nanoSeconds / 146097;
        long remaining = days100nanoSeconds % 146097;
        long year100 = (remaining - 1) / 36524;
        long year4;
        long year1;
        boolean isLeapYear = true;
        // isLeapYear ends false only for the first four years of a century other than the first in
        // a 400-year block. Example: 2.0 gives blocks 4, 3, 0, 0, so the year is 1900, a year
        // without a leap day.
        if (year100 != 0) {
            remaining = (remaining - 1) % 36524;
            year4 = (remaining + 1) / 1461;
            if (year4 != 0) {
                year1 = (remaining + 1) % 1461;
            } else {
                isLeapYear = false;
                year1 = remaining;
            }
        } else {
            year4 = remaining / 1461;
            year1 = remaining % 1461;
        }
        long year;
        if (isLeapYear) {
            year = (year1 - 1) / 365;
            if (year != 0) {
                year1 = (year1 - 1) % 365;
            }
        } else {
            year = year1 / 365;
            year1 = year1 % 365;
        }
        int rYear = (int) (year400 * 400 + year100 * 100 + year4 * 4 + year);
        int rMonth;
        int rDate;
        // Day index 59 in the leap first year of a block is February 29, which the non-leap table
        // cannot express; later days in that year step back by one so the table still applies.
        if (year == 0 && isLeapYear == true && year1 == 59) {
            rMonth = 2;
            rDate = 29;
        } else {
            if (year == 0 && isLeapYear && year1 >= 59)
                --year1;
            ++year1;
            // Shifting right by 5 divides by 32, which gives a starting month that is never past
            // the right one; the loop then advances. Example: day 60 starts at month 2, moves past
            // 59 to March and gives date 1.
            long scaledDays = year1 >> 5;
            rMonth = (int) (scaledDays + 1);
            while (year1 > cumulativeDaysBeforeMonth[rMonth]) rMonth++;
            rDate = (int) (year1 - cumulativeDaysBeforeMonth[rMonth - 1]);
        }
        int rHour;
        int rMinute;
        int rSecond;
        long hoursMinutesSeconds;
        if (nMilliSeconds != 0) {
            hoursMinutesSeconds = nMilliSeconds;
            rSecond = (int) ((hoursMinutesSeconds) % 60);
            hoursMinutesSeconds = (hoursMinutesSeconds) / 60;
            rMinute = (int) ((hoursMinutesSeconds) % 60);
            rHour = (int) ((hoursMinutesSeconds) / 60);
        } else {
            rHour = 0;
            rMinute = 0;
            rSecond = 0;
        }
        // The deprecated Date constructor expects the year minus 1900 and a month counted from 0.
        return new OleDate((rYear - 1900), rMonth - 1, rDate, rHour, rMinute, rSecond);
    }

    /**
     * Converts a Date instance to a OLE automation date
     * @param pOut the Date to convert
     * @return the OLE automation date
     */

    public static double toOleDouble(Date pOut) {
        double nDays;
        double nSeconds;
        double nMilliSeconds;
        double nOut;
        double dRet;
        int rYear = pOut.getYear() + 1900;
        int rMonth = pOut.getMonth()+ 1;
        int rDate = pOut.getDate();
        int rHour = pOut.getHours();
        int rMinute = pOut.getMinutes();
        int rSecond = pOut.getSeconds();
        boolean leapYearFlag = (((rYear & 3) == 0) &&
                ((rYear % 100 != 0) ||
                        (rYear % 400 == 0)));
        long nY400 = (long)((rYear / 400));
        long nY100 = (long)((rYear / 100));
        long nY4 = (long)((rYear / 4));
        long nY1 = (long)((rYear * 365));
        long nDaysBeforeCurrentMonth = (long)cumulativeDaysBeforeMonth[rMonth - 1];
        // Counts every day up to the given date, including the leap days of years up to rYear.
        // Example: 1 January 1900 sums to 693961, and since 1900 has no leap day this gives 2.0
        // below.
        nDays = (double)((nY400 - nY100 + nY4 + nY1) + nDaysBeforeCurrentMonth + rDate);
        // In January and February, the current year's leap day, counted by the divisions above,
        // has not happened yet, so it is taken off.
        if (rMonth <= 2 && leapYearFlag)
            nDays = nDays - 1.0;
        nOut = (long)(nDays) - 693959.0;
        nMilliSeconds = (long)(rSecond + (rMinute * 60) + (rHour * 3600));
        nSeconds = nMilliSeconds / (24.0 * 60.0 * 60.0);
        // For dates before day zero the time is subtracted, which matches the absolute-value
        // handling in decodeOleDate.
        if (nOut >= 0)
            dRet = nOut + nSeconds;
        else
            dRet = nOut - nSeconds;
        return(dRet);
    }

    /**
     * Converts an OLE automation date to an OleDate instance
     * @param oleDate the OLE automation date
     * @return the OleDate instance
     */

    public static OleDate fromOleDate(double oleDate) {
      return OleDate.decodeOleDate(oleDate);
    }

    public OleDate() {
    }

    public OleDate(int year, int month, int date, int hrs, int min, int sec) {
        super(year, month, date, hrs, min, sec);
    }

    public OleDate(long timeMillis) {
        super(timeMillis);
    }

    public double toOleDouble() {
        return toOleDouble(this);
    }

}
