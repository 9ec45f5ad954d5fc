/*
 * Classifies values as numeric, string, date, unsigned or empty, and converts, copies or turns
 * them into arrays. It can also invoke a method object with arguments.
 */
package com.quarilix.objects.dotnet;

public interface ValueOperations {
    boolean isNumeric(Object value);

    boolean isString(Object value);

    boolean isDate(Object value);

    Object[] toArray(Object value);

    boolean isUnsigned(Object value);

    Object convert(Object value);

    boolean isEmpty(Object value);

    Object copy(Object value);

    Object invoke(Object method, Object[] arguments);
}
