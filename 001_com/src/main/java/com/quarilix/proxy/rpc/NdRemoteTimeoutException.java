/*
 * Remote exception that records a timeout in milliseconds and always appends a localized timed-out
 * line with that value to its message.
 */
package com.quarilix.proxy.rpc;

public class NdRemoteTimeoutException extends NdRemoteException {
    private long timeoutMs;

    /**
     * No base message is passed here, so getMessage adds the timeout line to whatever the
     * superclass reports.
     */
    public NdRemoteTimeoutException(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public NdRemoteTimeoutException(long timeoutMs, Throwable sourceThrowable) {
        super(sourceThrowable);
        this.timeoutMs = timeoutMs;
    }

    public NdRemoteTimeoutException(long timeoutMs, String message) {
        super(message);
        this.timeoutMs = timeoutMs;
    }

    public NdRemoteTimeoutException(long timeoutMs, String message, Throwable sourceThrowable) {
        super(message, sourceThrowable);
        this.timeoutMs = timeoutMs;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    @Override
    public String getMessage() {
        StringBuffer message = new StringBuffer();
        String superMessage = super.getMessage();
        // A null or empty base message is skipped, so the result does not start with a blank line.
        // For example, base "read failed" with timeout 500 yields "read failed", a newline, then
        // the timeout text formatted with "500".
        if (superMessage != null && superMessage.length() > 0) {
            message.append(superMessage);
            message.append("\n");
        }
        message.append(NdStrings.format("RemoteOperationTimedOut", Long.toString(timeoutMs)));
        return message.toString();
    }
}
