package com.quarilix.objects.java;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NdDurationTest {

    /** ISO 8601 strings parse field by field, fractional seconds included. */
    @Test
    void isoStringsParse() throws Exception {
        NdCalendar calendar = new NdCalendar();
        assertEquals(new NdDuration(calendar, 14, 3, 0L, 0), NdDuration.getDurationFromISOString(calendar, "P1Y2M3D"));
        assertEquals(new NdDuration(calendar, 0, 0, 3_600_500L, 0), NdDuration.getDurationFromISOString(calendar, "PT1H0.5S"));
        assertEquals(new NdDuration(calendar, 0, -1, -61_250L, 0), NdDuration.getDurationFromISOString(calendar, "-P1DT1M1.25S"));
    }

    /** A zero duration is written as a valid ISO 8601 string that parses back. */
    @Test
    void zeroHasAnIsoString() throws Exception {
        NdCalendar calendar = new NdCalendar();
        NdDuration zero = new NdDuration(calendar, 0, 0, 0L, 0);
        assertEquals("PT0S", zero.toISO8601String());
        assertEquals(zero, NdDuration.getDurationFromISOString(calendar, zero.toISO8601String()));
    }

    /** Dividing carries the remainder of each unit into the next, down to nanoseconds. */
    @Test
    void divideCarriesRemainders() {
        NdCalendar calendar = new NdCalendar();
        assertEquals(new NdDuration(calendar, 0, 4, 37_028_571L, 428_571), new NdDuration(calendar, 1, 0, 0L, 0).divide(7));
    }
}
