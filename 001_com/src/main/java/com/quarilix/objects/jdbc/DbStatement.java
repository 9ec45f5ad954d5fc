package com.quarilix.objects.jdbc;

/**
 * <p> Used for dynamic server-side execution of an un-prepared SQL statement.
 * This class is returned to the client from the <code>createDbStatement</code>
 * operation on the server.
 *
 * <p> Dynamic or "un-prepared" statements are prepared and executed
 * on the server on each execution operation on this class.
 *
 * <p> If you want to execute a statement with better performance
 * characteristics, use the <code>{@link PreparedDbStatement}</code> or
 * <code>{@link CachedDbQuery}</code> class.
 *
 * <p> Any <code>execute</code> operation against this class first prepares the
 * statement, then executes it.
 *
 * @see NdDbServer
 */
public class DbStatement extends ServerBoundObject {
    /**
     * Constructs a <code>DbStatement</code> object.
     *
     * @param server the server on which the statement will be executed
     */
    DbStatement(NdDbServer server, Object object) {
        // The server and handle are kept in ServerBoundObject; nothing is sent to the server until
        // an API call is made.
        super(server, object);
    }

    /*
    ** BEGIN API FUNCTIONS
    */

    /**
     * Forwarded to
     * <code>{@link NdDbServer#prepare(DbStatement)}</code>
     */
    public void prepare3() {
        // An explicit prepare is allowed, but per the class comment each execute prepares again
        // anyway.
        getServer().prepare(this);

        return;
    }

    /**
     * Forwarded to
     * <code>{@link NdDbServer#execute(DbStatement)}</code>.
     */
    public void execute4() {
        getServer().execute(this);

        return;
    }

    /**
     * Forwarded to
     * <code>{@link NdDbServer#execute(DbStatement, NdDbBoundValue[])}</code>
     */
    public void execute3(NdDbBoundValue[] bindValues) {
        // The bind values go straight to the server, and each call is still prepared on the server
        // before it executes.
        getServer().execute(this, bindValues);

        return;
    }

    /**
     * Forwarded to
     * <code>{@link NdDbServer#getExecutionStatus(DbStatement)}</code>.
     *
     * @return execution status code
     */
    public int getExecutionStatus3() {
        // The status code comes from the server's view of this statement and is returned without
        // being read here.
        return getServer().getExecutionStatus(this);
    }

    /*
    ** END API FUNCTIONS
    */
}
