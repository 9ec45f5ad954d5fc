package com.quarilix.proxy;

/**
 * The exception raised during a lookup operation in which the name cannot be resolved.
 *
 */
public class NdNameNotFoundException
extends NdNamingException {
    private String missingName;

    /**
     * Creates a new exception.
     *
     * @param missingName The name that cannot be resolved. Cannot be null.
     */
    public NdNameNotFoundException(String missingName) {
        this.missingName = missingName;
    }

    /**
     * Creates a new exception.
     *
     * @param missingName The name that cannot be resolved. Cannot be null.
     *
     * @param cause The exception thrown when attempting to resolve the name. Cannot be null.
     */
    public NdNameNotFoundException(String missingName, Throwable cause) {
        super(cause);
        this.missingName = missingName;
    }

    /**
     * Creates a new exception.
     *
     * @param missingName The name that cannot be resolved. Cannot be null.
     *
     * @param reason A formatted message explaining why the name cannot be resolved. Cannot be null.
     */
    public NdNameNotFoundException(String missingName, String reason) {
        super(reason);
        this.missingName = missingName;
    }

    /**
     * Creates a new exception.
     *
     * @param missingName The name that cannot be resolved. Cannot be null.
     *
     * @param reason A formatted message explaining why the name cannot be resolved. Cannot be null.
     *
     * @param cause The exception thrown when attempting to resolve the name. Cannot be null.
     */
    public NdNameNotFoundException(String missingName, String reason, Throwable cause) {
        super(reason, cause);
        this.missingName = missingName;
    }

    /**
     * Returns a message with the missing name in it.
     */
    public String getMessage() {
        // The message puts the name first, then the message from the superclass on a new line.
        StringBuffer buf = new StringBuffer(NdStrings.formatOne("NameNotFound", missingName));
        buf.append("\n");
        buf.append(super.getMessage());
        return buf.toString();
    }

    /**
     * Returns the un-resolvable name.
     */
    public String getName() {
        // Returns the name given at construction, independent of the message.
        return missingName;
    }
}
