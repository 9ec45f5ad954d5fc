package com.quarilix.dynobj.xml;

import com.quarilix.util.NdLocatedException;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedExceptionSupport;

/**
 * Although this class does not require the processing of a configuration item,
 * most exceptions of this type appear during the processing of configuration
 * data and as such take their naming convention based on that configuration
 * processing.
 */
public class NdConfigurationException extends NdWrappedException implements
    NdLocatedException
{
    NdConfigurationException()
    {
    }

    /**
     * Creates a newly allocated instance of the NdConfigurationException
     * object with the provided message text and no source exception.
     *
     * @param message The message text that is to be associated with the newly
     *                allocated instance of this exception object.
     */
    public NdConfigurationException( String message )
    {
        super( message );
    }

    /**
     * Creates a newly allocated instance of the NdConfigurationException
     * object with the provided message text and provided source exception
     * object instance.
     *
     * @param message The message text that is to be associated with the newly
     *                allocated instance of this exception object.
     * @param cause The source exception object instance that represents the
     *              exception that provoked this exception.
     */
    public NdConfigurationException( String message, Exception cause )
    {
        super( message, cause );
    }

    /**
     * Creates a newly allocated instance of the NdConfigurationException
     * object with the provided source exception object instance. No specific
     * message text is provided for this exception.
     *
     * @param cause The source exception object instance that represents the
     *              exception that provoked this exception.
     */
    public NdConfigurationException( Exception cause )
    {
        super( cause );
    }

    @Override
    public Thread getSourceThread()
    {
        // Reports the thread of the innermost located source, falling back to this exception's own
        // recorded thread.
        Throwable source = getSourceThrowable();

        if( source instanceof NdLocatedException ) {
            return( ( ( NdLocatedException )source ).getSourceThread() );
        }
        // Falls back to the thread that constructed this exception.
        return( sourceThread );
    }

    /**
     * The consumed state is delegated down the chain to the nearest configuration exception, so
     * the chain as a whole is consumed only once.
     */
    @Override
    public boolean consume()
    {
        Throwable next = NdWrappedExceptionSupport.getNextSourceThrowable( this );
        boolean retv;

        if( next instanceof NdConfigurationRuntimeException ) {
            retv = ( ( NdConfigurationRuntimeException )next ).consume();
        }
        else if( next instanceof NdConfigurationException ) {
            retv = ( ( NdConfigurationException )next ).consume();
        }
        else {
            // Check and set happen under the lock so that, of several concurrent callers, only one
            // gets true.
            synchronized( this ) {
                retv = ( !consumed );
                if( retv ) {
                    consumed = true;
                }
            }
        }
        return( retv );
    }

    @Override
    public boolean isConsumed()
    {
        // Follows the same delegation as consume, so both methods agree on which exception holds
        // the state.
        Throwable next = NdWrappedExceptionSupport.getNextSourceThrowable( this );
        boolean retv;

        if( next instanceof NdConfigurationRuntimeException ) {
            retv = ( ( NdConfigurationRuntimeException )next ).isConsumed();
        }
        else if( next instanceof NdConfigurationException ) {
            retv = ( ( NdConfigurationException )next ).isConsumed();
        }
        else {
            retv = consumed;
        }
        return( retv );
    }

    private boolean consumed;
    /**
     * Transient, so a deserialized instance loses the thread and reports null here.
     */
    private transient Thread sourceThread = Thread.currentThread();
}
