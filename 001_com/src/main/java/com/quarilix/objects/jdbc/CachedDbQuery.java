package com.quarilix.objects.jdbc;

/**
 * <p> Allows a statement to be prepared in the Blaze Objects server and
 * executed without re-preparing the statement each time it's executed. This
 * class is returned to the client from the <code>createCachedDbQuery</code>
 * operations on the server.
 *
 * <p> The client uses the bind functions to bind
 * values on each execution of the statement to the bind value receivers that
 * were established at prepare time.
 *
 * @see NdDbServer
 * @see DbQuery
 */
public class CachedDbQuery extends DbQuery {
    /*
    ** Constructors
    */

    /**
     * Constructs a CachedDbQuery object.
     * <p> Like all the various database objects in the Blaze Objects client
     * library, the constructor does not do any operations against the server.
     * These are done when the query is prepared, executed, and when
     * results are fetched against the query.
     * <p> The application should generally not use this constructor.
     */

    CachedDbQuery(NdDbServer server, Object object) {
        // No server work is done here; prepare, execute and fetch each reach the server later.
        super(server, object);
    }

    /*
      ** BEGIN API FUNCTIONS
    */

    /**
     * Forwarded to
     * <code>{@link NdDbServer#prepare(DbQuery)}</code>
     *
     * @see NdDbServer#prepare(DbQuery)
     */
    public void prepare4() {
        // Same server call as DbQuery; the server decides whether a cached prepare is reused.
        getServer().prepare(this);

        return;
    }

    /**
     * Forwarded to
     * <code>{@link NdDbServer#execute(DbQuery)}</code>
     *
     * @see NdDbServer#execute(DbQuery)
     */
    public void execute6() {
        getServer().execute(this);

        return;
    }

    /**
     * Forwarded to
     * <code>{@link NdDbServer#execute(DbQuery, NdDbBoundValue[])}</code>
     *
     * @see NdDbServer#execute(DbQuery, NdDbBoundValue[])
     */
    public void execute5(NdDbBoundValue[] bindValues) {
        getServer().execute(this, bindValues);

        return;
    }

    /**
     * Forwarded to
     * <code>{@link NdDbServer#getResultMetaInfo(DbQuery)}</code>
     *
     * @see NdDbServer#getResultMetaInfo(DbQuery)
     */
    public ResultMetaInfo getResultMetaInfo3() {
        return getServer().getResultMetaInfo(this);
    }

    /**
     * Forwarded to
     * <code>{@link NdDbServer#getNextResults(DbQuery, int)}</code>
     *
     * @see NdDbServer#getNextResults(DbQuery, int)
     */
    public NdDbQueryResults getNextResults3(int maxResults) {
        // Results come in batches of at most maxResults as the server decides.
        return getServer().getNextResults(this, maxResults);
    }

    public NdDbResultSet getResultSet3() {
        return getServer().getResultSet(this);
    }

    /*
      ** END API FUNCTIONS
    */
}
