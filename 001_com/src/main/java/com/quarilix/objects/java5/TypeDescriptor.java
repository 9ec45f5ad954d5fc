/*
 * Read-only view of a Java type, possibly generic or an array: its raw class, generic arguments
 * and parameter names, component and owner types, and full or package-shortened names.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdStringResourceSerializable;

/**
 * Describes a type in the Java language, including generic types.
 */
@SuppressWarnings("unused")
public interface TypeDescriptor extends NdStringResourceSerializable {
    boolean isGenericType();

    boolean isOpenGenericType();

    Class getRawClass();

    TypeDescriptor[] getGenericArguments();

    String[] getGenericParameterNames();

    boolean isArray();

    TypeDescriptor getComponentType();

    TypeDescriptor getOwnerType();

    String getJavaTypeName();

    String getShortJavaTypeName(String contextualPackage);
}
