/*
 * Carries one remote method call: the method reference, the target object ID, the arguments, a
 * one-way flag and the return ID. The arguments and return ID are held in marshalled form. The
 * constructor marshals them with an initial RemoteFieldMarshaller over a local marshaller, and
 * each getter unmarshals them with whatever marshaller is current, on every call. Calling
 * setMarshaller while that initial marshaller is still in place replaces it and passes the stored
 * values through the new one.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdFieldMarshaller;
import com.quarilix.proxy.NdLocalMarshaller;
import com.quarilix.proxy.NdMarshaller;
import com.quarilix.proxy.NdRemoteObjectID;
import com.quarilix.proxy.NdRemoteSerializable;
import com.quarilix.proxy.RemoteFieldMarshaller;
import com.quarilix.proxy.MarshalUtils;

public class MethodInvocationMessage
	extends NdRPCMessage implements NdRemoteSerializable
{
	private RemoteMethodRef origin;
	private NdRemoteObjectID objectId;
	private Object[] args;
	private boolean oneWay;
	private Object returnId;
	/**
	 * Transient, so Java serialization skips it; it is set in the constructor and replaced through
	 * setMarshaller.
	 */
	private transient NdFieldMarshaller marshaller;

	MethodInvocationMessage(long serialNumber, Long returnID,
		RemoteMethodRef origin, NdRemoteObjectID objectId, Object[] args,
		boolean isOneWay) {
		super(serialNumber);
		this.returnId = returnID;
		this.origin = origin;
		this.objectId = objectId;
		this.args = args;
		oneWay = isOneWay;
		marshaller = new RemoteFieldMarshaller(new NdLocalMarshaller());
		applyMarshaller();
	}
	
	protected void applyMarshaller() {
		// Marshal the arguments and the return ID with the current marshaller.
		args = MarshalUtils.marshalArray(marshaller, args);
		returnId = marshaller.marshalObject(returnId);
	}

	public void setMarshaller(NdFieldMarshaller aMarshaller) {
		// Re-marshalling happens only while the current marshaller is a RemoteFieldMarshaller; if
		// the new one is also a RemoteFieldMarshaller, the next call re-marshals again.
		if (marshaller instanceof RemoteFieldMarshaller)
		{
			// still the initial marshaller: re-marshal the fields with the new one
			marshaller = aMarshaller;
			applyMarshaller();
		} else {
			marshaller = aMarshaller;
		}
	}
	
	protected NdMarshaller getMarshaller() {
		return marshaller;
	}

	public Long getReturnId() {
		return (Long) marshaller.unmarshalObject(returnId);
	}
	
	public Object getObjectId() {
		return marshaller.unmarshalObject(objectId);
	}

	public RemoteMethodRef getOrigin() {
		return origin;
	}

	public Object[] getArgs() {
		return MarshalUtils.unmarshalArray(marshaller, args);
	}
	
	public boolean isOneWay() {
		return oneWay;
	}
	
	/**
	 * Describes this message for debugging and tracing.
	 * @return String version of this message's data fields.
	 */
	public String toString() {
		String params = null;
		// getArgs unmarshals afresh on each call, so building this description unmarshals the
		// arguments and return ID again.
		Object[] paramArray = getArgs();
		if (paramArray != null && paramArray.length > 0) {
			StringBuffer paramBuffer = new StringBuffer("(");
			// Every argument but the last goes through describeOperand followed by a comma, while
			// the last is appended as is; for example, arguments a and b give "(a, b)" with only a
			// described.
			for (int i = 0; i < paramArray.length-1; i++) {
				paramBuffer.append(NdRemoteProxyBase.describeOperand(paramArray[i]));
				paramBuffer.append(", ");
			}
			paramBuffer.append(paramArray[paramArray.length-1]);
			paramBuffer.append(")");
			params = paramBuffer.toString();
		}
		
		String invokeType;
		if (oneWay) {
			invokeType = NdStrings.get("OneWayMethod");
		}
		else {
			invokeType = NdStrings.get("Method");
		}
		String result;
		// Null or empty arguments leave params null, which selects the message key without
		// arguments.
		if (params != null) {
			result = NdStrings.format("MethodInvocationRequestWithArgs",
				new Object[] {
					invokeType,
					getOrigin(),
					NdRemoteProxyBase.describeOperand(getObjectId()),
					params, 
					Long.toString(getSerialNumber()),
					getReturnId().toString()
				});
		} else {
			result = NdStrings.format("MethodInvocationRequest", 
				new Object[] {
					invokeType,
					getOrigin(),
					NdRemoteProxyBase.describeOperand(getObjectId()), 
					Long.toString(getSerialNumber()),
					getReturnId().toString()
				});
		}
		return result;
	}
}
