package com.quarilix.dynobj.xml;

import com.quarilix.util.NdLocatedException;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Although this class does not require the processing of a configuration item,
 * most exceptions of this type appear during the processing of configuration
 * data and as such take their naming convention based on that configuration
 * processing.
 */
public class NdConfigurationRuntimeException extends NdWrappedRuntimeException
    implements NdLocatedException
{
    /**
     * Creates a newly allocated instance of the NdConfigurationRuntimeException
     * object with a default state.
     */
    public NdConfigurationRuntimeException()
    {
    }

    /**
     * Creates a newly allocated instance of the NdConfigurationRuntimeException
     * object with the provided source throwable object instance.
     *
     * @param cause The throwable that represents the cause of this throwable.
     */
    public NdConfigurationRuntimeException( Throwable cause )
    {
        super( cause );
    }

    /**
     * Creates a newly allocated instance of the NdConfigurationRuntimeException
     * object with the provided message and no source exception.
     *
     * @param message The message text that is to be associated with the newly
     *                allocated instance of this exception object.
     */
    public NdConfigurationRuntimeException( String message )
    {
        super( message );
    }

    /**
     * Creates a newly allocated instance of the NdConfigurationRuntimeException
     * object with the provided message and the source throwable object instance
     * object.
     *
     * @param message The message text that is to be associated with the newly
     *                allocated instance of this exception object.
     * @param cause   The throwable that represents the cause of this throwable.
     */
    public NdConfigurationRuntimeException( String message,
                                            Throwable cause )
    {
        super( message, cause );
    }

    @Override
    public Thread getSourceThread()
    {
        Throwable source = getSourceThrowable();

        if( source instanceof NdLocatedException ) {
            return( ( ( NdLocatedException )source ).getSourceThread() );
        }
        return( sourceThread );
    }

    /**
     * Consumption passes down to the nearest configuration exception in the chain, so wrapping one
     * does not allow it to be consumed twice.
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
            // Synchronized so that exactly one concurrent caller sees true.
            synchronized( this ) {
                retv = ( !consumed );
                if( retv ) {
                    consumed = true;
                }
            }
        }
        return( retv );
    }

    /**
     * Asks the same exception that consume would mark, so the two methods stay consistent.
     */
    @Override
    public boolean isConsumed()
    {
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

    /**
     * Return a newly allocated exception instance of this type if and only if
     * the provided exception instance does not already represent this exception
     * type.
     *
     * @param throwable The throwable that is returned as is when it already is
     * of this type and wrapped in a new exception of this type otherwise.
     * @return The allocated or provided throwable object that can be used
     * as an exception of this type.
     */
    public static NdConfigurationRuntimeException
        makeConfigurationRuntimeException( Throwable throwable )
    {
        NdConfigurationRuntimeException retv;

        // Returned unwrapped so that repeated calls never nest this type inside itself; a null
        // argument is wrapped into a new instance.
        if( throwable instanceof NdConfigurationRuntimeException ) {
            retv = ( NdConfigurationRuntimeException )throwable;
        }
        else {
            retv = new NdConfigurationRuntimeException( throwable );
        }
        return( retv );
    }

    private boolean consumed;
    /**
     * Captures the constructing thread, which is normally the one that failed; being transient, it
     * is null after deserialization.
     */
    private transient Thread sourceThread = Thread.currentThread();
}
