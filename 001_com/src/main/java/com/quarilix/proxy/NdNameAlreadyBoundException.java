package com.quarilix.proxy;

/**
 * The exception raised during a bind operation that binds an object to a name that is already bound.
 *
 */
public class NdNameAlreadyBoundException
extends NdNamingException { 
    private String boundName;

    /**
     * Creates a new exception.
     *
     * @param boundName The name that was already bound. Cannot be null.
     */
    public NdNameAlreadyBoundException(String boundName) {
        this.boundName = boundName;
    }

    /**
     * Creates a new exception.
     *
     * @param boundName The name that was already bound. Cannot be null.
     *
     * @param cause The exception thrown when attempting to bind the name. Cannot be null.
     */
    public NdNameAlreadyBoundException(String boundName, Throwable cause) {
        super(cause);
        this.boundName = boundName;
    }

    /**
     * Creates a new exception.
     *
     * @param boundName The name that was already bound. Cannot be null.
     *
     * @param reason A formatted message explaining why the name cannot be bound. Cannot be null.
     */
    public NdNameAlreadyBoundException(String boundName, String reason) {
        super(reason);
        this.boundName = boundName;
    }

    /**
     * Creates a new exception.
     *
     * @param boundName The name that was already bound. Cannot be null.
     *
     * @param reason A formatted message explaining why the name cannot be bound. Cannot be null.
     *
     * @param cause The exception thrown when attempting to bind the name. Cannot be null.
     */
    public NdNameAlreadyBoundException(String boundName, String reason, Throwable cause) {
        super(reason, cause);
        this.boundName = boundName;
    }

    /**
     * Returns a message with the name in it.
     */
    public String getMessage() {
        // The message puts the name first, then the message from the superclass on a new line.
        StringBuffer buf = new StringBuffer(NdStrings.formatOne("NameAlreadyBound", boundName));
        buf.append("\n");
        buf.append(super.getMessage());
        return buf.toString();
    }

    /**
     * Returns the bound name.
     */
    public String getName() {
        // Returns the name given at construction, which may differ from the inherited message.
        return boundName;
    }
}
