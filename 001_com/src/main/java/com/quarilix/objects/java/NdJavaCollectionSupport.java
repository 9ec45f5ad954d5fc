/*
 * Collection factory whose methods each return a new instance of the Java base implementation for
 * the requested collection kind.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.CollectionFactory;
import com.quarilix.util.NdProductInfo;

/**
 * Creates the Java implementations of the native collections.
 */

public final class NdJavaCollectionSupport implements CollectionFactory {

    private static final String advisorTypesClassName = "com.quarilix.engines.rules.java.NdAdvisorJavaTypes";

    //
    // Initialize the products for NdAdvisorJavaTypes and load that class,
    // if it is available.
    //

    static {
        // Class.forName also runs the class's static initialization. Only ClassNotFoundException
        // and SecurityException are swallowed; any other exception from either call escapes this
        // static initializer and makes loading this factory fail.
        try {
            NdProductInfo.initializeProductsForClass(advisorTypesClassName);
            Class.forName(advisorTypesClassName);
        } catch (ClassNotFoundException ignore) {} 
        catch (SecurityException ignore) {}
    }

    @Override
    public NdNativeModifiableIndexedCollection newNativeModifiableIndexedCollection() {
        return new NdNativeModifiableIndexedCollectionBase();
    }

    @Override
    public NdNativeModifiableIndexedCollection newNativeModifiableIndexedCollection(int initialCapacity) {
        return new NdNativeModifiableIndexedCollectionBase(initialCapacity);
    }

    @Override
    public NdNativeKeyedCollection newNativeKeyedCollection() {
        return new NdNativeKeyedCollectionBase();
    }

}
