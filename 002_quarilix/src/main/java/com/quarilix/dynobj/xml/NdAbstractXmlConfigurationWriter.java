package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjFilePathConsumer;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjRuntimeException;

import java.beans.IntrospectionException;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;

/**
 * This class is intended to facilitate the creation of configuration writer
 * implementations that use XML as the data transmission medium. It is important
 * to note that the specific implementation details of the XML schema used for
 * object to configuration marshalling is not considered here. This class simply
 * provides functionality needed to convert a dynamic object model to an output
 * buffer that contains XML.
 */
public abstract class NdAbstractXmlConfigurationWriter extends
    NdDynObjConfigWriter
{
    /**
     * Used for both file and stream output, so written configuration is always UTF-8 encoded.
     */
    private static final String encoding = "UTF8";

    /**
     * Creates a newly allocated instance of the NdAbstractXmlConfigurationWriter
     * object with a default state.
     */
    protected NdAbstractXmlConfigurationWriter()
    {
    }

    /**
     * Creates a newly allocated instance of the NdAbstractXmlConfigurationWriter
     * object with initial values copied from the provided configuration writer.
     * The base file path is copied as well when the other writer is also an
     * XML configuration writer.
     *
     * @param other The instance object to be used to initialize this
     *              instance object using a copy constructor form of
     *              initialization.
     */
    protected NdAbstractXmlConfigurationWriter( NdDynObjConfigWriter other )
    {
        super( other );
        // Only another XML writer carries a base path, and a different writer type leaves this one
        // null.
        if( other instanceof NdAbstractXmlConfigurationWriter ) {
            NdAbstractXmlConfigurationWriter axcw =
                ( ( NdAbstractXmlConfigurationWriter )other );
            this.baseFilePath = axcw.baseFilePath;
        }
    }

    /**
     * Updates the base file path of file path consumers before the resource
     * is written by the base implementation.
     *
     * @param r The resource object for which the configuration item should
     *          be written out.
     * @return The dynamic object written for the resource.
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.InstantiationException
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.IllegalArgumentException
     * @throws java.lang.reflect.InvocationTargetException
     * @throws java.beans.IntrospectionException
     */
    @Override
    public NdDynObjObject writeResource( Object r ) throws
        ClassNotFoundException, InstantiationException,
        IllegalAccessException, IllegalArgumentException,
        InvocationTargetException, IntrospectionException
    {
        // Consumers are remapped to the base path before the base class writes them, and with no
        // base path they are passed through untouched.
        if( baseFilePath != null &&
            r instanceof NdDynObjFilePathConsumer ) {
            try {
                ( (NdDynObjFilePathConsumer)r ).updateBaseFilePath(
                    baseFilePath );
            }
            catch( IOException ex ) {
                    // writeResource cannot declare IOException, so it is rethrown unchecked.
                    throw( new NdDynObjRuntimeException( ex ) );
            }
        }
        return( super.writeResource( r ) );
    }

    @Override
    protected String saveInternal( String fpath, Object r ) throws
        NdDynObjConfigException
    {
        try {
            OutputStreamWriter os = new OutputStreamWriter(
                new FileOutputStream( fpath ), encoding );
            BufferedWriter bw = new BufferedWriter( os );
            // If writing fails the writer is not closed, and the file stream stays open until
            // collected.
            String result = saveInternal( bw, r, fpath );

            // Closing also closes the file stream that this method opened.
            bw.close();
            return( result );
        }
        catch( IOException ex ) {
            throw( new NdDynObjConfigException( ex ) );
        }
    }

    @Override
    protected String saveInternal( OutputStream os, Object r, String fpath ) throws
        NdDynObjConfigException
    {
        try {
            OutputStreamWriter osw = new OutputStreamWriter( os, encoding );
            BufferedWriter bw = new BufferedWriter( osw );
            String result = saveInternal( bw, r, fpath );

            // Only flushed, not closed, because the caller owns the stream.
            bw.flush();
            return( result );
        }
        catch( IOException ex ) {
            throw( new NdDynObjConfigException( ex ) );
        }
    }

    @Override
    protected String saveInternal( OutputStream os, Object r ) throws
        NdDynObjConfigException
    {
        return( saveInternal( os, r, null ) );
    }

    @Override
    protected String saveInternal( Writer w, Object r, String fpath ) throws
        NdDynObjConfigException
    {
        try {
            String result = saveInternal( r, fpath );

            // A null writer still produces and returns the XML text without writing it anywhere.
            if( w != null ) {
                w.write( result, 0, result.length() );
            }
            return( result );
        }
        catch( Exception ex ) {
            // Already a config exception, so rethrown as is rather than wrapped twice.
            if( ex instanceof NdDynObjConfigException ) {
                throw( ( NdDynObjConfigException )ex );
            }
            throw( new NdDynObjConfigException( ex ) );
        }
    }

    @Override
    protected String saveInternal( Writer w, Object r ) throws
        NdDynObjConfigException
    {
        return( saveInternal( w, r, null ) );
    }

    @Override
    protected String saveInternal( Object r, String fpath ) throws
        NdDynObjConfigException
    {
        try {
            // The base path is reset on every save, so a path from an earlier save never leaks
            // into one made without a path; an empty extracted path counts as none.
            if( fpath != null ) {
                baseFilePath = NdDynObjConfigLoader.extractBaseFilePath( fpath );
                if( baseFilePath != null && baseFilePath.length() < 1 ) {
                    baseFilePath = null;
                }
            }
            else {
                baseFilePath = null;
            }
            NdDynObjObject discoObj = invokeWriteResource( r );
            NdDynObjModelXMLFactory factory =
                NdDynObjModelXMLFactory.getDefaultFactory();
            NdDynObjModel model = new NdDynObjModel();

            model.addDynObjObject( discoObj );
            // A full document with preamble by default, a bare fragment when disabled.
            return( ( writePreambleEnabled ) ?
                factory.newXMLDocumentFromDynObjectModel( model, null ) :
                factory.newXMLFragmentFromDynObjectModel( model, null ) );
        }
        catch( Exception ex ) {
            if( ex instanceof NdDynObjConfigException ) {
                throw( ( NdDynObjConfigException )ex );
            }
            throw( new NdDynObjConfigException( ex ) );
        }
    }

    @Override
    protected String saveInternal( Object r ) throws
        NdDynObjConfigException
    {
        return( saveInternal( r, null ) );
    }

    /**
     * Used by subclasses to enable or disable the XML preamble. When enabled a
     * complete XML document is written, otherwise only an XML fragment.
     *
     * @param enabled The flag to enable or disable XML preamble text. A value
     *                of true enables the preamble and a value of false disables
     *                the preamble.
     */
    protected final void setWritePreambleEnabled( boolean enabled )
    {
        writePreambleEnabled = enabled;
    }

    /**
     * Retrieves the definition of the flag that is used to determine whether or
     * not preamble information is to be written to an output buffer containing
     * XML.
     *
     * @return Returns true if the flag is indicating enabled or false if the
     *         flag is indicating a disabled state.
     * @see NdAbstractXmlConfigurationWriter#setWritePreambleEnabled
     */
    protected final boolean isWritePreambleEnabled()
    {
        return( writePreambleEnabled );
    }

    /**
     * True by default, so complete XML documents are written unless a subclass turns this off.
     */
    private boolean writePreambleEnabled = true;
    private String baseFilePath;
}
