package com.quarilix.proxy.rpc;

/**
 * Base class for {@link NdRPCMessage} objects that are correlated with a request message.
 */

public abstract class CorrelatedRPCMessage extends NdRPCMessage {

	/**
	 * The messageId of the request; it lets a response be matched to its request.
	 */
	private long requestId;

	/**
	 * @param messageId the id of this message.
	 * @param requestId the <code>messageId</code> of the corresponding request message.
	 */

	protected CorrelatedRPCMessage(long messageId, long requestId) {
		// The message's own id is kept by NdRPCMessage and is independent of requestId.
		super(messageId);
		this.requestId = requestId;
	}

	/**
	 * Gets the id of the request message to which this message corresponds.
	 * @return the id of the request message to which this message corresponds.
	 */

	public long getRequestId() {
		return requestId;
	}

}
