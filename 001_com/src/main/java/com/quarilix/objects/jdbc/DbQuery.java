package com.quarilix.objects.jdbc;

/**
 * <p> Used for dynamic server-side execution of an un-prepared SQL query. This
 * class is returned to the client from the <code>{@link
 * NdDbServer#createDbQuery}</code> operation on the server.
 *
 * <p> Dynamic or "un-prepared" statements are prepared and executed
 * on the server on each execution of this class.
 *
 * <p>If you want to execute a statement with better performance
 * characteristics, use the <code>{@link PreparedDbStatement}</code> or
 * <code>{@link CachedDbQuery}</code>.
 *
 * <p> Any <code>execute</code> operation against this class first prepares the
 * statement, then executes it.
 *
 * @see NdDbServer
 * @see CachedDbQuery
 */
public class DbQuery extends ServerBoundObject {
    /**
     * Constructs a DbQuery object on the client.
     * <p> Like, all various database objects in the Blaze Objects Java client
     * library, this class does no communications with the server when it is
     * constructed.
     * <p> The application should generally not construct this class directly.
     * Rather the factory function <code>createDbQuery</code> should be
     * called.
     *
     * @param server the server on which the Blaze Objects database resides.
     */
    DbQuery(NdDbServer server, Object object) {
        // Building the object makes no server call; the handle is only passed to the server on
        // later API calls.
        super(server, object);
    }

    /*
      ** BEGIN API FUNCTIONS
    */

    /**
     * Forwards the call to
     * <code>{@link NdDbServer#prepare(DbQuery)}</code> on the server.
     */
    public void prepare4() {
        // Per the class comment, execute prepares again, so an explicit prepare does not save a
        // later prepare.
        getServer().prepare(this);

        return;
    }

    /**
     * Forwards to <code>{@link NdDbServer#execute(DbQuery)}</code> on the
     * server.
     */
    public void execute6() {
        getServer().execute(this);

        return;
    }

    /**
     * Forwards to <code>{@link NdDbServer#execute(DbQuery,
     * NdDbBoundValue[])}</code> on the server.
     */
    public void execute5(NdDbBoundValue[] bindValues) {
        // Bind values go unchanged to the server for this query's single execution.
        getServer().execute(this, bindValues);

        return;
    }

    /**
     * Forwards to <code>{@link NdDbServer#getResultMetaInfo(DbQuery)}</code> on
     * the server.
     *
     * @return the result metadata.
     */
    public ResultMetaInfo getResultMetaInfo3() {
        return getServer().getResultMetaInfo(this);
    }

    /**
     * Fetches the next results from the query via
     * <code>{@link NdDbServer#getNextResults(DbQuery, int)}</code>.
     *
     * @return data for the next results.
     */
    public NdDbQueryResults getNextResults3(int maxResults) {
        // maxResults is passed as is; batch size and end-of-results handling are decided by the
        // server.
        return getServer().getNextResults(this, maxResults);
    }

    public NdDbResultSet getResultSet3() {
        // Fetching is delegated to the server; this class keeps no cursor state of its own.
        return getServer().getResultSet(this);
    }

    /*
      ** END API FUNCTIONS
    */
}
