/*
 * Unchecked exception thrown by the asynchronous channel after an abort. The type is ABORT_ALL for
 * a full abort or ABORT_TAKES for abortForTake, which also carries the caller's id; otherwise the
 * id is 0.
 */
package com.quarilix.system;

public class NdAsynchronousChannelAbortException extends IllegalStateException {

	public final static int ABORT_ALL = 0;

	public final static int ABORT_TAKES = 1;

	protected NdAsynchronousChannelAbortException(int abortType) {
		this(abortType, 0);
	}

	protected NdAsynchronousChannelAbortException(int abortType, int abortTypeId) {
		super();
		this.abortType = abortType;
		this.abortTypeId = abortTypeId;
	}

	public int getAbortType() {
		return abortType;
	}

	public int getAbortTypeId() {
		return abortTypeId;
	}

	private int abortType;

	private int abortTypeId;

}
