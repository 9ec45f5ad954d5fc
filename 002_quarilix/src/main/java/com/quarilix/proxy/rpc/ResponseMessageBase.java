package com.quarilix.proxy.rpc;

/**
 * Base for messages that are tied to outstanding requests.
 */
public abstract class ResponseMessageBase extends NdRPCMessage {
	/**
	 * Serial number of the request this message answers.
	 */
	private long inReplyTo;

	protected ResponseMessageBase(long serialNumber, long inReplyTo) {
		super(serialNumber);
		this.inReplyTo = inReplyTo;
	}
	
	public long getInReplyTo() { return inReplyTo; }
}
