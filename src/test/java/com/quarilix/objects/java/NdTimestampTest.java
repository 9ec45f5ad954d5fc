package com.quarilix.objects.java;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class NdTimestampTest {

    /** A java.sql.Timestamp's milliseconds are counted once, in the timestamp and in its time of day. */
    @Test
    void valuesFromASqlTimestampKeepItsInstant() {
        Timestamp sql = new Timestamp(86_400_000L * 365);
        // setNanos replaces the whole fraction of a second, so getTime() becomes 31_536_000_123
        // and only the 456_789 below the millisecond count as extra.
        sql.setNanos(123_456_789);
        NdCalendar calendar = new NdCalendar();

        NdTimestamp timestamp = new NdTimestamp(calendar, sql);
        assertEquals(sql.getTime(), timestamp.getMillisecondsSinceOrigin());
        assertEquals(456_789, timestamp.getExtraNanoseconds());

        NdTime time = new NdTime(calendar, sql);
        // The time of day takes the 123 milliseconds, and its extra nanoseconds repeat only the
        // 456_789 below them.
        assertEquals(123, time.getMilliseconds());
        assertEquals(456_789, time.getExtraNanoseconds());
    }
}
