package com.ellelin.decmethod.util;

/**
 * Internal consistency checks of the decision method packages: a failed check
 * is an internal error and throws AssertionError.
 */
public final class Assert
{
    private Assert()
    {
    }

    /**
     * Unlike the assert statement, this check still runs when the JVM disables assertions.
     */
    public static void assertTrue(boolean condition)
    {
        if (!condition)
            fail("Assertion failed");
    }

    public static void assertNotNull(Object o)
    {
        if (o == null)
            fail("Unexpected null value");
    }

    /**
     * Never returns normally; it always throws AssertionError with the given message.
     */
    public static void fail(String message)
    {
        throw new AssertionError(message);
    }
}
