package com.quarilix.util.xslt;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * A factory for easing Xml transformation. Only the Java environment is supported
 */
public class NdXslTransformerAbstractFactory
{

    //Attributes
    private static String transformerFactoryClassName = "com.quarilix.util.xslt.java.NdJavaXslTransformerFactory";
    private static String errorListenerClassName = "com.quarilix.util.xslt.java.NdTransformerErrorListenerImpl";

    /**
     * Method used to get a transformer factory
     *
     * @return A <code>NdXslTransformerFactory</code> instance
     *
     * @throws NdXslTransformationException If the factory cannot be created
     */
    public static NdXslTransformerFactory getXslTransformerFactory()
            throws NdXslTransformationException
    {
        NdXslTransformerFactory ndXslTransformerFactory;
        // When .NET support is enabled this always throws, so callers in that mode never get a
        // factory.
        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            throw new NdXslTransformationException("Support Unavailable for .NET");
        }
        else
        {
            try
            {
                // The class is loaded by name, so the Java implementation is only needed at run
                // time; a missing class or a missing public no-arg constructor surfaces as an
                // NdXslTransformationException.
                ndXslTransformerFactory = (NdXslTransformerFactory) Class.forName(transformerFactoryClassName).newInstance();
            }
            catch (ClassNotFoundException e)
            {
                throw new NdXslTransformationException(e);
            }
            catch (InstantiationException e)
            {
                throw new NdXslTransformationException(e);
            }
            catch (IllegalAccessException e)
            {
                throw new NdXslTransformationException(e);
            }
        }
        return ndXslTransformerFactory;
    }

    /**
     * Method used to get a transformation error listener
     *
     * @return A <code>NdTransformerErrorListener</code> to be used with transformation errors
     *
     * @throws NdXslTransformationException If an error happens during creation
     */
    public static NdTransformerErrorListener newTransformerErrorListener()
            throws NdXslTransformationException
    {
        // Same .NET guard as getXslTransformerFactory; in that mode no listener is ever returned.
        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            throw new NdXslTransformationException("Error Listener Support Unavailable for .NET Currently");
        }
        else
        {
            try
            {
                // Each call builds a new listener, so the error lists are not shared between
                // callers.
                return (NdTransformerErrorListener) Class.forName(errorListenerClassName).newInstance();
            }
            catch (ClassNotFoundException e)
            {
                throw new NdXslTransformationException(e);
            }
            catch (InstantiationException e)
            {
                throw new NdXslTransformationException(e);
            }
            catch (IllegalAccessException e)
            {
                throw new NdXslTransformationException(e);
            }
        }
    }
}
