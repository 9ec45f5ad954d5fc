package com.quarilix.dynobj.xml;

import com.quarilix.util.NdLocatedException;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedExceptionSupport;

/**
 * An exception that is thrown while handling an xml configuration.
 *
 */
public class NdConfigurationException extends NdWrappedException implements NdLocatedException {

    /*==============================================================================================================*/
    /** Whether this exception has been consumed. Guarded by this instance's lock when set.
     */
    private boolean consumed;

    /*==============================================================================================================*/
    /** The thread that created this exception; not serialized.
     */
    private transient Thread sourceThread = Thread.currentThread();

    /*==============================================================================================================*/
    /** <code>NdConfigurationException</code> constructor, package-private, with no detail message.
     */
    NdConfigurationException() {
        // no-op
    }

    /*==============================================================================================================*/
    /** <code>NdConfigurationException</code> constructor that accepts a single message parameter.
     *
     * @param aMessage The detail message, assigned in the base object.
     */
    public NdConfigurationException(final String aMessage) {
        super(aMessage);
    }

    /*==============================================================================================================*/
    /** <code>NdConfigurationException</code> constructor that accepts a message parameter, and a nested exception. The
     * nested exception provides additional context to a general message, especially from a lower level.
     *
     * @param aMessage        The detail message, assigned in the base object.
     * @param aSourceException The exception.
     */
    public NdConfigurationException(final String aMessage, final Exception aSourceException) {
        super(aMessage, aSourceException);
    }

    /*==============================================================================================================*/
    /** <code>NdConfigurationException</code> constructor that accepts a source exception object, and allows the
     * message to default in the base object.
     *
     * @param aSourceException The exception.
     */
    public NdConfigurationException(final Exception aSourceException) {
        super(aSourceException);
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
        // If the wrapped throwable records its own source thread, that is reported, since it marks
        // where the failure first arose.
        Throwable myThrowable = getSourceThrowable();
        if (myThrowable instanceof NdLocatedException) {
            return ((NdLocatedException) myThrowable).getSourceThread();
        } else {
            // sourceThread is transient, so after deserialization this may return null.
            return sourceThread;
        }
    }


    /*==============================================================================================================*/
    /** Consumes this exception, or the next nested configuration exception if there is one. Only one caller can
     * consume it.
     * @return <code>true</code> if this call consumed the exception, <code>false</code> if it was already consumed.
     */
    public boolean consume() {
        // Consumption is delegated down a chain of nested configuration exceptions, so every
        // wrapper in the chain reports the innermost state.
        Throwable myThrowable = NdWrappedExceptionSupport.getNextSourceThrowable(this);
        boolean myResult;
        if (myThrowable instanceof NdConfigurationRuntimeException) {
            myResult = ((NdConfigurationRuntimeException) myThrowable).consume();
        } else if (myThrowable instanceof NdConfigurationException) {
            myResult = ((NdConfigurationException) myThrowable).consume();
        } else {
            // The lock makes test-and-set atomic, so exactly one caller among concurrent ones gets
            // true.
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
            // Read without the lock, so a concurrent consume may not be visible yet.
            myResult = consumed;
        }
        return myResult;
    }

}
