package com.quarilix.objects.jdbc;

/**
 * A cached query statement. Preparation, execution, result meta information and results are all
 * delegated to the statement's server.
 */

public class CachedQueryStatement extends QueryStatement {

    /**
     * Built the same way as QueryStatement, so preparation and execution still go through the
     * server.
     */
    CachedQueryStatement(NdDbServer server, Object query) {
        super(server, query);
    }

    /**
     * Passes this cached statement to the server so it can tell it apart from a plain query.
     */
    public void prepare3() {
        getServer().prepare(this);
    }

    public void execute3() {
        getServer().execute(this);
    }

    public void executeWithValues(NdDbBoundValue[] values) {
        getServer().execute(this, values);
    }

    /**
     * Get information about the columns in a result set without having a result set.
     * 
     * @return The column meta information.
     */
    public ResultMetaInfo getResultMetaInfo2() {
        // Column meta information is available before any results are fetched.
        return getServer().getResultMetaInfo(this);
    }

    /**
     * numRows limits the number of rows in this batch.
     */
    public NdDbQueryResults getNextResults2(int numRows) {
        return getServer().getNextResults(this, numRows);
    }

    public NdDbResultSet getResultSet2() {
        return getServer().getResultSet(this);
    }
} /* end CachedQueryStatement */
