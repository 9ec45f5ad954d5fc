package com.quarilix.objects.java;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class NdTimestampTest {

    /** A java.sql.Timestamp's milliseconds are counted once, in the timestamp and in its time of day. */
    @Test
    void valuesFromASqlTimestampKeepItsInstant() {
        Timestamp sql = new Timestamp(86_400_000L * 365);
        sql.setNanos(123_456_789);
        NdCalendar calendar = new NdCalendar();

        NdTimestamp timestamp = new NdTimestamp(calendar, sql);
        assertEquals(sql.getTime(), timestamp.getMillisecondsSinceOrigin());
        assertEquals(456_789, timestamp.getExtraNanoseconds());

        NdTime time = new NdTime(calendar, sql);
        assertEquals(123, time.getMilliseconds());
        assertEquals(456_789, time.getExtraNanoseconds());
    }

    /** A style format shows the wall clock of the timestamp's own zone, as the pattern format does. */
    @Test
    void styleFormatUsesTheTimestampsZone() {
        TimeZone zone = TimeZone.getTimeZone(TimeZone.getDefault().getRawOffset() == 0 ? "Asia/Tokyo" : "UTC");
        NdTimestamp timestamp = new NdTimestamp(new NdCalendar(), 2020, 6, 15, 10, 30, 0, 0, 0, zone);
        String pattern = ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).toPattern();
        assertEquals(timestamp.format(pattern), timestamp.format(DateFormat.SHORT));
    }
}
