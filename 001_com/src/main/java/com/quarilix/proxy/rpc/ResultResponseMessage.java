package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdFieldMarshaller;
import com.quarilix.proxy.NdLocalMarshaller;
import com.quarilix.proxy.NdMarshaller;
import com.quarilix.proxy.NdRemoteSerializable;
import com.quarilix.proxy.RemoteFieldMarshaller;

/**
 * Response message that carries the result of an invocation request.
 */

public class ResultResponseMessage extends CorrelatedRPCMessage implements
	NdRemoteSerializable {

	private Object result;
	/**
	 * Transient: after deserialization this is null until setMarshaller() is called, and
	 * getResult() needs it.
	 */
	private transient NdFieldMarshaller marshaller = 
		new RemoteFieldMarshaller(
			new NdLocalMarshaller());

	/**
	 * Marshals the result with the current marshaller.
	 */

	protected void marshalResult() {
		result = marshaller.marshalObject(result);
	}

	/**
	 * @param messageId the id of this message.
	 * @param requestId the id of the request message
	 * whose result is returned by this message.
	 * @param result the returned value.
	 */

	ResultResponseMessage(long messageId, long requestId, Object result) {
		super(messageId, requestId);
		this.result = result;
		// The result is stored marshalled, and getResult() undoes this on every call.
		marshalResult();
	}

	/**
	 * Implements {@link NdRemoteSerializable#setMarshaller(NdFieldMarshaller)}; the result is
	 * marshalled again if the default marshaller was still in use.
	 */

	@Override
	public void setMarshaller(NdFieldMarshaller marshaller) {
		// Marshals again only when the default RemoteFieldMarshaller is being replaced, so a
		// result that another marshaller already handled is not marshalled twice.
		if (this.marshaller instanceof RemoteFieldMarshaller) {
			this.marshaller = marshaller;
			marshalResult();
		} else {
			this.marshaller = marshaller;
		}
	}

	protected NdMarshaller getResultMarshaller() {
		return marshaller;
	}

	/**
	 * Gets the unmarshalled result carried by this message.
	 * @return the value returned by this message.
	 */

	public Object getResult() {
		// Unmarshals on each call, so repeated calls may return different objects.
		return marshaller.unmarshalObject(result);
	}

	@Override
	public String toString() {
		return NdStrings.format("ResultResponseForInvocationRequest",
			Long.toString(getRequestId()),
			NdRemoteProxyBase.describeOperand(getResult()));
	}

}
