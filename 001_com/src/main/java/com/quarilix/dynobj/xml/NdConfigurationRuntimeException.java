package com.quarilix.dynobj.xml;

import com.quarilix.util.NdLocatedException;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * A runtime exception that is thrown while handling an xml configuration.
 *
 */
public class NdConfigurationRuntimeException extends NdWrappedRuntimeException implements NdLocatedException {

    /*==============================================================================================================*/
    /** Whether this exception has been consumed. Guarded by this instance's lock when set.
     */
    private boolean consumed;

    /*==============================================================================================================*/
    /** The thread that created this exception; not serialized.
     */
    private transient Thread sourceThread;

    /*==============================================================================================================*/
    /** <code>NdConfigurationRuntimeException</code> constructor that accepts a source exception object.
     * @param aSourceException The exception.
     */
    public NdConfigurationRuntimeException(final Throwable aSourceException) {
        super(aSourceException);
        // Every constructor records the creating thread; none may skip this, or getSourceThread
        // would return null.
        sourceThread = Thread.currentThread();
    }

    /*==============================================================================================================*/
    /** <code>NdConfigurationRuntimeException</code> constructor that accepts a single message parameter.
     *
     * @param aMessage The detail message, assigned in the base object.
     */
    public NdConfigurationRuntimeException(final String aMessage) {
        super(aMessage);
        sourceThread = Thread.currentThread();
    }

    /*==============================================================================================================*/
    /** <code>NdConfigurationRuntimeException</code> constructor that accepts a message parameter, and a nested exception. The
     * nested exception provides additional context to a general message, especially from a lower level.
     *
     * @param aMessage        The detail message, assigned in the base object.
     * @param aSourceException The exception.
     */
    public NdConfigurationRuntimeException(final String aMessage, final Throwable aSourceException) {
        super(aMessage, aSourceException);
        sourceThread = Thread.currentThread();
    }


    /*==============================================================================================================*/
    /** <code>NdConfigurationRuntimeException</code> constructor with no detail message.
     */
    public NdConfigurationRuntimeException() {
        sourceThread = Thread.currentThread();
    }

    /*==============================================================================================================*/
    /** Returns the value of a <code>NdLocatedException</code> member, which remembers where it was thrown if the source
     * throwable is not a <code>NdLocatedException</code>.  If the source throwable was a <code>NdLocatedException</code>,
     * this will return the source exception's <code>getSourceThread</code> value.
     *
     * @return The thread that created this exception if not a <code>NdLocatedException</code> source, or the result
     * of calling <code>getSourceThread</code> on the source <code>NdLocatedException</code>.
     * @see NdLocatedException
     */
    @Override
    public Thread getSourceThread() {
        Throwable myThrowable = getSourceThrowable();
        if (myThrowable instanceof NdLocatedException) {
            return ((NdLocatedException) myThrowable).getSourceThread();
        } else {
            return sourceThread;
        }
    }


    /*==============================================================================================================*/
    /** Consumes this exception, or the next nested configuration exception if there is one. Only one caller can
     * consume it.
     * @return <code>true</code> if this call consumed the exception, <code>false</code> if it was already consumed.
     */
    public boolean consume() {
        // Delegates to the innermost nested configuration exception, so consuming any wrapper
        // marks the shared state only once.
        Throwable myThrowable = NdWrappedExceptionSupport.getNextSourceThrowable(this);
        boolean myResult;
        if (myThrowable instanceof NdConfigurationRuntimeException) {
            myResult = ((NdConfigurationRuntimeException) myThrowable).consume();
        } else if (myThrowable instanceof NdConfigurationException) {
            myResult = ((NdConfigurationException) myThrowable).consume();
        } else {
            // The lock makes test-and-set atomic, so only one caller, even across threads,
            // receives true.
            synchronized(this) {
                if (! consumed) {
                    consumed = true;
                    myResult = true;
                } else {
                    myResult = false;
                }
            }
        }
        return myResult;
    }

    /*==============================================================================================================*/
    /** Returns whether this exception, or the next nested configuration exception if there is one, has been consumed.
     * @return <code>true</code> if consumed.
     */
    public boolean isConsumed() {
        Throwable myThrowable = NdWrappedExceptionSupport.getNextSourceThrowable(this);
        boolean myResult;
        if (myThrowable instanceof NdConfigurationRuntimeException) {
            myResult = ((NdConfigurationRuntimeException) myThrowable).isConsumed();
        } else if (myThrowable instanceof NdConfigurationException) {
            myResult = ((NdConfigurationException) myThrowable).isConsumed();
        } else {
            // Read without the lock, so a consume on another thread may not be visible yet.
            myResult = consumed;
        }
        return myResult;
    }

    /**
     * Returns the given throwable if it already is a <code>NdConfigurationRuntimeException</code>, otherwise wraps it
     * in a new one.
     */
    public static NdConfigurationRuntimeException makeConfigurationRuntimeException(Throwable aThrowable) {
        NdConfigurationRuntimeException myConfigurationRuntimeException;
        // An existing instance is returned unchanged, so its consumed state and source thread are
        // kept rather than nested in a new wrapper.
        if (aThrowable instanceof NdConfigurationRuntimeException) {
            myConfigurationRuntimeException = (NdConfigurationRuntimeException) aThrowable;
        } else {
            // A null argument is wrapped as well rather than rejected.
            myConfigurationRuntimeException = new NdConfigurationRuntimeException(aThrowable);
        }
        return myConfigurationRuntimeException;
    }
}
