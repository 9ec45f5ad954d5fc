package com.quarilix.objects.base;

/**
 * Maps values between an external object model and the internal one. Its methods are called
 * through an NdExternalContext.
 */
public interface NdValueMapper
{
    /**
     * @param context the execution context
     * @param externalValue the external value
     * @param externalTypeDescriptor the external type of the value
     * @return the internal value
     */
    public Object externalValueToInternalValue(NdExecutionContext context,
                                               Object externalValue,
                                               NdExternalTypeDescriptor externalTypeDescriptor)
        throws NdIllegalReturnValueException, IllegalArgumentException;

    /**
     * @param context the execution context
     * @param internalValue the internal value
     * @param hint a hint previously returned by externalValueToInternalValue
     * @return the external value
     */
    public Object internalValueToExternalValue(NdExecutionContext context,
                                               Object internalValue,
                                               Object hint)
        throws IllegalArgumentException;

    /**
     * Releases an external value that is no longer used.
     */
    public void releaseExternalValue(NdExecutionContext context, Object hint);

    /**
     * @return the external array holding the given external values
     */
    public Object externalValuesToExternalValueArray(NdExecutionContext context,
                                                     Object[] externalValues)
        throws IllegalArgumentException;

    /**
     * @return the external values held by the given external array
     */
    public Object[] externalValueArrayToExternalValues(NdExecutionContext context,
                                                       Object externalValuesArray)
        throws IllegalArgumentException;

    /**
     * @return the external type descriptor of an internal value
     */
    public NdExternalTypeDescriptor getInternalTypeDescriptor(NdExecutionContext context,
                                                              Object internalValue);
}
