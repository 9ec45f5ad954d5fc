/*
 * Carries a throwable back as the reply to an invocation request. It holds the throwable in
 * marshalled form and unmarshals it through the current marshaller on each read.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdFieldMarshaller;
import com.quarilix.proxy.NdLocalMarshaller;
import com.quarilix.proxy.NdRemoteSerializable;
import com.quarilix.proxy.ProxyFieldMarshaller;

public class ExceptionResponse extends ResponseMessageBase
        implements NdRemoteSerializable {
    private Object throwable;

    /**
     * Starts as a proxy-field marshaller. setMarshaller checks for this type to decide whether the
     * stored value is marshalled again.
     */
    private transient NdFieldMarshaller marshaller = new ProxyFieldMarshaller(new NdLocalMarshaller());

    ExceptionResponse(long p_messageId, long p_invocationMessageId, Throwable p_throwable) {
        super(p_messageId, p_invocationMessageId);
        this.throwable = p_throwable;
        applyMarshaller();
    }

    protected void applyMarshaller() {
        // Overwrites the field with its marshalled form, so after construction the field no longer
        // holds the raw throwable.
        this.throwable = marshaller.marshal(this.throwable);
    }

    public void setMarshaller(NdFieldMarshaller p_marshaller) {
        // Only while the default type is in place is the held value re-marshalled; after that, a
        // swap changes just the marshaller used for reading.
        if (this.marshaller instanceof ProxyFieldMarshaller) {
            this.marshaller = p_marshaller;
            applyMarshaller();
        } else {
            this.marshaller = p_marshaller;
        }
    }

    public Throwable getThrowable() {
        return (Throwable) this.marshaller.unmarshal(this.throwable);
    }

    public String toString() {
        return NdStrings.formatTwo(
                "ExceptionResponseForInvocationRequest",
                Long.toString(getInvocationMessageId()),
                getThrowable()
        );
    }
}
