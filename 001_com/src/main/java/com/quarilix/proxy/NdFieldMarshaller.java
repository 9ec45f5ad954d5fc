package com.quarilix.proxy;

/**
 * Interface to field-specific marshallers used to process fields within serializable objects.
 * Field-specific marshallers provide the main mechanism for marshalling non-transient fields
 * within classes that implement <code>Serializable</code>.
 * 
 */

public interface NdFieldMarshaller
extends NdMarshaller {
    /**
     * Returns the object marshaller used to process field values.
     * An implementation of <code>NdFieldMarshaller</code> is required to return
     * a non-<b>null</b> object marshaller.
    */
    NdMarshaller getMarshaller();
}
