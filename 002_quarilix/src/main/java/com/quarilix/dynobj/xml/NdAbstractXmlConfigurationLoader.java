package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.util.NdClassLoadingContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * This class is intended to facilitate the creation of configuration loader
 * implementations that use XML as the data transmission medium. It is important
 * to note that the specific implementation details of the XML schema used for
 * configuration to object marshalling is not considered here. This class simply
 * provides functionality needed to convert an input buffer that contains
 * <em>valid</em> XML to a dynamic object model.
 * <p>
 * The derived class is responsible for the mapping of the dynamic object model
 * to the configuration object.
 */
public abstract class NdAbstractXmlConfigurationLoader extends NdDynObjConfigLoader
{
    /**
     * Joined after every line when a String[] is reassembled, so each input line keeps its own
     * line break and a final one follows the last line.
     */
    private static final
        String lineSeparator = System.getProperty( "line.separator" );

    /**
     * Creates a newly allocated instance of the NdAbstractXmlConfigurationLoader
     * object with a default state.
     */
    protected NdAbstractXmlConfigurationLoader()
    {
    }

    /**
     * Creates a newly allocated instance of the NdAbstractXmlConfigurationLoader
     * object with the given class loading context.
     *
     * @param context The class loading context requested for the loader
     *                instance.
     */
    protected NdAbstractXmlConfigurationLoader( NdClassLoadingContext context )
    {
        super( context );
    }

    /**
     * Creates a newly allocated instance of the NdAbstractXmlConfigurationLoader
     * object with initial values copied from the provided configuration loader.
     *
     * @param other The instance object to be used to initialize this
     *              instance object using a copy constructor form of
     *              initialization.
     */
    protected NdAbstractXmlConfigurationLoader( NdDynObjConfigLoader other )
    {
        super( other );
    }

    /**
     * Creates a newly allocated instance of the NdAbstractXmlConfigurationLoader
     * object with initial values copied from the provided configuration loader.
     *
     * @param other    The instance object to be used to initialize this
     *                 instance object using a copy constructor form of
     *                 initialization.
     * @param validate The flag passed on to the base class copy constructor.
     */
    protected NdAbstractXmlConfigurationLoader( NdDynObjConfigLoader other,
                                                boolean validate )
    {
        super( other, validate );
    }

    /**
     * Parses the file into a dynamic object model and hands it to the subclass for mapping; every
     * failure surfaces as NdDynObjConfigException.
     */
    @Override
    protected Object loadInternal( String fpath ) throws
        NdDynObjConfigException
    {
        try {
            NdDynObjModelXMLFactory factory =
                NdDynObjModelXMLFactory.getDefaultFactory();
            NdDynObjModel model = factory.newDynObjectModelFromXML( fpath );

            // The base path is set only after parsing succeeds, so a file that fails to parse
            // leaves the previous base path in place, and it is set before mapping so the subclass
            // can resolve relative paths against it.
            setBaseFilePath( NdDynObjConfigLoader.extractBaseFilePath( fpath ) );
            return ( getConfigFromModel( model ) );
        } catch( NdDynObjModelXMLException ex ) {
            throw ( new NdDynObjConfigException( ex ) );
        } catch( IOException ex ) {
            throw ( new NdDynObjConfigException( ex ) );
        } catch( RuntimeException ex ) {
            // Runtime failures from the factory or the subclass mapping are wrapped too, so
            // callers see one checked exception type.
            throw ( new NdDynObjConfigException( ex ) );
        }
    }

    /**
     * Buffer, stream and reader inputs carry no file location, so the base file path is left
     * unchanged.
     */
    @Override
    protected Object loadInternal( StringBuffer xmlbuf ) throws
        NdDynObjConfigException
    {
        try {
            NdDynObjModelXMLFactory factory =
                NdDynObjModelXMLFactory.getDefaultFactory();
            NdDynObjModel model = factory.newDynObjectModelFromXML( xmlbuf );

            return ( getConfigFromModel( model ) );
        } catch( NdDynObjModelXMLException ex ) {
            throw ( new NdDynObjConfigException( ex ) );
        } catch( RuntimeException ex ) {
            throw ( new NdDynObjConfigException( ex ) );
        }
    }

    @Override
    protected Object loadInternal( InputStream is ) throws
        NdDynObjConfigException
    {
        try {
            NdDynObjModelXMLFactory factory =
                NdDynObjModelXMLFactory.getDefaultFactory();
            NdDynObjModel model = factory.newDynObjectModelFromXML( is );

            return ( getConfigFromModel( model ) );
        } catch( NdDynObjModelXMLException ex ) {
            throw ( new NdDynObjConfigException( ex ) );
        } catch( RuntimeException ex ) {
            throw ( new NdDynObjConfigException( ex ) );
        }
    }

    @Override
    protected Object loadInternal( Reader reader ) throws
        NdDynObjConfigException
    {
        try {
            NdDynObjModelXMLFactory factory =
                NdDynObjModelXMLFactory.getDefaultFactory();
            NdDynObjModel model = factory.newDynObjectModelFromXML( reader );

            return ( getConfigFromModel( model ) );
        } catch( NdDynObjModelXMLException ex ) {
            throw ( new NdDynObjConfigException( ex ) );
        } catch( RuntimeException ex ) {
            throw ( new NdDynObjConfigException( ex ) );
        }
    }

    /**
     * An empty array yields an empty buffer, which is still passed to the XML parser.
     */
    @Override
    protected Object loadInternal( String[] lines ) throws
        NdDynObjConfigException
    {
        StringBuffer xmlbuf = new StringBuffer();

        // A null element is appended as the text "null", and a null array throws
        // NullPointerException here, outside any wrapping.
        for( int i = 0; i < lines.length; i++ ) {
            xmlbuf.append( lines[i] );
            xmlbuf.append( lineSeparator );
        }
        return ( loadInternal( xmlbuf ) );
    }
}
