/*
 * Supplies generics support: a class counts as generic only when it is an enum, and one shared
 * static NdTypeFactoryImpl serves every caller.
 */
package com.quarilix.objects.java5;

/**
 * Java 5 implementation of the generics support provider.
 */
public class NdJava5SupportImpl implements Java5SupportProvider
{
    public boolean isGenericType(Class clazz)
    {
        return (clazz.isEnum());
    }

    public NdTypeFactory getTypeFactory()
    {
        return typeFactory;
    }

    private static final NdTypeFactory typeFactory = new NdTypeFactoryImpl();
}
