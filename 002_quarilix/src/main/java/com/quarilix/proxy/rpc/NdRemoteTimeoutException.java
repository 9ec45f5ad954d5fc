package com.quarilix.proxy.rpc;

/**
 * Signals that the operation that was being waited on timed out.
 *
 */

public class NdRemoteTimeoutException extends NdRemoteException {
    /**
     * How long we waited for an operation to finish before
     * this remote exception was signalled.
     */
    private long timeoutMs;

    /**
     * The timeout is kept apart from the message so getMessage can always append it, whichever
     * constructor was used.
     */
    public NdRemoteTimeoutException(long p_timeout) {
        super();
        this.timeoutMs = p_timeout;
    }

    public NdRemoteTimeoutException(long p_timeout, Throwable p_nested) {
        super(p_nested);
        this.timeoutMs = p_timeout;
    }

    public NdRemoteTimeoutException(long p_timeout, String p_message) {
        super(p_message);
        this.timeoutMs = p_timeout;
    }

    public NdRemoteTimeoutException(long p_timeout, String p_message, Throwable p_nested) {
        super(p_message, p_nested);
        this.timeoutMs = p_timeout;
    }

    public long getTimeoutMs() {
        return this.timeoutMs;
    }

    /**
     * The base message, when non-empty, comes first on its own line, then the localized timeout
     * text; e.g. "Lost link" with 5000 gives "Lost link\n" followed by the timeout text filled
     * with "5000".
     */
    public String getMessage() {
        StringBuffer buff = new StringBuffer();

        String superMsg = super.getMessage();
        if (superMsg != null && superMsg.length() > 0) {
            buff.append(superMsg);
            buff.append("\n");
        }

        buff.append(
                NdStrings.formatOne(
                        "RemoteOperationTimedOut", Long.toString(this.timeoutMs)
                )
        );

        return buff.toString();
    }
}
