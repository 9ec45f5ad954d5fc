/*
 * Implements ThrowableSupport for plain Java: a value is accepted only if it already is a
 * java.lang.Throwable, and anything else raises IllegalArgumentException with the
 * NotAJavaThrowable message.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.objects.java.ClassMappings;

public final class DefaultThrowableSupport implements ThrowableSupport {

    public Throwable asThrowable(Object throwable) {
        if (throwable instanceof Throwable) {
            return (Throwable) throwable;
        }
        throw new IllegalArgumentException(NdStrings.formatMessage("NotAJavaThrowable", throwable));
    }

    /**
     * Unlike asThrowable, this lets null through and returns it as null.
     */
    public Object toNullableThrowable(Object throwable) {
        if (throwable instanceof Throwable || throwable == null) {
            return (Throwable) throwable;
        }
        throw new IllegalArgumentException(NdStrings.formatMessage("NotAJavaThrowable", throwable));
    }

    public Class getThrowableClass() {
        return ClassMappings.throwableClass;
    }
}
