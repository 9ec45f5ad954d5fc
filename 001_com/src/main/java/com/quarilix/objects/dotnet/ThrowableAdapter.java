package com.quarilix.objects.dotnet;

/**
 * ThrowableAdapter interface.
 */
public interface ThrowableAdapter {

    /**
     * Translate a platform-specific value to a Java throwable. Can also throw IllegalArgumentException if the value is
     * not compatible.
     *
     * @return the Java representation of a throwable.
     */
    Throwable toThrowable(Object value);

    /**
     * Return the nullable throwable value or throws an IllegalArgumentException if the argument is
     * not compatible.
     *
     * @return the instance as a nullable throwable value.
     */
    Object asNullableThrowable(Object value);

    /**
     * Get the class that encapsulates the throwable's type.
     *
     * @return the throwable class.
     */
    Class getThrowableClass();
}
