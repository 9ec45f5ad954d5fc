/*
 * Converts values to throwables and gives the throwable class; DefaultThrowableSupport implements
 * it.
 */
package com.quarilix.objects.dotnet;

public interface ThrowableSupport {
    Throwable asThrowable(Object throwable);

    Object toNullableThrowable(Object throwable);

    Class getThrowableClass();
}
