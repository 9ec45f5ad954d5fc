package com.quarilix.util;

/**
 * <p>An unchecked exception wrapping an <code>NdValueException</code>.</p>
 * 
 * @see NdWrappedRuntimeException
 */
@SuppressWarnings("serial")
public class NdWrappedValueException extends NdWrappedRuntimeException
{

    public NdWrappedValueException(NdValueException sourceException) {
        // call the super constructor
        super(sourceException);
    }

    public NdValueException getSourceValueException() {
        // The only constructor takes an NdValueException, so the cast relies on that. A null
        // source gives null.
        return (NdValueException)getSourceThrowable();
    }

}
