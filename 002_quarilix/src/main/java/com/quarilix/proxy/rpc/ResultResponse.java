/*
 * Carries the result of one invocation, tied to its request through inReplyTo. The result is
 * marshalled at construction with an initial RemoteFieldMarshaller over a local marshaller. It is
 * re-marshalled when setMarshaller replaces that initial marshaller, and unmarshalled on each
 * getResult call.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdFieldMarshaller;
import com.quarilix.proxy.NdLocalMarshaller;
import com.quarilix.proxy.NdMarshaller;
import com.quarilix.proxy.NdRemoteSerializable;
import com.quarilix.proxy.RemoteFieldMarshaller;

public class ResultResponse extends ResponseMessageBase implements NdRemoteSerializable {
	private Object result;
	private transient NdFieldMarshaller marshaller;
	
	ResultResponse(long serialNumber, long inReplyTo, Object result) {
		super(serialNumber, inReplyTo);
		// The marshaller must be set before remarshal runs, since remarshal reads it.
		this.marshaller = new RemoteFieldMarshaller(new NdLocalMarshaller());
		this.result = result;
		remarshal();
	}
	
	protected void remarshal() {
		this.result = marshaller.marshalObject(result);
	}
	
	public void setMarshaller(NdFieldMarshaller aMarshaller) {
		if (marshaller instanceof RemoteFieldMarshaller)
		{
			marshaller = aMarshaller;
			remarshal();
		} else {
			marshaller = aMarshaller;
		}
	}
	
	protected NdMarshaller getMarshaller() { return marshaller; }

	public Object getResult() {
		return marshaller.unmarshalObject(result);
	}
	
	public String toString() {
		return NdStrings.format("ResultResponseForInvocationRequest", 
			Long.toString(getInReplyTo()),
			NdRemoteProxyBase.describeOperand(getResult()));
	}
}
