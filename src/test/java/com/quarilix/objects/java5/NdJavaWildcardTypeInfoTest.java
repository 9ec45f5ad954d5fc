package com.quarilix.objects.java5;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.junit.jupiter.api.Test;

class NdJavaWildcardTypeInfoTest {

    public List<? extends Number> upper;

    /** An upper-bounded wildcard is named with "extends" in both its short and its qualified name. */
    @Test
    void upperBoundIsNamedExtends() throws Exception {
        ParameterizedType list = (ParameterizedType) getClass().getField("upper").getGenericType();
        TypeInfo wildcard = (TypeInfo) TypeInfo.toTypeDescriptor(list.getActualTypeArguments()[0], null);
        assertEquals("? extends java.lang.Number", wildcard.getCachedName());
        assertEquals("? extends java.lang.Number", wildcard.getJavaTypeName());
    }
}
