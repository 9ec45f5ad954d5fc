/*
 * Converts values to Java throwables, accepting only objects that already are Throwable instances.
 * Any other value fails with IllegalArgumentException built from the "NotAJavaThrowable" message.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.objects.java.NdJavaTypes;

/**
 * JavaThrowableAdapter class.
 */
public final class JavaThrowableAdapter implements ThrowableAdapter {

    /**
     * {@inheritDoc}
     */
    @Override
    public Throwable toThrowable(Object value) {
        // A null value fails the instanceof test, so toThrowable rejects null.
        if (value instanceof Throwable)
            return (Throwable) value;
        else
            throw new IllegalArgumentException(NdStrings.formatMessage("NotAJavaThrowable", value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object asNullableThrowable(Object value) {
        // Unlike toThrowable, null is accepted and returned as null.
        if (value instanceof Throwable || value == null)
            return (Throwable) value;
        else
            throw new IllegalArgumentException(NdStrings.formatMessage("NotAJavaThrowable", value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class getThrowableClass() {
        // Returns a fixed class constant defined in NdJavaTypes.
        return NdJavaTypes.JAVA_THROWABLE_CLASS;
    }
}
