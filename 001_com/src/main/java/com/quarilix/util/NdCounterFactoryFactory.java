package com.quarilix.util;

import com.quarilix.dynobj.xml.NdXmlConfigurableFactory;

/**
 * Class used to create the necessary NdCounterFactory instance and to configure it 
 * via an NdConfigurableFactory interface.
 */
public class NdCounterFactoryFactory extends NdXmlConfigurableFactory
{
    /**
     * Constructor.
     */
    public NdCounterFactoryFactory()
    {
        // The default builds the thread-time counter factory by class name.
        this( "com.quarilix.util.NdThreadTimeCounterFactory" );
    }

    /**
     * Constructor.
     */
    public NdCounterFactoryFactory( String className )
    {
        super( className );
    }

    /**
     * Constructor.
     */
    public NdCounterFactoryFactory( String className, Object[] constructorArgs )
    {
        super( className, constructorArgs );
    }

    /**
     * Creates the counter factory specified by this object.
     */
    public NdCounterFactory newCounterFactory()
    {
        // The cast fails if the configured class does not implement NdCounterFactory.
        return (NdCounterFactory)newInstance();
    }
}
