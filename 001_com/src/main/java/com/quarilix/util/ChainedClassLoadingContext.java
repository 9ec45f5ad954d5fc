package com.quarilix.util;

import java.io.InputStream;
import java.net.URL;

/**
 * This class represents a class loading context that "glues" up two
 * class loading contexts.
 */  
public class ChainedClassLoadingContext implements NdExtensibleClassLoadingContextBase
{
    ///////////////////////////////////////////////////////////////////////////
    // FIELDS                                                                //
    ///////////////////////////////////////////////////////////////////////////
    /** The first class loading context. */
    private final NdClassLoadingContext first;
    /** The second class loading context. */
    private final NdClassLoadingContext second;
    ///////////////////////////////////////////////////////////////////////////
    // CTOR SECTION                                                          //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Constructs the class loading context with two class loading contexts
     * to use delegating the loading to them in order.
     *
     * @param first The first context
     * @param second The second context
     */
    public ChainedClassLoadingContext(
        final NdClassLoadingContext first,
        final NdClassLoadingContext second
        )
    {
        // Both contexts are required; every lookup may reach either one.
        NdBaseObject.advAssert(first != null);
        NdBaseObject.advAssert(second != null);
        this.first = first;
        this.second = second;
    }
    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE: NdClassLoadingContext                                      //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Returns the class for the specified name.
     *
     * @param className The name of the class to load
     * @return The loaded class
     * @exception ClassNotFoundException The class was not found
     */
    public Class classForName(
        final String className
        )
        throws ClassNotFoundException
    {
        Class valueToReturn = null;
        try
        {
            // Only ClassNotFoundException falls through to the second context; any other error
            // from the first propagates.
            valueToReturn = first.classForName(className);
        }
        catch (final ClassNotFoundException cnfe)
        {
            valueToReturn = second.classForName(className);
        }
        return valueToReturn;
    }
    /**
     * Returns the URL for the specified resource.
     *
     * @param resourceName The name of the resource to load
     * @return URL of the loaded resource or <code>null</code> if it can not be loaded
     */
    public URL getResource(
        final String resourceName
        )
    {
        // A null from the first context means not found and triggers the second lookup.
        URL valueToReturn = first.getResource(resourceName);
        if (valueToReturn == null)
        {
            valueToReturn = second.getResource(resourceName);
        }
        return valueToReturn;
    }
    /**
     * Returns the input stream for the specified resource.
     *
     * @param resourceName The name of the resource to load
     * @return Stream of the loaded resource or <code>null</code> if it can not be loaded
     */
    public InputStream getResourceAsStream(
        final String resourceName
        )
    {
        InputStream valueToReturn = first.getResourceAsStream(resourceName);
        if (valueToReturn == null)
        {
            valueToReturn = second.getResourceAsStream(resourceName);
        }
        return valueToReturn;
    }
    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE: NdExtensibleClassLoadingContextBase                        //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Returns the classpath entries of both contexts, the first context's
     * entries followed by the second's.
     *
     * @return Output classpath entries
     */
    public String[] getClasspathEntries()
    {
        // A context that does not expose classpath entries contributes none rather than failing.
        final String[] firstEntries =
            (first instanceof NdExtensibleClassLoadingContextBase)
            ? ((NdExtensibleClassLoadingContextBase)first).getClasspathEntries()
            : new String[0]
            ;
        final String[] secondEntries =
            (second instanceof NdExtensibleClassLoadingContextBase)
            ? ((NdExtensibleClassLoadingContextBase)second).getClasspathEntries()
            : new String[0]
            ;
        // The first context's entries come first, matching the lookup order of the other methods.
        final String[] valueToReturn = new String[firstEntries.length + secondEntries.length];
        System.arraycopy(firstEntries, 0, valueToReturn, 0, firstEntries.length);
        System.arraycopy(secondEntries, 0, valueToReturn, firstEntries.length, secondEntries.length);
        return valueToReturn;
    }
}
