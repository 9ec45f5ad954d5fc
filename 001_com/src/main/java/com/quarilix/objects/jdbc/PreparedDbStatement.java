package com.quarilix.objects.jdbc;

/**
 * <p> Allows a statement to be prepared in the Blaze Objects server and
 * executed without repreparing the statement each time it's executed. This
 * class is returned to the client from <code>prepare</code> operation on the
 * server.
 *
 * <p> The client uses the bind functions to bind
 * values on each execution of the statement to the bind value receivers that
 * were established at prepare time.
 *
 * @see NdDbServer
 * @see DbQuery
 */
public class PreparedDbStatement extends DbStatement {
    /*
      ** Constructors
    */

    PreparedDbStatement(
        NdDbServer server,
        Object object) {
        // The handle from the server stays opaque here; ServerBoundObject keeps it for later
        // forwarded calls.
        super(server, object);
    }

    /*
      ** BEGIN API FUNCTIONS
    */

    /**
     * Forwarded to <code>{@link NdDbServer#prepare(PreparedDbStatement)}</code>
     */
    public void prepare3() {
        // Every operation here goes through the owning server with this statement as argument, so
        // the server decides whether a prepare is reused.
        getServer().prepare(this);

        return;
    }

    /**
     * Forwarded to <code>{@link NdDbServer#execute(PreparedDbStatement)}</code>
     */
    public void execute4() {
        getServer().execute(this);

        return;
    }

    /**
     * Forwarded to <code>{@link NdDbServer#execute(PreparedDbStatement, NdDbBoundValue[])}</code>
     *
     * @see NdDbServer#execute(PreparedDbStatement, NdDbBoundValue[])
     */
    public void execute3(NdDbBoundValue[] bindValues) {
        // The array is passed through as is; checking its length and order against the prepared
        // receivers is left to the server.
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
        return getServer().getExecutionStatus(this);
    }

    /*
    ** END OF API FUNCTIONS
  */
}
