/*
 * Single-method contract that converts a value with the help of the given dynamic marshaller.
 */
package com.quarilix.proxy;

public interface ValueMarshaller {
    Object marshalValue(Object value, NdDynamicMarshaller marshaller);
}
