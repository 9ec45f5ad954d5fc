/*
 * Builds a TypeInfo for a field whose type is a nested generic interface and checks that its Java
 * name writes the owner Map once, followed by both type arguments.
 */
package com.quarilix.objects.java5;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class NdJavaParameterizedTypeInfoTest {

    public Map.Entry<String, Integer> entry;

    @Test
    void memberTypeNamesItsOwnerOnce() throws Exception {
        ReflectTypeInfoFactory factory = new ReflectTypeInfoFactory();
        // The field's type info is made from the field together with the test class's own type
        // info.
        TypeInfo type = factory.fieldTypeInfo(getClass().getField("entry"),
                factory.classTypeInfo(getClass()));
        assertEquals("java.util.Map.Entry<java.lang.String, java.lang.Integer>", type.getJavaTypeName());
    }
}
