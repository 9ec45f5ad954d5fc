package com.quarilix.system;

import com.quarilix.objects.java.NdCalendar;

import java.util.TimeZone;

/**
 * Holds a time zone per thread.
 */
public class ThreadLocalTimeZone {

    /**
     * Prevent ThreadLocalTimeZone construction
     */
    private ThreadLocalTimeZone() {

    }

    /**
     * @return the current thread's time zone
     */
    public static TimeZone getTimeZone() {
        // Each thread first gets NdCalendar.safeTimeZoneGetDefault(), and a value set afterwards
        // only affects the thread that set it.
        return (TimeZone)ThreadLocalTimeZone.timeZoneThreadLocal.get();
    }

    /**
     * @param argTimeZone new TimeZone
     */
    public static void setTimeZone(TimeZone argTimeZone) {
        ThreadLocalTimeZone.timeZoneThreadLocal.set(argTimeZone);
    }

    /**
     * Default TimeZone initializer for thread local TimeZone,
     * using NdCalendar.safeTimeZoneGetDefault().
     */
    private static class DefaultTimeZoneInitializer implements NdThreadLocalInitializer {

        public Object initialValue() {
            return NdCalendar.safeTimeZoneGetDefault();
        }
    }

    /**
     * Platform-appropriate thread local created through NdThreadUtil.
     */
    private static NdThreadLocal timeZoneThreadLocal = NdThreadUtil.newThreadLocal(
             new ThreadLocalTimeZone.DefaultTimeZoneInitializer());
}
